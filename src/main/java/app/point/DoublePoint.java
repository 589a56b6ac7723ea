/*
 * A mutable point with double coordinates, whose public fields are set directly or through setTo.
 */
package app.point;

/** A position (x, y) in image coordinates. */
public class DoublePoint {

    public double x;
    public double y;

    public DoublePoint() {
    }

    public DoublePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Overwrites both coordinates in place.
     */
    public void setTo(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "DoublePoint(" + x + ", " + y + ")";
    }
}
