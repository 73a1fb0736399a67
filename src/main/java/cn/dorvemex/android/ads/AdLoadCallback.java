package cn.dorvemex.android.ads;

final class AdLoadCallback implements AdStateObserver {

	final BannerController adView;

	AdLoadCallback(BannerController adView) {
		this.adView = adView;
	}

	@Override
	public final void onLoaded() {
		adView.loadContent(adView.currentAd);
		// Content is loaded first. Then, when the result carries expand params that ask for it,
		// the expansion starts.
		ExpandParams params = adView.loader.getResult().getExpandParams();
		if (params != null && params.isAutoExpand()) {
			adView.expand(params);
		}
	}

	@Override
	public final void onError() {
		adView.handleError(AdErrorCode.INTERNAL_ERROR);
	}

	@Override
	public final void onFinished() {
		// Loads content without checking for auto-expand.
		adView.loadContent(adView.currentAd);
	}
}
