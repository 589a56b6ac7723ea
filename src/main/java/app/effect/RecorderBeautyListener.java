/*
 * Adapts a camera effect renderer to the recorder's extra-draw listener. Each frame is forwarded
 * to the renderer, and its returned texture id is passed back unchanged. The renderer's config
 * callback goes to handleFrame, which does nothing, and setEnabled switches the renderer's mask on
 * or off.
 */
package app.effect;

import android.content.Context;

import com.vecore.models.ExtraDrawFrame;
import com.vecore.recorder.api.RecorderExtraDrawFrameListener;

import model.BeautyConfig;
import camera.effect.CameraEffectRenderer;

public class RecorderBeautyListener extends RecorderExtraDrawFrameListener {
    private final CameraEffectRenderer beautyFilter;
    public RecorderBeautyListener(Context context) {
        beautyFilter = new CameraEffectRenderer(context,0 , config -> {
            handleFrame(config);
        },false);
    }

    public void setEnabled(boolean enabled) {
        beautyFilter.setMaskEnabled(enabled);
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame extraDrawFrame, long timestamp, Object userData) {
        return beautyFilter.onDrawFrame(extraDrawFrame,timestamp,userData);
    }

    private static void handleFrame(BeautyConfig config) {

    }
}
