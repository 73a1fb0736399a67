package cn.dorvemex.android.ads;

final class AdLoadCallback implements AdStateObserver {

	final BannerController controller;

	AdLoadCallback(BannerController controller) {
		this.controller = controller;
	}

	@Override
	public final void onLoaded() {
		controller.loadContent(controller.currentAd);
		// Content is loaded first. Then, when the result carries expand params that ask for it,
		// the expansion starts.
		ExpandParams params = controller.loader.getResult().getExpandParams();
		if (params != null && params.isAutoExpand()) {
			controller.expand(params);
		}
	}

	@Override
	public final void onError() {
		controller.handleError(AdErrorCode.INTERNAL_ERROR);
	}

	@Override
	public final void onFinished() {
		// Loads content without checking for auto-expand.
		controller.loadContent(controller.currentAd);
	}
}
