/*
 * Holds one key frame's transform values (rotation, scale and offsets) at a progress point, with
 * close, hover and selection flags; instances order by progress, so a sorted list runs from lowest
 * to highest progress.
 */
package com.valnero.animation.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class LineInfoKeyFrameData implements Serializable, Comparable<LineInfoKeyFrameData> {
    private boolean isClose;
    private boolean isHovered;
    private boolean isSelected;
    private float offsetX;
    private float offsetY;
    private float progress;
    private int rotateDegree;
    private float scale;

    /**
     * Leaves every field at zero or false, scale included.
     */
    public LineInfoKeyFrameData() {
    }

    public LineInfoKeyFrameData(float progress, int rotateDegree, float scale, float offsetX, float offsetY) {
        this.progress = progress;
        this.rotateDegree = rotateDegree;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Copies through a Gson JSON round trip, so the copy is independent and carries the three
     * flags as well as the transform values.
     */
    public LineInfoKeyFrameData copy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), LineInfoKeyFrameData.class);
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public float getProgress() {
        return this.progress;
    }

    public int getRotateDegree() {
        return this.rotateDegree;
    }

    public float getScale() {
        return this.scale;
    }

    public boolean isClose() {
        return this.isClose;
    }

    public boolean isHovered() {
        return this.isHovered;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    public void setHovered(boolean isHovered) {
        this.isHovered = isHovered;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Orders by progress ascending. Equal progress returns 0, and so does a NaN progress on either
     * side, because both comparisons are then false.
     */
    @Override
    public int compareTo(LineInfoKeyFrameData lineInfoKeyFrameData) {
        if (getProgress() < lineInfoKeyFrameData.getProgress()) {
            return -1;
        }
        return getProgress() > lineInfoKeyFrameData.getProgress() ? 1 : 0;
    }
}
