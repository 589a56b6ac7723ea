/*
 * Holds the keyframe tracks that animate one layer's transform. The five core tracks are fixed
 * when it is built. The skew trio and the start and end opacity are optional and are set
 * afterwards through their setters, each of which replaces every member of its group at once.
 * Getters hand back the stored track objects themselves.
 */
package app.model;

import android.graphics.PointF;

import app.transform.Keyframes;
import app.value.ScaleValue;

/**
 * A layer's transform as keyframes: anchor, position, scale, rotation (degrees) and opacity
 * (0..100); skew and the start and end opacity are optional (null when absent).
 */
public class TransformSettings {
    private final Keyframes<PointF, PointF> anchorPoint;
    private final Keyframes<PointF, PointF> position;
    private final Keyframes<ScaleValue, ScaleValue> scale;
    private final Keyframes<Float, Float> rotation;
    private final Keyframes<Integer, Integer> opacity;
    /**
     * Not final: setSkew and setOpacityRange assign these after construction, and each stays null
     * until its setter runs.
     */
    private Keyframes<Float, Float> skew;
    private Keyframes<Float, Float> skewAxis;
    private Keyframes<Float, Float> skewAngle;
    private Keyframes<Float, Float> startOpacity;
    private Keyframes<Float, Float> endOpacity;

    public TransformSettings(Keyframes<PointF, PointF> anchorPoint, Keyframes<PointF, PointF> position,
                             Keyframes<ScaleValue, ScaleValue> scale, Keyframes<Float, Float> rotation,
                             Keyframes<Integer, Integer> opacity) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
    }

    /**
     * A null argument clears that track, so hasSkew turns false.
     */
    public void setSkew(Keyframes<Float, Float> skew, Keyframes<Float, Float> skewAxis, Keyframes<Float, Float> skewAngle) {
        this.skew = skew;
        this.skewAxis = skewAxis;
        this.skewAngle = skewAngle;
    }

    /**
     * Unlike skew, no method checks that both tracks are present, so callers test each for null.
     */
    public void setOpacityRange(Keyframes<Float, Float> startOpacity, Keyframes<Float, Float> endOpacity) {
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
    }

    public Keyframes<PointF, PointF> getAnchorPoint() {
        return anchorPoint;
    }

    public Keyframes<PointF, PointF> getPosition() {
        return position;
    }

    public Keyframes<ScaleValue, ScaleValue> getScale() {
        return scale;
    }

    public Keyframes<Float, Float> getRotation() {
        return rotation;
    }

    public Keyframes<Integer, Integer> getOpacity() {
        return opacity;
    }

    /**
     * Needs all three tracks: setSkew(s, axis, null) gives false while getSkew still returns s.
     */
    public boolean hasSkew() {
        return skew != null && skewAxis != null && skewAngle != null;
    }

    public Keyframes<Float, Float> getSkew() {
        return skew;
    }

    public Keyframes<Float, Float> getSkewAxis() {
        return skewAxis;
    }

    public Keyframes<Float, Float> getSkewAngle() {
        return skewAngle;
    }

    public Keyframes<Float, Float> getStartOpacity() {
        return startOpacity;
    }

    public Keyframes<Float, Float> getEndOpacity() {
        return endOpacity;
    }
}
