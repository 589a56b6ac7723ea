package com.dalmeren.moments;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * Where a picture or video layer sits on the pad: its file, the part of the media it shows
 * (cropPercent, fractions of the media: left, top, right, bottom), the area it fills
 * (containerArea, in the editor's 600-wide coordinates), its rotation in degrees, its filter and,
 * for a video, its voice volume. Rects are kept as float arrays so that the info can be
 * serialised with the draft.
 */
public class LayerPositionInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String path;
    private boolean pic;
    private float[] cropPercent;
    private float[] containerArea;
    private boolean cut2Grid;
    private float videoVoice = 1;
    private float rotation;
    private int filterIndex;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isPic() {
        return pic;
    }

    public void setPic(boolean pic) {
        this.pic = pic;
    }

    /** Null until a crop is set. */
    public RectF getCropPercent() {
        return toRect(cropPercent);
    }

    public void setCropPercent(RectF cropPercent) {
        this.cropPercent = toArray(cropPercent);
    }

    public RectF getContainerArea() {
        return toRect(containerArea);
    }

    public void setContainerArea(RectF containerArea) {
        this.containerArea = toArray(containerArea);
    }

    public boolean isCut2Grid() {
        return cut2Grid;
    }

    public void setCut2Grid(boolean cut2Grid) {
        this.cut2Grid = cut2Grid;
    }

    public float getVideoVoice() {
        return videoVoice;
    }

    public void setVideoVoice(float videoVoice) {
        this.videoVoice = videoVoice;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    /** A copy whose rects can be changed without touching this one. */
    @Override
    public LayerPositionInfo clone() {
        try {
            LayerPositionInfo copy = (LayerPositionInfo) super.clone();
            copy.cropPercent = cropPercent == null ? null : cropPercent.clone();
            copy.containerArea = containerArea == null ? null : containerArea.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static RectF toRect(float[] a) {
        return a == null ? null : new RectF(a[0], a[1], a[2], a[3]);
    }

    private static float[] toArray(RectF r) {
        return r == null ? null : new float[]{r.left, r.top, r.right, r.bottom};
    }
}
