package com.quararex.recommend.net;

public interface ProgressListener {
    void onStart(String url);

    void onTotalSize(long size);

    void onResumeFrom(long offset);

    void onProgress(long downloaded);

    void onComplete(String path);

    void onError(int code);

    void onAlreadyDownloaded(long size, String path);
}
