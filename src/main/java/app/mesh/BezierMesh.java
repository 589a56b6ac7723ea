/*
 * Bends a QuadMesh grid into curves: each row is a cubic curve whose ends lie on two cubic side
 * edges and whose inner control points slide along straight top and bottom guide lines. setCorners
 * and setControlPoints only store points, so computeVertices must run afterwards to refresh the
 * inherited vertex array.
 */
package app.mesh;

import android.graphics.PointF;

public class BezierMesh extends QuadMesh {
    private PointF topStart;
    private PointF leftUpper;
    private PointF bottomStart;
    private PointF rightUpper;
    private PointF topEnd;
    private PointF leftLower;
    private PointF bottomEnd;
    private PointF rightLower;

    private PointF[] leftEdge;
    private PointF[] rightEdge;

    public BezierMesh() {
        this(15, 15);
    }

    public BezierMesh(int widthSegments, int heightSegments) {
        super(widthSegments, heightSegments);
        typeName = "BezierMesh";
        topStart = new PointF();
        bottomStart = new PointF();
        topEnd = new PointF();
        bottomEnd = new PointF();
        leftUpper = new PointF();
        leftLower = new PointF();
        rightUpper = new PointF();
        rightLower = new PointF();

        // These arrays hold the very objects in topLeft, bottomLeft, topRight, bottomRight and the
        // side control points, and every setter copies values into them with set(). Assigning a
        // new PointF to any of these fields would leave the edges stale.
        leftEdge = new PointF[]{topLeft, leftUpper, leftLower, bottomLeft};
        rightEdge = new PointF[]{topRight, rightUpper, rightLower, bottomRight};
    }

    // Cubic Bezier point via De Casteljau's algorithm
    private PointF bezierPoint(PointF[] pts, float t) {
        // lerpInPlace only overwrites the three points fresh from lerp, so the caller's pts stay
        // unchanged. p12 is read as the target of p011 before it is itself overwritten to make
        // p122.
        PointF p1 = pts[0];
        PointF p2 = pts[1];
        PointF p3 = pts[2];
        PointF p4 = pts[3];
        PointF p01 = lerp(p1, p2, t);
        PointF p12 = lerp(p2, p3, t);
        PointF p23 = lerp(p3, p4, t);
        PointF p011 = lerpInPlace(p01, p12, t);
        PointF p122 = lerpInPlace(p12, p23, t);
        return lerpInPlace(p011, p122, t);
    }

    @Override
    public synchronized void computeVertices() {
        // Rows follow the height count and columns the width count. Vertex (x, y) lands at index
        // (x * yCols + y) * 2, so with 15×15 segments row 1, column 2 is at index 36.
        int xSegment = getHeightSegments();
        int ySegment = getWidthSegments();
        int xCols = xSegment + 1;
        int yCols = ySegment + 1;

        PointF[] vPointF = new PointF[4];
        for (int x = 0; x < xCols; x++) {
            float v = (float) x / (xCols - 1);
            PointF left = bezierPoint(leftEdge, v);
            PointF top = lerp(topStart, topEnd, v);
            PointF bottom = lerp(bottomStart, bottomEnd, v);
            PointF right = bezierPoint(rightEdge, v);

            for (int y = 0; y < yCols; y++) {
                vPointF[0] = left;
                vPointF[1] = top;
                vPointF[2] = bottom;
                vPointF[3] = right;
                // t = 0 gives left and t = 1 gives right. At t = 0.5 the point is (left + 3·top +
                // 3·bottom + right) / 8, so top and bottom only pull the row.
                PointF a = bezierPoint(vPointF, (float) y / (yCols - 1));
                vertices[(x * yCols + y) * 2] = a.x;
                vertices[(x * yCols + y) * 2 + 1] = a.y;
            }
        }
    }

    public synchronized void setControlPoints(
            PointF topStart,
            PointF leftUpper,
            PointF bottomStart,
            PointF rightUpper,
            PointF topEnd,
            PointF leftLower,
            PointF bottomEnd,
            PointF rightLower) {
        this.topStart.set(topStart.x, topStart.y);
        this.leftUpper.set(leftUpper.x, leftUpper.y);
        this.bottomStart.set(bottomStart.x, bottomStart.y);
        this.rightUpper.set(rightUpper.x, rightUpper.y);
        this.topEnd.set(topEnd.x, topEnd.y);
        this.leftLower.set(leftLower.x, leftLower.y);
        this.bottomEnd.set(bottomEnd.x, bottomEnd.y);
        this.rightLower.set(rightLower.x, rightLower.y);
    }

}
