/*
 * Mutable value object for one subtitle on a picture. Getters and setters read and write the
 * fields directly, with no range checks, and the copy constructor gives a separate object with the
 * same values.
 */
package com.pelvovik.demo.picture.model;

import android.graphics.Color;

/**
 * A text laid on an edited picture: its content, style, and centre (fractions of the picture's
 * width and height) with its rotation in degrees.
 */
public class SubtitleInfo {

    private String text;
    /**
     * Zero until set; nothing here supplies a default size.
     */
    private float textSize;
    private int textColor = Color.WHITE;
    private boolean bold;
    private boolean italic;
    /**
     * The 0.5, 0.5 defaults put a new subtitle's centre in the middle of the picture.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float rotation;

    public SubtitleInfo() {
    }

    /**
     * Copies all eight fields; the text string is shared, but Java strings are immutable, so later
     * edits to either object stay separate.
     */
    public SubtitleInfo(SubtitleInfo info) {
        text = info.text;
        textSize = info.textSize;
        textColor = info.textColor;
        bold = info.bold;
        italic = info.italic;
        centerX = info.centerX;
        centerY = info.centerY;
        rotation = info.rotation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Both coordinates are set in one call; for example (0.25, 0.75) is a quarter of the width
     * from the left and three quarters of the height from the top.
     */
    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
