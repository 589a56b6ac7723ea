package app.point;

public class IntPoint {
}
