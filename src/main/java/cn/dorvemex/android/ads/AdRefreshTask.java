package cn.dorvemex.android.ads;

/**
 * Runnable for the controller. Both listener lookups are null-checked before use.
 */
final class AdRefreshTask implements Runnable {

	final BannerController controller;

	AdRefreshTask(BannerController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (controller.domobAdView.getAdListener() != null) {
			controller.domobAdView.getAdListener();
		}
		if (controller.domobAdView.getAdEventListener() != null) {
			controller.domobAdView.getAdEventListener().a();
		}
	}
}
