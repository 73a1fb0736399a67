package cn.dorvemex.android.ads;

import android.net.Uri;

final class CloseUrlListener implements UrlInterceptor {

	final BannerController adView;
	final AdPage page;

	CloseUrlListener(BannerController adView, AdPage adPage) {
		this.adView = adView;
		this.page = adPage;
	}

	@Override
	public final void onUrlIntercepted(PageView view, String url) {
		// Only a "domob" URL with host "close" closes the window. All else goes to handleUrl with
		// false.
		if ((url.startsWith("domob")) && (Uri.parse(url).getHost().equals("close"))) {
			((ExpandableAdView) adView.domobAdView.getAdContainer()).closeExpanded();
		} else {
			adView.handleUrl(page, url, false);
		}
	}
}
