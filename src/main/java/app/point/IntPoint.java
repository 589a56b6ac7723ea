package app.point;

/** A pixel position (x, y) in whole numbers. */
public class IntPoint {

    public int x;
    public int y;

    public IntPoint() {
    }

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "IntPoint(" + x + ", " + y + ")";
    }
}
