/*
 * Accepts only file names ending in .cr, the suffix crash reports are written with, so other app
 * files are not uploaded.
 */
package com.quararex.wifilocating.ui.activity.support;

import java.io.File;
import java.io.FilenameFilter;

final class CrashLogFilter implements FilenameFilter {

    final CrashHandler handler;

    CrashLogFilter(CrashHandler handler) {
	this.handler = handler;
    }

    @Override
    public final boolean accept(File dir, String name) {
	return name.endsWith(".cr");
    }
}
