// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

/** A layer fed by a player through the SurfaceTexture it hands out. No GL drawing. */
public class VideoLayer extends Layer {
    private SurfaceTexture videoTexture;

    public VideoLayer(int videoWidth, int videoHeight, int padWidth, int padHeight) {
        super(padWidth, padHeight, videoWidth, videoHeight);
    }

    public synchronized SurfaceTexture getVideoTexture() {
        if (videoTexture == null) {
            videoTexture = new SurfaceTexture(GlUtil.newName());
            videoTexture.setDefaultBufferSize(Math.max(layerWidth, 1), Math.max(layerHeight, 1));
        }
        return videoTexture;
    }
}
