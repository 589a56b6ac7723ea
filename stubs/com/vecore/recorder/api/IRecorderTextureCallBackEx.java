// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.recorder.api;

/** Draws over each camera texture. */
public interface IRecorderTextureCallBackEx {
    void onGetCameraPreviewSize(int width, int height, int rotation);

    int onDrawFrame(int textureId, float[] transform, int frameFlags);

    void onDrawFrameEnd();
}
