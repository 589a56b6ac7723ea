// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** How a media blends with what lies under it; each mode is its own class. */
public abstract class BlendParameters {
    private float factor = 1f;

    public float getFactor() { return factor; }
    public void setFactor(float factor) { this.factor = factor; }

    public static class ColorBurn extends BlendParameters { }
    public static class ColorDodge extends BlendParameters { }
    public static class Darken extends BlendParameters { }
    public static class HardLight extends BlendParameters { }
    public static class Lighten extends BlendParameters { }
    public static class LinearBurn extends BlendParameters { }
    public static class Multiply extends BlendParameters { }
    public static class Overlay extends BlendParameters { }
    public static class Screen extends BlendParameters { }
    public static class SoftLight extends BlendParameters { }
}
