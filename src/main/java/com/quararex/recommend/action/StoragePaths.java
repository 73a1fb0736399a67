/*
 * Builds image and apk directory paths under appvendor/rmd on the external storage root; each
 * returned path ends with a slash so that file names can be appended.
 */
package com.quararex.recommend.action;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径
 *
 */
public final class StoragePaths {
	/**
	 * 图片路径
	 */
	public static String getImageDir() {		
		return getBaseDir() + "/image/";
	}
	/**
	 * apk路径
	 */
	public static String getApkDir() {		
		return getBaseDir() + "/apk/";
	}
	private static String getBaseDir() {
		File file = Environment.getExternalStorageDirectory();
        return file.getAbsolutePath()+"/appvendor/rmd/";
    }
}
