package com.dalrivio.camera.model;

import android.content.Context;
import android.graphics.PointF;

import com.vecore.recorder.api.RecorderCore;

import camera.effect.CameraEffectRenderer;
import camera.effect.HandListener;
import camera.effect.MaskResultListener;
import face.FacePoints;
import model.BeautyConfig;

/**
 * The recorder's frame effects: hands every camera frame to a {@link CameraEffectRenderer} (face and hand
 * detection, the segmentation mask) and passes the faces and hands it finds to the camera panels.
 */
public class PlayerController {
    /** Landmarks of the 106-point face: the two pupils and the two mouth corners. */
    private static final int LEFT_EYE = 104;
    private static final int RIGHT_EYE = 105;
    private static final int MOUTH_LEFT = 84;
    private static final int MOUTH_RIGHT = 90;

    private final CameraEffectRenderer renderer;
    private MaskResultListener faceListener;
    private BeautyConfig beautyConfig;
    private boolean paused;

    /**
     * @param useMask whether the segmentation mask (a template's green screen) starts enabled
     */
    public PlayerController(Context context, boolean useMask) {
        renderer = new CameraEffectRenderer(context, 0, this::onFace, useMask);
        RecorderCore.setCameraExtraDrawListener(renderer, true);
    }

    private void onFace(BeautyConfig face) {
        beautyConfig = face;
        MaskResultListener listener = faceListener;
        if (listener == null || paused) {
            return;
        }
        PointF[] points = face == null ? null : face.getPoints();
        if (points == null || points.length <= RIGHT_EYE) {
            listener.onMaskResult(null);
            return;
        }
        PointF mouth = new PointF((points[MOUTH_LEFT].x + points[MOUTH_RIGHT].x) / 2,
                (points[MOUTH_LEFT].y + points[MOUTH_RIGHT].y) / 2);
        listener.onMaskResult(new FacePoints(points[LEFT_EYE], points[RIGHT_EYE], mouth));
    }

    /** The last face found (or the one set), null when none. */
    public BeautyConfig getBeautyConfig() {
        return beautyConfig;
    }

    public void setBeautyConfig(BeautyConfig config) {
        beautyConfig = config;
    }

    public void setFaceDetect(boolean enabled) {
        renderer.setFaceEnabled(enabled);
    }

    public void setHandDetect(boolean enabled) {
        renderer.setHandEnabled(enabled);
    }

    public void setFaceListener(MaskResultListener listener) {
        faceListener = listener;
    }

    public void setHandListener(HandListener listener) {
        renderer.setHandListener(listener);
    }

    /** The template's background replacement: the mask is drawn. */
    public void enableSegment() {
        renderer.setMaskEnabled(true);
    }

    public void disableSegment() {
        renderer.setMaskEnabled(false);
    }

    /** The camera was switched: the renderer checks the new facing on its next frame. */
    public void onSwitchCamera() {
        renderer.resetFaceFront();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /** A new preview: the renderer draws its frames again and no face is known. */
    public void reset() {
        beautyConfig = null;
        RecorderCore.setCameraExtraDrawListener(renderer, true);
    }
}
