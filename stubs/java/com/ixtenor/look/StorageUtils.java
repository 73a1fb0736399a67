/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): where downloads go.
 */
package com.ixtenor.look;

import android.os.Environment;

final class StorageUtils {
    /** The external storage folder, or null when none is mounted. */
    static String getSdCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }
}
