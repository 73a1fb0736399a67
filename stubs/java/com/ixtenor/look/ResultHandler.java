/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): what the offer wall does with a finished download or an intent.
 */
package com.ixtenor.look;

import android.content.Intent;

import java.io.File;

public interface ResultHandler {
    void handleIntent(Intent intent);

    void handleFile(File file, DownedApp app);
}
