package cn.dorvemex.android.ads;

/**
 * Holds the error to report. run() reads the view's ad and event listeners, null-checked first.
 */
final class AdErrorTask implements Runnable {

	final BannerController adView;
	final DialogPositiveListener2 error;

	AdErrorTask(BannerController adView, DialogPositiveListener2 adError) {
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
			DialogPositiveListener2 adError = error;
		}
	}
}
