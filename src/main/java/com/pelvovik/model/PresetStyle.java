package com.pelvovik.model;

/**
 * A preset look of the subtitle style panel, shown by its icon: a text colour with either an
 * outline (colour and width) or a label (background colour). Presets have no shadow, are opaque,
 * neither bold nor italic.
 */
public class PresetStyle {

    private final int icon;
    private final int id;
    private final int textColor;
    private int strokeColor;
    private float strokeValue;
    private int label;
    private int shadowColor;
    private float shadowValue;
    private float alpha = 1f;
    private boolean bold;
    private boolean italic;

    /** Text with an outline of strokeColor, strokeValue wide. */
    public PresetStyle(int icon, int textColor, int strokeColor, float strokeValue, int id) {
        this.icon = icon;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.strokeValue = strokeValue;
        this.id = id;
    }

    /** Text on a label of labelColor. */
    public PresetStyle(int icon, int textColor, int labelColor, int id) {
        this.icon = icon;
        this.textColor = textColor;
        this.label = labelColor;
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Outline colour, 0 for none. */
    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeValue() {
        return strokeValue;
    }

    /** Label (background) colour, 0 for none. */
    public int getLabel() {
        return label;
    }

    /** Shadow colour, 0 for none. */
    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowValue() {
        return shadowValue;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }
}
