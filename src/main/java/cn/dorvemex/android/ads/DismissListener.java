package cn.dorvemex.android.ads;

/**
 * Runs on dismissal and reads the view's event listener after a null check.
 */
final class DismissListener implements DismissCallback {

	final BannerController adView;

	DismissListener(BannerController adView) {
		this.adView = adView;
	}

	@Override
	public final void onDismiss() {
		if (adView.domobAdView.getAdEventListener() != null) {
			adView.domobAdView.getAdEventListener();
		}
	}
}
