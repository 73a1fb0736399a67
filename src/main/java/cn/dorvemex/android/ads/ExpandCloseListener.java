package cn.dorvemex.android.ads;

final class ExpandCloseListener implements ExpandCloseCallback {

    final ExpandableAdView bannerView;

    ExpandCloseListener(ExpandableAdView view) {
        this.bannerView = view;
    }

    @Override
    public final void onClose() {
        // The page hears of the dismissal before the listener hears of the collapse.
        this.bannerView.notifyDismiss();

        if (this.bannerView.expandListener != null) {
            this.bannerView.expandListener.onCollapsed();
        }
    }
}
