// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

/** A filter applied inside a region with one strength value. */
public class RegionFilter extends ImageFilter {
    private float value;
    private float left;
    private float top;
    private float right = 1.0f;
    private float bottom = 1.0f;

    public RegionFilter() {
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n"
                + "void main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setRegion(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float[] getRegion() {
        return new float[]{left, top, right, bottom};
    }
}
