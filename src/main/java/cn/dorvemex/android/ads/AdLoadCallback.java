package cn.dorvemex.android.ads;

final class AdLoadCallback implements AdStateObserver {

	final BannerController adView;

	AdLoadCallback(BannerController adView) {
		this.adView = adView;
	}

	@Override
	public final void onLoaded() {
		adView.loadContent(adView.currentAd);
		// Content is loaded first. This expects the result to carry expand params, then the
		// expansion may start.
		if (adView.loader.getResult().getExpandParams().isAutoExpand()) {
			adView.expand(adView.loader.getResult().getExpandParams());
		}
	}

	@Override
	public final void onError() {
		adView.handleError(DialogPositiveListener2.INTERNAL_ERROR);
	}

	@Override
	public final void onFinished() {
		// Loads content without checking for auto-expand.
		adView.loadContent(adView.currentAd);
	}
}
