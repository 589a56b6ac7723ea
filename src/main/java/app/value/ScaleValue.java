/*
 * Holds a mutable pair of scale factors, 1 by 1 by default, that can be reset in place and
 * compared with plain floats.
 */
package app.value;

/** A horizontal and a vertical scale factor, 1 each when unscaled. */
public class ScaleValue {

    private float scaleX;
    private float scaleY;

    public ScaleValue() {
        this(1f, 1f);
    }

    public ScaleValue(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void set(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Compares with ==, so the values must match exactly and a NaN never matches. This overload
     * does not replace Object.equals.
     */
    public boolean equals(float scaleX, float scaleY) {
        return this.scaleX == scaleX && this.scaleY == scaleY;
    }

    @Override
    public String toString() {
        return scaleX + "x" + scaleY;
    }
}
