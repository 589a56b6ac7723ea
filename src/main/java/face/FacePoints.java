package face;

import android.graphics.PointF;

/** Where a face's eyes and mouth are in the camera frame: what the particle effects emit from. */
public class FacePoints {

    private PointF leftEye;
    private PointF rightEye;
    private PointF mouth;

    public FacePoints(PointF leftEye, PointF rightEye, PointF mouth) {
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouth = mouth;
    }

    public PointF getLeftEye() {
        return leftEye;
    }

    public PointF getRightEye() {
        return rightEye;
    }

    public PointF getMouth() {
        return mouth;
    }
}
