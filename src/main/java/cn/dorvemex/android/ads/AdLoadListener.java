package cn.dorvemex.android.ads;

final class AdLoadListener implements AdStateObserver {

    final BannerHost host;

    AdLoadListener(BannerHost host) {
        this.host = host;
    }

    @Override
    public final void onLoaded() {
        // The view is handed on with the params when they exist.
        ExpandParams params = this.host.controller.loader.getResult().getExpandParams();
        if (params != null) {
            this.host.controller.loadExpandable((AdPage) this.host.controller.currentAd.getView(), params, params.isDirectLoad());
            // A direct load stops here. Otherwise, and also when there are no params, the content
            // is loaded.
            if (params.isDirectLoad()) {
                return;
            }
        }

        this.host.controller.loadContent(this.host.controller.currentAd);
    }

    @Override
    public final void onError() {
        this.host.controller.handleError(AdErrorCode.INTERNAL_ERROR);
    }

    @Override
    public final void onFinished() {
        // Finishing reports the same internal error as onError.
        this.host.controller.handleError(AdErrorCode.INTERNAL_ERROR);
    }
}
