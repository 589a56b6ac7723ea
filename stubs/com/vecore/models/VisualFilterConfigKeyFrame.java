// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A filter strength at a time (seconds). */
public class VisualFilterConfigKeyFrame {
    private final String filterFilePath;
    private float atTime;
    private float defaultValue;

    /** A key frame of the lookup filter read from that file. */
    public VisualFilterConfigKeyFrame(String filterFilePath) {
        this.filterFilePath = filterFilePath;
    }

    public String getFilterFilePath() { return filterFilePath; }
    public float getAtTime() { return atTime; }
    public void setAtTime(float atTime) { this.atTime = atTime; }
    public float getDefaultValue() { return defaultValue; }
    public void setDefaultValue(float defaultValue) { this.defaultValue = defaultValue; }
}
