package cn.dorvemex.android.ads;

import android.net.Uri;

final class CloseUrlListener implements UrlInterceptor {

	final BannerController controller;
	final AdPage page;

	CloseUrlListener(BannerController controller, AdPage adPage) {
		this.controller = controller;
		this.page = adPage;
	}

	@Override
	public final void onUrlIntercepted(PageView view, String url) {
		// Only a "domob" URL with host "close" closes the window. All else goes to handleUrl with
		// false.
		if ((url.startsWith("domob")) && (Uri.parse(url).getHost().equals("close"))) {
			((ExpandableAdView) controller.domobAdView.getAdContainer()).closeExpanded();
		} else {
			controller.handleUrl(page, url, false);
		}
	}
}
