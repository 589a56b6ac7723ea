/*
 * Holds the text and style settings of one text item: content, font, size, colors, border, shadow,
 * gradient, spacing, a start and end time, and a selection flag. Instances are copied and printed
 * through Gson, so every field takes part in both.
 */
package com.valnero.animation.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class WordInfo implements Serializable {
    private String borderColor;
    private float borderWidth;
    private String color;
    /**
     * Starts at −1 while startTimeMs starts at 0, so a new object's end lies before its start
     * until both are set.
     */
    private long endTimeMs = -1;
    private String fontName;
    /**
     * Gradient colors and positions sit in separate arrays; the setters store the caller's arrays
     * as given.
     */
    private String[] gradientColors;
    private int gradientDirection;
    private float[] gradientPosition;
    /**
     * Serialized like the style fields, so copy and toString keep the selection state.
     */
    private boolean isSelect = false;
    private String shadowColor;
    private int spacingX;
    private int spacingY;
    private String text = "";
    private long startTimeMs = 0;
    private String typeface;

    private int size;
    private boolean bold;
    private boolean slant;
    private boolean underlined;

    /**
     * New objects start with a shadow offset of 5 on both axes and a radius of 0.
     */
    private int shadowOffsetX = 5;
    private int shadowOffsetY = 5;
    private float shadowRadius = 0.0f;

    /**
     * The solid, glow and gradient flags are independent booleans; nothing here keeps them
     * exclusive.
     */
    private boolean solid;//实心
    private boolean glow;//发光
    private boolean gradient;//渐变


    /**
     * Makes an independent copy through a Gson JSON round trip: arrays come back as new arrays,
     * null fields stay null, and a null argument returns null.
     */
    public static WordInfo copy(WordInfo wordInfo) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(wordInfo), WordInfo.class);
    }

    public String getBorderColor() {
        return this.borderColor;
    }

    public float getBorderWidth() {
        return this.borderWidth;
    }

    public String getColor() {
        return this.color;
    }

    public long getEndTimeMs() {
        return this.endTimeMs;
    }

    public String getFontName() {
        return this.fontName;
    }

    /**
     * Returns the stored array itself, so changes made through it alter this object and any caller
     * that supplied it.
     */
    public String[] getGradientColors() {
        return this.gradientColors;
    }

    public int getGradientDirection() {
        return this.gradientDirection;
    }

    /**
     * Returns the stored array itself, like getGradientColors.
     */
    public float[] getGradientPosition() {
        return this.gradientPosition;
    }

    public String getShadowColor() {
        return this.shadowColor;
    }

    public int getShadowOffsetX() {
        return this.shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return this.shadowOffsetY;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    public int getSize() {
        return this.size;
    }

    public int getSpacingX() {
        return this.spacingX;
    }

    public int getSpacingY() {
        return this.spacingY;
    }

    public long getStartTimeMs() {
        return this.startTimeMs;
    }

    public String getText() {
        return this.text;
    }

    public String getTypeface() {
        return this.typeface;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isGlow() {
        return this.glow;
    }

    public boolean isGradient() {
        return this.gradient;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public boolean isSlant() {
        return this.slant;
    }

    public boolean isSolid() {
        return this.solid;
    }

    public boolean isUnderlined() {
        return this.underlined;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public void setGradientColors(String[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public void setGradientDirection(int gradientDirection) {
        this.gradientDirection = gradientDirection;
    }

    public void setGradientPosition(float[] gradientPosition) {
        this.gradientPosition = gradientPosition;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowOffsetX(int shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSlant(boolean slant) {
        this.slant = slant;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public void setSpacingX(int spacingX) {
        this.spacingX = spacingX;
    }

    public void setSpacingY(int spacingY) {
        this.spacingY = spacingY;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * Returns the Gson JSON of the fields, leaving out null ones, which Gson skips by default; a
     * new object's output, for example, has no borderColor key.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
