package cn.dorvemex.android.ads;

/**
 * Holds the error to report. run() reads the view's ad and event listeners, null-checked first.
 */
final class AdErrorTask implements Runnable {

	final BannerController adView;
	final AdErrorCode error;

	AdErrorTask(BannerController adView, AdErrorCode adError) {
		this.adView = adView;
		this.error = adError;
	}

	@Override
	public final void run() {
		if (this.adView.domobAdView.getAdListener() != null) {
			this.adView.domobAdView.getAdListener();
		}
		if (this.adView.domobAdView.getAdEventListener() != null) {
			this.adView.domobAdView.getAdEventListener();
		}
	}
}
