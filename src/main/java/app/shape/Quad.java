package app.shape;

import app.point.DoublePoint;

/** A four-cornered region, corners a, b, c, d going round it (a top left, c bottom right for a rectangle). */
public class Quad {

    public DoublePoint a = new DoublePoint();
    public DoublePoint b = new DoublePoint();
    public DoublePoint c = new DoublePoint();
    public DoublePoint d = new DoublePoint();

    @Override
    public String toString() {
        return "Quad{a=" + a + ", b=" + b + ", c=" + c + ", d=" + d + "}";
    }
}
