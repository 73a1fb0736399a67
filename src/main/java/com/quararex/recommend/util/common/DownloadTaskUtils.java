package com.quararex.recommend.util.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local files of the downloads.
 */
public final class DownloadTaskUtils {
    /** Length of the file, 0 when there is none. */
    public static long getFileSize(String path) {
        return path == null ? 0L : new File(path).length();
    }

    public static boolean isFileReady(String path) {
        return path != null && new File(path).isFile();
    }

    public static void deleteFile(String path) {
        if (path != null)
            new File(path).delete();
    }

    /**
     * Opens dir/name for writing (appending when resuming), creating dir; writes the full path to
     * outPath. Null when the file cannot be opened.
     */
    public static FileOutputStream openOutputStream(Context context, String dir, String name, boolean append,
            StringBuffer outPath) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs())
            return null;
        File file = new File(folder, name);
        try {
            FileOutputStream out = new FileOutputStream(file, append);
            outPath.append(file.getAbsolutePath());
            return out;
        } catch (IOException e) {
            return null;
        }
    }
}
