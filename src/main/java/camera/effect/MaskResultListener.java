package camera.effect;

import model.FacePoints;

/**
 * Single-method callback that delivers one FacePoints value.
 */
public interface MaskResultListener {
    void onMaskResult(FacePoints handGestureDetectionReport);
}
