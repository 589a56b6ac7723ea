package model;

/** The cut-out outline's settings: colour, thickness, distance from the edge and angle. */
public class StrokeConfig {
    public int color;
    public int thickness;
    public int distance;
    public int angle;
}
