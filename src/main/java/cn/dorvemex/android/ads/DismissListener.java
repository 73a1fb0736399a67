package cn.dorvemex.android.ads;

/**
 * Runs on dismissal and reads the view's event listener after a null check.
 */
final class DismissListener implements DismissCallback {

	final BannerController controller;

	DismissListener(BannerController controller) {
		this.controller = controller;
	}

	@Override
	public final void onDismiss() {
		if (controller.domobAdView.getAdEventListener() != null) {
			controller.domobAdView.getAdEventListener();
		}
	}
}
