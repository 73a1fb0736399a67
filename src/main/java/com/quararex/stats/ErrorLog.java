package com.quararex.stats;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The stored errors: the crash reports ("crash-*.cr", a Properties text each) that the app's
 * CrashHandler keeps in the files folder until they are uploaded.
 */
final class ErrorLog {

	/** The texts of the stored crash reports, oldest first, or null when there are none. */
	static String read(Context context) {
		String[] names = context.getFilesDir().list();
		if (names == null) {
			return null;
		}
		Arrays.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (name.endsWith(".cr")) {
				try {
					String text = FileUtil.read(new File(context.getFilesDir(), name).getPath());
					if (text != null) {
						sb.append(text).append('\n');
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
