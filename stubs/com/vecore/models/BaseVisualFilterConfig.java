// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A filter's id and strength. */
public class BaseVisualFilterConfig {
    protected int id;
    protected float defaultValue = Float.NaN;

    public BaseVisualFilterConfig(int id) {
        this.id = id;
    }

    public int getId() { return id; }
    public float getDefaultValue() { return defaultValue; }
    public BaseVisualFilterConfig setDefaultValue(float value) {
        defaultValue = value;
        return this;
    }
}
