/*
 * Drives the pull-to-refresh header of a PullRefreshContainerView from a state number by toggling
 * its arrow image, progress bar and label, and calls the registered listener when refreshing
 * starts. The label strings tie each number to a phase: 1 shows the pull label with the down
 * rotation, 2 shows the release label with the up rotation, and 3 shows the refreshing label with
 * the progress bar.
 */
package com.quararex.wifilocating.ui.support;

import android.view.View;

import com.pridato.wifinder17luyouqi.R;

final class PullRefreshStateHandler {

    final PullRefreshContainerView container;
    private PullRefreshListener    listener;

    PullRefreshStateHandler(PullRefreshContainerView container) {
        this.container = container;
    }

    /**
     * Update header view based on the given state.
     * 
     * @param state
     *            The state that be updated to
     */
    final void applyState(int state) {
        switch (state) {
        // State 0 hides the progress bar and shows a still arrow, but leaves the label text as it
        // was.
        case 0:
            container.progressBar.setVisibility(View.GONE);
            container.arrowImage.clearAnimation();
            container.arrowImage.setVisibility(View.VISIBLE);
            break;
        case 2:
            container.arrowImage.setVisibility(View.VISIBLE);
            container.progressBar.setVisibility(View.GONE);
            // Clearing first stops any running rotation before the new one starts.
            container.arrowImage.clearAnimation();
            container.arrowImage.startAnimation(container.rotateUpAnim);
            container.labelText.setText(R.string.pull_to_refresh_release_label);
            break;
        case 3:
            container.progressBar.setVisibility(View.VISIBLE);
            container.arrowImage.clearAnimation();
            container.arrowImage.setVisibility(View.GONE);
            container.labelText.setText(R.string.pull_to_refresh_refreshing_label);
            // The listener fires on every switch to 3, so applying 3 twice triggers two refreshes.
            if (listener != null) {
                listener.onRefresh();
            }
            break;
        case 1:
            container.progressBar.setVisibility(View.GONE);
            container.arrowImage.setVisibility(View.VISIBLE);
            container.labelText.setText(R.string.pull_to_refresh_pull_label);
            container.arrowImage.clearAnimation();
            container.arrowImage.startAnimation(container.rotateDownAnim);
            break;
        // Any other number leaves the header unchanged.
        default:
            break;
        }
    }

    public final void setListener(PullRefreshListener listener) {
        this.listener = listener;
    }
}
