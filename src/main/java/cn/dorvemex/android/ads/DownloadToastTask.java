package cn.dorvemex.android.ads;

import android.widget.Toast;

final class DownloadToastTask implements Runnable {

	final BannerController adView;

	DownloadToastTask(BannerController adView) {
		this.adView = adView;
	}

	@Override
	public final void run() {
		// Must run on a thread with a Looper, as Toast requires.
		Toast.makeText(this.adView.context, "应用正在下载", Toast.LENGTH_SHORT).show();
	}
}
