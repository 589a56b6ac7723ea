// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// The camera recorder. The stand-in has no camera: it keeps the settings, tells prepared, and a recording or a
// picture ends in onRecordFailed / onScreenShot with ERROR_NO_CAMERA, writing no file. Prepared reports 1, the
// code the recorder screen takes as ready; ERROR_NO_CAMERA is -16, the engine error the screen shows by its code.
package com.vecore.recorder.api;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.vecore.Music;
import com.vecore.listener.ExtraDrawFrameListener;
import com.vecore.models.AEFragmentInfo;
import com.vecore.models.BlendEffectObject;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

public class RecorderCore {
    public static final int RESULT_SUCCESS = 1;
    public static final int ERROR_NO_CAMERA = -16;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static RecorderConfig config = new RecorderConfig();
    private static IRecorderCallBack callBack;
    private static ViewGroup previewParent;
    private static boolean prepared;
    private static boolean faceFront = true;
    private static boolean flashMode;
    private static boolean beautyEnabled;
    private static VisualFilterConfig.SkinBeauty skinBeauty;
    private static float filterValue;
    private static VisualFilterConfig filter;
    private static int orientation;
    private static boolean mute;
    private static int micFactor = 100;
    private static int recordTime;
    private static final List<Music> musics = new ArrayList<>();
    private static final List<Object> particles = new ArrayList<>();
    private static final List<BlendEffectObject> blendEffects = new ArrayList<>();
    private static MediaObject backgroundMedia;
    private static AEFragmentInfo aeFragment;
    private static ExtraDrawFrameListener cameraExtraDrawListener;
    private static IRecorderTextureCallBackEx textureCallBack;
    private static Object previewCallBack;
    private static Object toneList;
    private static Object zoomHandler;
    private static final List<String> supportedWhiteBalance = new ArrayList<>();

    private RecorderCore() {
    }

    public static void setRecorderConfig(RecorderConfig recorderConfig) {
        config = recorderConfig;
        faceFront = recorderConfig.isEnableFront();
        beautyEnabled = recorderConfig.isEnableBeautify();
    }

    public static void prepare(ViewGroup parent, IRecorderCallBack cb) {
        prepare(parent, true, cb);
    }

    public static void prepare(ViewGroup parent, boolean enableFront, IRecorderCallBack cb) {
        previewParent = parent;
        callBack = cb;
        prepared = true;
        MAIN.post(() -> {
            if (callBack == cb && cb != null) {
                cb.onPrepared(RESULT_SUCCESS, null);
            }
        });
    }

    public static void resetPrepared() {
        prepared = false;
    }

    /**
     * Always false in this stub, because startRecord never begins a recording; the engine's camera
     * recorder reports true while a recording runs.
     */
    public static boolean isRecording() {
        return false;
    }

    /** No camera: the recording fails at once and no file is written. */
    public static void startRecord(String path, Object extra, double speed) {
        IRecorderCallBack cb = callBack;
        MAIN.post(() -> {
            if (cb != null) {
                cb.onRecordFailed(ERROR_NO_CAMERA, "no camera");
            }
        });
    }

    /**
     * Empty in this stub: there is no recording to end, so no onRecordEnd follows.
     */
    public static void stopRecord() {
    }

    public static void shotPicture(boolean withFilter, String path, int width, int height, int quality) {
        IRecorderCallBack cb = callBack;
        MAIN.post(() -> {
            if (cb instanceof IRecorderCallBackShot) {
                ((IRecorderCallBackShot) cb).onScreenShot(ERROR_NO_CAMERA, null);
            }
        });
    }

    public static boolean isFaceFront() { return faceFront; }
    public static void switchCamera() { faceFront = !faceFront; }
    public static boolean getFlashMode() { return flashMode; }
    public static void setFlashMode(boolean on) { flashMode = on; }
    /**
     * Ignores the point and the callback in this stub, which has no camera to focus.
     */
    public static void cameraFocus(int x, int y, Object callback) { }
    public static void setOrientation(int degrees) { orientation = degrees; }
    public static void enableBeauty(boolean enable) { beautyEnabled = enable; }
    public static void enableBeauty(VisualFilterConfig.SkinBeauty beauty) {
        skinBeauty = beauty;
        beautyEnabled = beauty != null;
    }
    public static boolean isBeautyEnabled() { return beautyEnabled; }
    public static void setFilterValue(float value) { filterValue = value; }
    public static void setFilter(VisualFilterConfig config) { filter = config; }
    public static void setWhiteBalance(String whiteBalance) { config.setWhiteBalance(whiteBalance); }
    public static void setMute(boolean on) { mute = on; }
    public static void setMicFactor(int factor) { micFactor = factor; }
    public static void setRecordTime(int ms) { recordTime = ms; }
    public static void addMusic(Music music) { musics.add(music); }
    public static void clearMusic() { musics.clear(); }
    public static void addPartilce(Object particle) { particles.add(particle); }
    public static void clearParticleEffects() { particles.clear(); }
    public static void addBlendEffect(BlendEffectObject object) { blendEffects.add(object); }
    public static void addBackgroundMediaObject(MediaObject media) { backgroundMedia = media; }
    public static void addAEFragment(AEFragmentInfo info) { aeFragment = info; }
    public static void setToneList(Object tones) { toneList = tones; }
    public static void setCameraZoomHandler(Object handler) { zoomHandler = handler; }
    public static void setCameraExtraDrawListener(ExtraDrawFrameListener listener, boolean forPreview) {
        cameraExtraDrawListener = listener;
    }
    public static void setTextureCallBack(IRecorderTextureCallBackEx cb) { setTextureCallBack(cb, false); }
    public static void setTextureCallBack(IRecorderTextureCallBackEx cb, boolean ex) { textureCallBack = cb; }
    public static void setPreviewCallBack(Object cb) { previewCallBack = cb; }

    /** The camera as a media: none without a camera. */
    public static MediaObject getCameraMedia() {
        return null;
    }

    public static String getWhiteBalance() { return config.getWhiteBalance(); }

    /** The white balance modes the camera reports: none without a camera. */
    public static List<String> getSupportedWhiteBalance() { return new ArrayList<>(supportedWhiteBalance); }

    /** Drops what was added for the recording (and the template effects, when told). */
    public static void clearAllResource(boolean withTemplate) {
        musics.clear();
        particles.clear();
        blendEffects.clear();
        backgroundMedia = null;
        if (withTemplate) {
            aeFragment = null;
        }
    }

    public static void onDestory() {
        clearAllResource(true);
        callBack = null;
        previewParent = null;
        prepared = false;
    }
}
