package cn.dorvemex.android.ads;

/**
 * Keeps the controller's expand state in step with the expandable window opening and closing.
 */
final class ExpandStateListener implements ExpandCallback {

    final BannerHost host;

    ExpandStateListener(BannerHost host) {
        this.host = host;
    }

    @Override
    public final void onExpanded() {
        // onExpand runs before the state becomes EXPAND, so it still sees the previous state.
        this.host.controller.onExpand();
        this.host.controller.expandState = ExpandState.EXPAND;
        if (this.host.controller.domobAdView.getAdEventListener() != null) {
            this.host.controller.domobAdView.getAdEventListener();
        }
    }

    @Override
    public final void onCollapsed() {
        // On collapse the order is reversed, so onCollapse already sees DEFAULT.
        this.host.controller.expandState = ExpandState.DEFAULT;
        this.host.controller.onCollapse();
        if (this.host.controller.domobAdView.getAdEventListener() != null) {
            this.host.controller.domobAdView.getAdEventListener();
        }
    }
}
