/*
 * Callback that receives a FacePoints result for a mask.
 */
package camera.effect;

import face.FacePoints;

public interface MaskResultListener {
    void onMaskResult(FacePoints handGestureDetectionReport);
}
