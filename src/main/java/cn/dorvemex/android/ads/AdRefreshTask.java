package cn.dorvemex.android.ads;

/**
 * Runnable for the controller. Both listener lookups are null-checked before use.
 */
final class AdRefreshTask implements Runnable {

	final BannerController adView;

	AdRefreshTask(BannerController adView) {
		this.adView = adView;
	}

	@Override
	public final void run() {
		if (adView.domobAdView.getAdListener() != null) {
			adView.domobAdView.getAdListener();
		}
		if (adView.domobAdView.getAdEventListener() != null) {
			adView.domobAdView.getAdEventListener().a();
		}
	}
}
