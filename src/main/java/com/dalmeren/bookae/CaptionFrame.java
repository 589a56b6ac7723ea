/*
 * Holds a caption's frame geometry in plain fields, with a getter and a setter for each and no
 * other logic. No setter changes any other field, so the edges, centre and total size stay
 * consistent only when the caller writes the related ones together. Its fields are all primitives
 * or a String, so serializing an instance needs nothing else.
 */
package com.dalmeren.bookae;

import java.io.Serializable;

/**
 * The geometry a caption's styles share: its edges, centre and total size (in the page's
 * coordinates), rotation in degrees, scale, the alignment of its lines and the mask colour. The
 * styles read and write it, so all of them draw the same frame.
 */
public class CaptionFrame implements Serializable {
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float centerX;
    private float centerY;
    private float totalWidth;
    private float totalHeight;
    /**
     * A whole number of degrees; fractions cannot be stored.
     */
    private int rotateDegree;
    /**
     * Starts at 1, meaning no zoom, while every other number starts at 0.
     */
    private float scale = 1f;
    /**
     * A plain int code that the drawing code interprets; nothing here checks its range.
     */
    private int multiLineAlign;
    /**
     * Null until it is set.
     */
    private String maskColor;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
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

    public float getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    public float getTotalHeight() {
        return totalHeight;
    }

    public void setTotalHeight(float totalHeight) {
        this.totalHeight = totalHeight;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getMultiLineAlign() {
        return multiLineAlign;
    }

    public void setMultiLineAlign(int multiLineAlign) {
        this.multiLineAlign = multiLineAlign;
    }

    public String getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(String maskColor) {
        this.maskColor = maskColor;
    }
}
