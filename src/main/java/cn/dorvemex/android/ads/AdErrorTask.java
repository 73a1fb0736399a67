package cn.dorvemex.android.ads;

/**
 * Holds the error to report. run() reads the view's ad and event listeners, null-checked first.
 */
final class AdErrorTask implements Runnable {

	final BannerController controller;
	final AdErrorCode error;

	AdErrorTask(BannerController controller, AdErrorCode adError) {
		this.controller = controller;
		this.error = adError;
	}

	@Override
	public final void run() {
		if (this.controller.domobAdView.getAdListener() != null) {
			this.controller.domobAdView.getAdListener();
		}
		if (this.controller.domobAdView.getAdEventListener() != null) {
			this.controller.domobAdView.getAdEventListener();
		}
	}
}
