/*
 * Runs face detection on still frames of a preview built from a list of scenes and reports the
 * faces found to a callback. prepare builds a VirtualVideo from the given scenes and stores the
 * output size. startCapture takes a snapshot at a given time on a pool thread. detectAndSaveFaces
 * then crops each detected face, registers it with the TimelineController, writes it to a file and
 * builds a FaceItem with a normalized box. Both pool tasks read fields that prepare sets, and
 * release clears the video and controller so later snapshots return at once.
 */
package app.edit.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;

import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.BitmapUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.face.FaceDetector;
import com.vecore.models.Scene;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;
import app.media.TimeUtils;

/**
 * 用于多片段 切换场景后的人脸识别 结果返回类
 */

public class FaceExtractor {
    private Context context;
    private FaceDetector faceDetector;
    private TimelineController recognizer;
    private VirtualVideo virtualVideo;
    private FaceExtractCallback callback;
    private int width, height;
    /**
     * Output width divided by height, set in prepare; used to size face boxes so they come out
     * square in output pixels.
     */
    private float scale;
    /**
     * Held by getInstance; the constructor is public as well, so other instances with their own
     * detector can also be made.
     */
    private static volatile FaceExtractor instance;

    public static FaceExtractor getInstance() {
        if (instance == null) {
            synchronized (FaceExtractor.class) {
                if (instance == null) {
                    instance = new FaceExtractor();
                }
            }
        }
        return instance;
    }

    public FaceExtractor() {
        faceDetector = new FaceDetector();
    }

    /**
     * bitmap 转byte[]
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        // ARGB_8888 pixels take four bytes each, so a 4x2 bitmap yields a 32-byte array in the
        // bitmap's own pixel order.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private void captureSnapshot(float timestamp) {
        // Read once into a local, so a release() on another thread after the null check cannot
        // turn this reference null.
        VirtualVideo video = virtualVideo;
        if (video == null) {
            return;
        }
        // The snapshot is drawn at the output size given to prepare.
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (video.getSnapshot(context, timestamp, src, true)) {
            detectAndSaveFaces(timestamp, src);
        } else {
            // When no snapshot could be taken the video is reset and detection is not started, so
            // the callback hears nothing for this time.
            video.reset();
        }

    }

    /**
     * 检测 人脸
     */
    private void detectAndSaveFaces(float timestamp, Bitmap currsMutBitmap) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            FaceResult faceResult = new FaceResult(TimeUtils.snapshotTime(timestamp));
            ArrayList<String> keys = new ArrayList<>();
            // These fields are set when the task object is created, so a release() after
            // scheduling does not clear the video or controller that this task uses.
            VirtualVideo video = virtualVideo;
            TimelineController timeline = recognizer;
            @Override
            public void onBackground() {
                byte[] currsbg = bitmapToBytes(currsMutBitmap);
                // The result holds a face count in datas[0], followed by four ints per face.
                int[] datas = faceDetector.faceDetect(currsbg, currsMutBitmap.getWidth(), currsMutBitmap.getHeight(), 4);
                if (null != datas && datas.length > 0) {
                    //多人脸识别
                    for (int j = 0; j < datas[0]; j++) {
                        // Face j's left, top, right and bottom sit at indices 4j+1 to 4j+4; for
                        // datas = {2, 10,20,60,80, ...} the first face is the rect
                        // (10,20)-(60,80).
                        RectF rectf = new RectF(datas[j * 4 + 1], datas[j * 4 + 2], datas[j * 4 + 3], datas[j * 4 + 4]);//当前结果人脸rect
                        Bitmap face = Bitmap.createBitmap(currsMutBitmap, (int) rectf.left, (int) rectf.top, (int) rectf.width(), (int) rectf.height());
                        if (null != timeline) {
                            // Faces are saved and added only when a controller exists; the key
                            // returned by register names both the list entry and the saved file.
                            String faceKey = timeline.register(TimeUtils.getKeyPrefix() + "_" + j, face);

                            //添加进
                            keys.add(faceKey);
                            //保存的路径
                            String saveFileName = PathUtils2.getFacePath(faceKey);
                            // A failed save is only logged; the item is still added with this
                            // path.
                            try {
                                BitmapUtils.saveBitmapToFile(face, true, 100, saveFileName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Scales the pixel rect into 0..1 of the snapshot, so a face at x 480
                            // in a 1920-wide frame starts at 0.25.
                            RectF coverRect = new RectF(rectf.left * 1.0f / currsMutBitmap.getWidth(), rectf.top * 1.0f / currsMutBitmap.getHeight(), rectf.right * 1.0f / currsMutBitmap.getWidth(), rectf.bottom * 1.0f / currsMutBitmap.getHeight());
                            float cx = coverRect.centerX();
                            float cy = coverRect.centerY();
                            float oh = coverRect.height() / 2.0f;
                            float ow = coverRect.width() / 2.0f;
                            // Both branches give a square in output pixels. With scale 1920/1080 ≈
                            // 1.78 and a tall face of normalized height 0.2, oh = 0.1 and ow ≈
                            // 0.056, so the box is 0.112×1920 ≈ 216 by 0.2×1080 = 216 pixels; a
                            // wider face gets a side of height×1920 instead. Nothing is clamped,
                            // so boxes near an edge can reach past 0 or 1.
                            if (rectf.width() > rectf.height()) {
                                ow = coverRect.height() / 2.0f;
                                oh = coverRect.height() * scale / 2.0f;
                            } else {
                                ow = coverRect.height() / scale / 2.0f;
                            }
                            RectF rect = new RectF(cx - ow, cy - oh, cx + ow, cy + oh);
                            FaceResult.FaceItem item = new FaceResult.FaceItem(faceKey, rect, saveFileName);
                            faceResult.addItem(item);

                        }
                        // The crop is recycled after saving, whether or not it was registered.
                        face.recycle();
                    }
                } else if (video != null) {
                    // With no face found the video is reset, and onEnd still hands over the empty
                    // key list and result.
                    video.reset();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // callback is read when onEnd runs, so it is whichever one the latest prepare
                // stored.
                callback.onFacesReady(keys,faceResult);
            }
        });
    }

    /**
     * Must run before startCapture or recognize. Each scene of list is copied, its first media's
     * show angle is set to 0, and the copy is added to the video. Calling it again without release
     * adds these scenes to the same video after the earlier ones.
     */
    public void prepare(Context context, float previewAspect, int outputWidth, int outputHeight, Scene scene, List<Scene> list, FaceExtractCallback callback) {
        this.context = context;
        // The flag is true on API level 26 (Build.VERSION_CODES.O) and later.
        faceDetector.prepare(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        this.callback = callback;
        if(virtualVideo ==null){
            virtualVideo = new VirtualVideo();
        }
        if (recognizer == null) {
            recognizer = new TimelineController(context);
        }
        virtualVideo.setPreviewAspectRatio(previewAspect);
        for (int i = 0; i < list.size(); i++) {
            Scene scene1 = list.get(i).copy();
            scene1.getAllMedia().get(0).setShowAngle(0);
            virtualVideo.addScene(scene1);
        }

        this.width = outputWidth;
        this.height = outputHeight;
        // For 1920x1080 output this is about 1.78; outputHeight must be non-zero.
        this.scale = width * 1.0f / height;

    }

    /**
     * Delegates to the controller, which exists only between prepare and release.
     */
    public String recognize(Bitmap bitmap) {
        return recognizer.recognize(bitmap);
    }

    /**
     * Later snapshot tasks find no video and return. The detector and callback are kept, and the
     * next prepare builds a new video and controller.
     */
    public void release() {
        recognizer = null;
        virtualVideo = null;
    }

    /**
     * Each capture collects its keys in a list of its own.
     */
    public void startCapture(float frameTime) {
        // Returns at once; the snapshot runs as one pool task, which schedules detection as a
        // second task.
        ThreadPoolUtils.executeEx(() -> captureSnapshot(frameTime));

    }

    /**
     * Receives the keys registered for one snapshot together with the FaceResult whose items carry
     * those keys; both are empty when no controller existed or no face was found.
     */
    public interface FaceExtractCallback {
        void onFacesReady(ArrayList<String> faceKeys,FaceResult result);
    }
}
