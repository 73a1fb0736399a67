package cn.dorvemex.android.ads;

final class UrlInterceptListener implements UrlInterceptor {

	final BannerHost host;

	UrlInterceptListener(BannerHost host) {
		this.host = host;
	}

	@Override
	public final void onUrlIntercepted(PageView view, String url) {
		// Every intercepted URL goes to the controller, with the flag true.
		this.host.controller.handleUrl(view, url, true);
	}
}
