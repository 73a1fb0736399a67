package com.quararex.stats;

import android.os.Build;

final class BuildInfoFactory {

	static BuildInfo create() {
		return new BuildInfo(Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER);
	}
}
