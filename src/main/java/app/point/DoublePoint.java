package app.point;

public class DoublePoint {
}
