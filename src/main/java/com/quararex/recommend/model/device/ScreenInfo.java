package com.quararex.recommend.model.device;

import android.content.Context;

public final class ScreenInfo {
    private final int width;

    private ScreenInfo(Context context) {
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static ScreenInfo getInstance(Context context) {
        return new ScreenInfo(context);
    }

    public int getWidth() {
        return width;
    }
}
