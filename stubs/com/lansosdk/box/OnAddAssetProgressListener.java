// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

public interface OnAddAssetProgressListener {
    void onAddAssetProgress(int progress, int requestId, int totalProgress);

    void onAddAssetCompleted(java.util.List<LSOLayer> layers, boolean hasAudio);
}
