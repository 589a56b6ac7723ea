package com.valnero.animation.widget.handdraw;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * A key frame on an element's time line: where it lies (progress, 0 to 1 of the element's span),
 * the element's state there (centre, scale, rotation) and, for the ruler that shows it, its box
 * (range) and whether it is hovered or selected.
 */
public class KeyFrameData implements Serializable, Comparable<KeyFrameData> {

    private float progress;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private int rotateDegree;
    private boolean isSelected;
    private boolean isHovered;
    private float[] range;

    public KeyFrameData(float progress) {
        this.progress = progress;
    }

    public KeyFrameData copy() {
        KeyFrameData copy = new KeyFrameData(progress);
        copy.centerX = centerX;
        copy.centerY = centerY;
        copy.scale = scale;
        copy.rotateDegree = rotateDegree;
        copy.isSelected = isSelected;
        copy.isHovered = isHovered;
        copy.range = range == null ? null : range.clone();
        return copy;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public void setHovered(boolean hovered) {
        isHovered = hovered;
    }

    /** Its box on the ruler (empty until the ruler has drawn it). */
    public RectF getRange() {
        return range == null ? new RectF() : new RectF(range[0], range[1], range[2], range[3]);
    }

    public void setRange(RectF rectF) {
        range = rectF == null ? null : new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom};
    }

    @Override
    public int compareTo(KeyFrameData o) {
        return Float.compare(progress, o.progress);
    }
}
