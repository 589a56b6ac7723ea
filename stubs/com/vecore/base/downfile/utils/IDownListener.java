// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.downfile.utils;

/** Also hears a failed download with its error (the HTTP status, or -1). */
public interface IDownListener extends IDownFileListener {
    void onFailed(long id, int code);
}
