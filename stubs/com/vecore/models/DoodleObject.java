// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A hand-drawn layer over the video, drawn at the preview's size (pixels). */
public class DoodleObject {
    private int previewWidth;
    private int previewHeight;

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }
}
