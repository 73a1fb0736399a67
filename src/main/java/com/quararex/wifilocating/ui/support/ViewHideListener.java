/*
 * Animation listener that, when the hide animation ends, detaches the TextView's click handling
 * and sets it to GONE; start and repeat events do nothing.
 */
package com.quararex.wifilocating.ui.support;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

final class ViewHideListener implements Animation.AnimationListener {
    final KeywordsFlowFrameLayout layout;
    final TextView                view;

    ViewHideListener(KeywordsFlowFrameLayout layout, TextView view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // This runs only at the end, so the view stays visible and clickable while it animates
        // out.
        view.setOnClickListener(null);
        view.setClickable(false);
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }
}
