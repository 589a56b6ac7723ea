package com.valnero.animation;

import android.graphics.RectF;

/**
 * Where a caption drawable last drew, in the 600-unit-wide space of the preview: its area
 * (destRect) and the rotation, scale and offset it was drawn with. The base values are those the
 * style itself gives; the others are the user's, on top of them.
 */
public class AnimationDrawConfig {

    private RectF destRect;
    private RectF srcRect;
    private int degree;
    private int baseDegree;
    private float scale = 1f;
    private float baseScale = 1f;
    private float[] offsetXY = new float[]{0, 0};
    private float[] baseOffsetXY = new float[]{0, 0};

    /**
     * @param destRect the drawn area
     * @param srcRect  the part of the source that was drawn there, or null for all of it
     */
    public AnimationDrawConfig(RectF destRect, RectF srcRect) {
        this.destRect = destRect;
        this.srcRect = srcRect;
    }

    public RectF getDestRect() {
        return destRect;
    }

    public void setDestRect(RectF destRect) {
        this.destRect = destRect;
    }

    public RectF getSrcRect() {
        return srcRect;
    }

    /** The whole rotation: the style's own plus the user's. */
    public int getDegree() {
        return baseDegree + degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    /** The style's own rotation. */
    public int getBaseDegree() {
        return baseDegree;
    }

    public void setBaseDegree(int baseDegree) {
        this.baseDegree = baseDegree;
    }

    /** The whole scale: the style's own times the user's. */
    public float getScale() {
        return baseScale * scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** The style's own scale. */
    public float getBaseScale() {
        return baseScale;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    /** The whole offset: the style's own plus the user's. */
    public float[] getOffsetXY() {
        return new float[]{baseOffsetXY[0] + offsetXY[0], baseOffsetXY[1] + offsetXY[1]};
    }

    public void setOffsetXY(float[] offsetXY) {
        this.offsetXY = offsetXY == null ? new float[]{0, 0} : offsetXY;
    }

    /** The style's own offset. */
    public float[] getBaseOffsetXY() {
        return baseOffsetXY;
    }

    public void setBaseOffsetXY(float[] baseOffsetXY) {
        this.baseOffsetXY = baseOffsetXY == null ? new float[]{0, 0} : baseOffsetXY;
    }
}
