package cn.dorvemex.android.ads;

import android.net.Uri;

final class CloseUrlListener implements UrlInterceptor {

	final BannerController adView;
	final AdPage response;

	CloseUrlListener(BannerController adView, AdPage adPage) {
		this.adView = adView;
		this.response = adPage;
	}

	@Override
	public final void onUrlIntercepted(PageView view, String s) {
		// Only a "domob" URL with host "close" closes the window. All else goes to handleUrl with
		// false.
		if ((s.startsWith("domob")) && (Uri.parse(s).getHost().equals("close"))) {
			((ExpandableAdView) adView.domobAdView.getAdContainer()).closeExpanded();
		} else {
			adView.handleUrl(response, s, false);
		}
	}
}
