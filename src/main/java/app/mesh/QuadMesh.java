/*
 * Maps a regular grid onto a quadrilateral given by four corners, writing interleaved x, y floats
 * into one array sized at construction. Each row's ends are found by interpolating down the left
 * and right edges, and each point by interpolating across between those ends. Subclasses reuse the
 * lerp helpers and this vertex layout.
 */
package app.mesh;

import android.graphics.PointF;

public class QuadMesh {

    protected final int widthSegments;
    protected final int heightSegments;
    protected final float[] vertices;
    protected String typeName = "Mesh";
    protected PointF topLeft;
    protected PointF topRight;
    protected PointF bottomLeft;
    protected PointF bottomRight;

    public QuadMesh() {
        this(15, 15);
    }
    public QuadMesh(int widthSegments, int heightSegments) {
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
        // The array holds (widthSegments + 1) × (heightSegments + 1) points at two floats each, so
        // 15×15 segments give 512 floats.
        vertices = new float[(widthSegments + 1) * (heightSegments + 1) * 2];

        topLeft = new PointF();
        topRight = new PointF();
        bottomLeft = new PointF();
        bottomRight = new PointF();
    }

    /**
     * Returns a new point. lerpInPlace below instead overwrites a and returns it, so pass it only
     * points the caller owns.
     */
    PointF lerp(PointF a, PointF b, float v) {
        float alphaX = (b.x - a.x) * v;
        float alphaY = (b.y - a.y) * v;
        return new PointF(a.x + alphaX, a.y + alphaY);
    }

    PointF lerpInPlace(PointF a, PointF b, float v) {
        float alphaX = (b.x - a.x) * v;
        float alphaY = (b.y - a.y) * v;
        a.x += alphaX;
        a.y += alphaY;
        return a;
    }

    public synchronized void computeVertices() {
        int xSegment = getHeightSegments();
        int ySegment = getWidthSegments();
        int xCols = xSegment + 1;
        int yCols = ySegment + 1;
        for (int x = 0; x < xCols; x++) {
            float v = (float) x / (xCols - 1);
            PointF left = lerp(topLeft, bottomLeft, v);
            PointF right = lerp(topRight, bottomRight, v);
            for (int y = 0; y < yCols; y++) {
                // Example with 2×2 segments and corners (0,0), (10,0), (0,20), (10,20): row 1 has
                // v = 0.5, left (0,10) and right (10,10), so column 1 gives (5,10) at index 8.
                PointF a = lerp(left, right, (float) y / (yCols - 1));
                vertices[(x * yCols + y) * 2] = a.x;
                vertices[(x * yCols + y) * 2 + 1] = a.y;
            }
        }
    }

    /**
     * Copies values into the existing corner objects rather than replacing them. BezierMesh relies
     * on this, since its edge arrays hold these same objects.
     */
    public synchronized void setCorners(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        this.topLeft.set(topLeft.x, topLeft.y);
        this.topRight.set(topRight.x, topRight.y);
        this.bottomLeft.set(bottomLeft.x, bottomLeft.y);
        this.bottomRight.set(bottomRight.x, bottomRight.y);
    }

    public int getHeightSegments() {
        return heightSegments;
    }

    public float[] getVertices() {
        return vertices;
    }

    public int getWidthSegments() {
        return widthSegments;
    }

    @Override
    public String toString() {
        return "Mesh@" + Integer.toHexString(hashCode()) + ",{ tl:(" + topLeft.x + ", " + topLeft.y
                + "), tr:(" + topRight.x + ", " + topRight.y
                + "), bl:(" + bottomLeft.x + ", " + bottomLeft.y
                + "), br:(" + bottomRight.x + ", " + bottomRight.y + ")}";
    }


}
