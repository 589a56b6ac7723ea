// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor.oldVersion;

public interface onVideoEditorProgressListener {
    void onProgress(com.lansosdk.videoeditor.VideoEditor v, int percent);
}
