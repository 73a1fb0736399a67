package com.quararex.stats;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

final class FileUtil {

	/** The whole file as text, or null when there is no such file. */
	static String read(String path) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Reader reader = new FileReader(file);
		try {
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
