package com.quararex.stats;

import android.content.Context;
import android.util.DisplayMetrics;

final class ScreenUtil {

	/** Width x height in pixels, e.g. "480x800". */
	static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	static int getDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
