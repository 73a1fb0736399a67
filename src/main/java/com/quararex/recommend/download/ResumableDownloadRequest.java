package com.quararex.recommend.download;

import android.content.Context;

import com.quararex.recommend.net.AppListCallback;

/**
 * A download that continues from the bytes already on disk.
 */
public class ResumableDownloadRequest extends DownloadRequest {
    public ResumableDownloadRequest(Context context, AppListCallback listener) {
        super(context, listener);
        isResume = true;
    }
}
