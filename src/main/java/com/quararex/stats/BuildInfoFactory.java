package com.quararex.stats;

import android.os.Build;

final class BuildInfoFactory {

	static RefreshRunnable create() {
		return new RefreshRunnable(Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER);
	}
}
