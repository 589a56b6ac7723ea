// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.ImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of a pad: keeps its place, size, visible part, rotation, filter and animations, and
 * gives them back. The pad calls onFrame for each frame it runs.
 */
public class Layer {
    protected final int padWidth;
    protected final int padHeight;
    protected int layerWidth;
    protected int layerHeight;
    private float positionX;
    private float positionY;
    private float scaleWidth;
    private float scaleHeight;
    private float rotation;
    private final float[] visibleRect = {0f, 1f, 0f, 1f};
    private ImageFilter filter;
    private final List<LSOAnimationOld> animations = new ArrayList<>();
    private final List<Long> animationStarts = new ArrayList<>();

    protected Layer(int padWidth, int padHeight, int layerWidth, int layerHeight) {
        this.padWidth = padWidth;
        this.padHeight = padHeight;
        this.layerWidth = layerWidth;
        this.layerHeight = layerHeight;
        this.positionX = padWidth / 2f;
        this.positionY = padHeight / 2f;
        this.scaleWidth = layerWidth;
        this.scaleHeight = layerHeight;
    }

    public int getPadWidth() {
        return padWidth;
    }

    public int getPadHeight() {
        return padHeight;
    }

    public int getLayerWidth() {
        return layerWidth;
    }

    public int getLayerHeight() {
        return layerHeight;
    }

    /** Places the layer's centre at x, y on the pad. */
    public void setPosition(float x, float y) {
        this.positionX = x;
        this.positionY = y;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    /** Shows the layer at width x height pixels of the pad. */
    public void setScaledValue(float width, float height) {
        this.scaleWidth = width;
        this.scaleHeight = height;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    public float getScaleHeight() {
        return scaleHeight;
    }

    public void setRotation(float angle) {
        this.rotation = angle;
    }

    public float getRotation() {
        return rotation;
    }

    /** Shows only the part of the layer from left to right and top to bottom, each 0 to 1. */
    public void setVisibleRect(float left, float right, float top, float bottom) {
        visibleRect[0] = left;
        visibleRect[1] = right;
        visibleRect[2] = top;
        visibleRect[3] = bottom;
    }

    public float[] getVisibleRect() {
        return visibleRect.clone();
    }

    public boolean switchFilterTo(ImageFilter filter) {
        this.filter = filter;
        return true;
    }

    public ImageFilter getFilter() {
        return filter;
    }

    public void addAnimationAtTimeUs(LSOAnimationOld animation, long startTimeUs) {
        synchronized (animations) {
            animations.add(animation);
            animationStarts.add(startTimeUs);
        }
    }

    /** Runs the animations that have begun at timeUs; the pad calls it for each frame. */
    protected void onFrame(long timeUs, long durationUs) {
        synchronized (animations) {
            for (int i = 0; i < animations.size(); i++) {
                long start = animationStarts.get(i);
                if (timeUs >= start) {
                    int percent = durationUs > 0 ? (int) Math.min(100, (timeUs * 100 / durationUs)) : 0;
                    animations.get(i).draw(percent, this, timeUs - start);
                }
            }
        }
    }
}
