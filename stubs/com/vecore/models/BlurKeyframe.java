// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import android.graphics.PointF;

/** A blur's settings at a time (seconds). */
public class BlurKeyframe {
    private final VisualFilterConfig.BlurConfig.BlurType blurType;
    private float atTime;
    private float intensity;
    private float innerRadius;
    private PointF centerPointF;

    public BlurKeyframe(VisualFilterConfig.BlurConfig.BlurType blurType) {
        this.blurType = blurType;
    }

    public VisualFilterConfig.BlurConfig.BlurType getBlurType() { return blurType; }
    public float getAtTime() { return atTime; }
    public BlurKeyframe setAtTime(float atTime) { this.atTime = atTime; return this; }
    public float getIntensity() { return intensity; }
    public BlurKeyframe setIntensity(float intensity) { this.intensity = intensity; return this; }
    public float getInnerRadius() { return innerRadius; }
    public BlurKeyframe setInnerRadius(float innerRadius) { this.innerRadius = innerRadius; return this; }
    public PointF getCenterPointF() { return centerPointF; }
    public BlurKeyframe setCenterPointF(PointF center) { centerPointF = center; return this; }
}
