package cn.dorvemex.android.ads;

import android.widget.Toast;

final class DownloadToastTask implements Runnable {

	final BannerController controller;

	DownloadToastTask(BannerController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// Must run on a thread with a Looper, as Toast requires.
		Toast.makeText(this.controller.context, "应用正在下载", Toast.LENGTH_SHORT).show();
	}
}
