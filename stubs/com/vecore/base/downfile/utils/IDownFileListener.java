// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.downfile.utils;

/** Hears a download: progress (0..max), its end with the file's path, or its cancelling. */
public interface IDownFileListener {
    void onProgress(long id, int progress);

    void Finished(long id, String path);

    void Canceled(long id);
}
