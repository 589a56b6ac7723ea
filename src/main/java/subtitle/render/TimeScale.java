/*
 * Holds the fixed geometry of the timeline: tick heights, a 20px unit and a bar height factor of
 * 0.5, plus lengths derived from the zoom. Each zoom step adds five units (100px), with 10px extra
 * on the total, so zoom 3 gives baseWidth 300 and totalWidth 310.
 */
package subtitle.render;

public class TimeScale {
    private float majorTickHeight = 15;
    private float minorTickHeight = 7;
    private float tickSpacing = 5;
    private float unitWidth = 20;
    private float totalWidth;
    private float baseWidth;
    private float scaleFactor = 0.5f;
    private float zoom;

    public TimeScale(float zoom) {
        this.zoom = zoom;
        baseWidth = zoom * 20 * 5;
        totalWidth = zoom * 20 * 5 + 10;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public float getUnitWidth() {
        return unitWidth;
    }

    public float getMajorTickHeight() {
        return majorTickHeight;
    }

    public float getMinorTickHeight() {
        return minorTickHeight;
    }

    public float getBaseWidth() {
        return baseWidth;
    }

    public float getZoom() {
        return zoom;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

}
