package com.dalrivio.lite.api;

/** What a video compression reports: its start, its progress, and the output path or the error. */
public interface ICompressVideoCallback {

    void onCompressStart();

    void onProgress(int progress, int totalProgress);

    void onCompressComplete(String path);

    void onCompressError(String message);
}
