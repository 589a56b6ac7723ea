/*
 * Callback that receives the first detected face, or null when none is found.
 */
package camera.effect;

import model.BeautyConfig;

public interface FaceListener {
    void onFaceResult(BeautyConfig result);
}
