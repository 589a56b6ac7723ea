/*
 * Applies per-frame camera effects inside the recorder's extra-draw hook. It runs face detection
 * and hand-gesture detection on a small bitmap copy of each frame, and blends a segmentation mask
 * into an off-screen texture. onDrawFrame is the single entry point: it sizes the textures on the
 * first frame, reads the frame into one shared bitmap on demand, and hands copies to background
 * jobs that report through FaceListener and HandListener. Busy flags allow at most one face job
 * and one hand job at a time, and one segmentation unless forceCpu is set. When a mask is blended
 * the call returns outputTexture; otherwise it returns the frame's own texture id.
 */
package camera.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.callback.ProcessCallback;

import com.alibaba.android.mnnkit.actor.HandGestureDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.gles.ExtTexture;
import com.vecore.gles.GLES20Canvas;
import com.vecore.gles.RawTexture;
import com.vecore.listener.ExtraDrawFrameListener;
import com.vecore.models.ExtraDrawFrame;
import com.vecore.models.ExtraDrawMaskFilterConfig;
import com.vecore.models.ExtraDrawElvoLor;
import com.vecore.recorder.api.RecorderCore;

import face.FaceEngine;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import model.BeautyConfig;

import app.vision.BaseSegmenter;

import app.segmentation.SelfieSegmenter;

public class CameraEffectRenderer implements ExtraDrawFrameListener {
    private HandListener handListener;
    private GLES20Canvas canvas;
    private RawTexture outputTexture;
    private ExtTexture sourceTexture;
    private Bitmap frameBitmap;
    private int width;
    private int height;
    private int scaledWidth;
    private int scaledHeight;
    private ExtraDrawElvoLor elvoLor;
    private RawTexture maskTexture;
    private HandGestureDetector handDetector;
    /**
     * Set by resetFaceFront; the mask is cleared on the first later frame whose camera facing
     * differs from lastFaceFront.
     */
    private boolean pendingFaceRefresh;
    private boolean lastFaceFront;
    /**
     * Number of segmentation results still to count down before one is accepted; after a camera
     * switch it is set to 2, so one result is dropped.
     */
    private int skipCount;
    /**
     * Starts at -1 so the first frame is never treated as a repeat of the previous timestamp.
     */
    private long lastTimestamp = -1L;
    private final ExtraDrawMaskFilterConfig maskConfig = new ExtraDrawMaskFilterConfig();
    private final BaseSegmenter processor = new SelfieSegmenter();
    private boolean enabled = false;
    private boolean directMode = false;
    private boolean forceCpu = false;
    /**
     * Set when a draw found no mask to blend, which forces a new, blocking segmentation on the
     * next frame.
     */
    private boolean maskFailed = false;
    /**
     * True while a segmentation is in flight; a second one is blocked unless forceCpu is set.
     */
    private boolean renderBusy = false;
    private boolean faceBusy = false;
    private boolean handEnabled = false;
    private boolean handBusy = false;
    private int frameCounter = 0;
    private final int cameraId;
    private FaceListener faceListener;
    private boolean useMask;

    /**
     * The hand detector is created asynchronously, so handDetector stays null until onSucceeded
     * runs, and onDrawFrame skips hand detection until then or after a failure.
     */
    public CameraEffectRenderer(Context context, int cameraId, FaceListener faceListener, boolean useMask) {
        this.cameraId = cameraId;
        this.faceListener = faceListener;
        this.useMask = useMask;
        FaceEngine.getInstance().init(context);
        processor.init();
        HandGestureDetector.HandCreateConfig config = new HandGestureDetector.HandCreateConfig();
        config.mode = HandGestureDetector.HandDetectMode.HAND_DETECT_MODE_VIDEO;
        HandGestureDetector.createInstanceAsync(context, config, new InstanceCreatedListener<HandGestureDetector>() {
            @Override
            public void onSucceeded(HandGestureDetector detector) {
                handDetector = detector;
            }

            @Override
            public void onFailed(int error, Error detail) {
                handDetector = null;
                Log.e("RecorderCore(CameraEPL)", "onFailed: create hand gesture detector failed: " + detail);
            }
        });
    }

    /**
     * Reads the frame's pixels into a new ARGB bitmap of the given size; every caller passes the
     * scaled detection size.
     */
    private Bitmap createFrameBitmap(ExtraDrawFrame frame, int bitmapWidth, int bitmapHeight) {
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        frame.asBitmap(bitmap);
        return bitmap;
    }

    /**
     * Sizes are computed only on the first frame, while scaledWidth is still zero. A frame rotated
     * by 90 or 270 degrees has its width and height swapped, so 1280x720 at 90 gives a 720x1280
     * view and a 144x256 detection size ((int)(256*720/1280) = 144). A view whose long side is
     * under 256 keeps its full size.
     */
    private void prepareTexture(ExtraDrawFrame frame) {
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            if ((frame.degress % 180) == 90) {
                setSize2(frame.height, frame.width);
            } else {
                setSize2(frame.width, frame.height);
            }
            int viewWidth = width;
            int viewHeight = height;
            // Detection works on a copy whose longer side is at most 256 pixels
            if (viewWidth > viewHeight) {
                scaledWidth = 256;
                scaledHeight = (int) (256 * viewHeight * 1f / viewWidth);
            } else {
                scaledHeight = 256;
                scaledWidth = (int) (256 * viewWidth * 1f / viewHeight);
            }
            if (viewWidth < scaledWidth) {
                scaledWidth = viewWidth;
                scaledHeight = viewHeight;
            }
        }
        // The canvas and output texture are built once, at the first frame's size.
        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(width, height);
            outputTexture = new RawTexture(width, height, false);
        }
        // The wrapper is rebuilt whenever the recorder hands over a different texture id. glFinish
        // waits for all queued GL commands to complete before the new wrapper is used.
        if (sourceTexture == null || sourceTexture.getId() != frame.textureId) {
            // 36197 = GL_TEXTURE_EXTERNAL_OES, 3553 = GL_TEXTURE_2D
            sourceTexture = new ExtTexture(canvas, frame.flags == 1 ? 36197 : 3553, frame.textureId);
            GLES20.glFinish();
            sourceTexture.setOpaque(false);
            sourceTexture.setFlipperVertically(false);
        }
    }

    /**
     * Target of MaskTask's listener. It stores the mask buffer and the texture copy the mask was
     * computed from, then clears maskFailed and renderBusy. It runs on the pool thread before the
     * waiting draw thread is notified.
     */
    private void setElvoLor(RawTexture texture, ByteBuffer buffer, int bufferWidth, int bufferHeight) {
        elvoLor = new ExtraDrawElvoLor(buffer, bufferWidth, bufferHeight);
        maskTexture = texture;
        maskFailed = false;
        renderBusy = false;
    }

    /**
     * Skipped while a face job is running, when the timestamp repeats, when face detection is off,
     * or when no listener is set.
     */
    private void detectFaces(boolean sameFrame, ExtraDrawFrame frame) {
        if (faceBusy || sameFrame || !enabled || faceListener == null) {
            return;
        }
        faceBusy = true;
        if (frameBitmap == null) {
            frameBitmap = createFrameBitmap(frame, scaledWidth, scaledHeight);
        }
        // The job gets its own copy because frameBitmap is recycled at the start of the next
        // frame; the job recycles the copy when it is done.
        Bitmap copy = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private ArrayList<BeautyConfig> results;

            @Override
            public void onBackground() {
                results = new ArrayList<>();
                // Retries detection up to 20 times on the same copy and stops after the first
                // attempt that yields a face with landmarks.
                for (int attempt = 0; results.size() <= 0 && attempt < 20; attempt++) {
                    FaceDetectionReport[] reports = FaceEngine.getInstance().detect(copy);
                    if (reports != null && reports.length > 0) {
                        for (FaceDetectionReport report : reports) {
                            PointF[] points = FaceEngine.getInstance().getLandmarks(report, copy.getWidth(), copy.getHeight());
                            if (points != null) {
                                // Face bounds are normalized to 0..1 of the bitmap, so a left edge
                                // at 72 in a 144-wide copy becomes 0.5.
                                RectF faceRect = new RectF(
                                        report.rect.left * 1f / copy.getWidth(),
                                        report.rect.top * 1f / copy.getHeight(),
                                        report.rect.right * 1f / copy.getWidth(),
                                        report.rect.bottom * 1f / copy.getHeight()
                                );
                                float aspect = copy.getWidth() * 1f / copy.getHeight();
                                results.add(new BeautyConfig(report.faceID, aspect, faceRect, points));
                            }
                        }
                    }
                }
                copy.recycle();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                faceBusy = false;
                // Only the first face is reported; null means no face was found within the
                // attempts.
                faceListener.onFaceResult(results.size() > 0 ? results.get(0) : null);
            }
        });
    }

    /**
     * Runs hand inference on a copy of the shared frame bitmap; onDrawFrame calls this only once
     * the detector exists.
     */
    private void detectHands(ExtraDrawFrame frame) {
        if (handBusy || handListener == null) {
            return;
        }
        handBusy = true;
        if (frameBitmap == null) {
            frameBitmap = createFrameBitmap(frame, scaledWidth, scaledHeight);
        }
        Bitmap copy = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            HandGestureDetectionReport handResult;

            @Override
            public void onBackground() {
                try {
                    HandGestureDetectionReport[] reports = handDetector.inference(copy, 0, 0, MNNFlipType.FLIP_NONE);
                    if (reports != null && reports.length >= 1) {
                        handResult = reports[0];
                        float width = copy.getWidth() * 1f;
                        float height = copy.getHeight() * 1f;
                        HandGestureDetectionReport report = handResult;
                        RectF rect = report.rect;
                        // The first report's rect is replaced in place by one scaled to 0..1 of
                        // the bitmap, matching the face bounds.
                        report.rect = new RectF(
                                rect.left / width,
                                rect.top / height,
                                rect.right / width,
                                rect.bottom / height
                        );
                    } else {
                        handResult = null;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    handResult = null;
                }
                copy.recycle();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                handBusy = false;
                if (handListener != null) {
                    handListener.onHandResult(handResult);
                }
            }
        });
    }

    /**
     * Returns true when a mask was blended into outputTexture. A new segmentation starts when the
     * frame is new, when the last draw had no mask, or when no mask exists yet. It starts only if
     * none is in flight, unless forceCpu is set.
     */
    private boolean renderMask(ExtraDrawFrame frame, boolean sameFrame) {
        if ((!sameFrame || maskFailed || elvoLor == null || maskTexture == null) && (forceCpu || !renderBusy)) {
            renderBusy = true;
            if (frameBitmap == null) {
                frameBitmap = createFrameBitmap(frame, scaledWidth, scaledHeight);
            }
            // The frame is first copied into a fresh 2D texture. That copy becomes maskTexture, so
            // the image and the mask blended later come from the same frame.
            RawTexture target = new RawTexture(width, height, false);
            canvas.beginRenderTarget(target);
            // Overwrites the frame's transform with identity before drawing the copy, so the copy
            // is drawn without the frame's transform.
            Matrix.setIdentityM(frame.transforms, 0);
            canvas.drawTexture(sourceTexture, frame.transforms, 0, 0, width, height);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            // The blocking path is taken when forceCpu is set, when directMode is set and no mask
            // exists yet, or after a draw that had no mask.
            boolean direct = directMode && elvoLor == null && maskTexture == null;
            if (forceCpu || direct || maskFailed) {
                CameraEffectRenderer renderer = this;
                MaskTask task = new MaskTask(processor, target, frameBitmap, (texture, buffer, bufferWidth, bufferHeight) -> renderer.setElvoLor(texture, buffer, bufferWidth, bufferHeight));
                // Block until the segmentation task has delivered its result
                synchronized (task.lock) {
                    // The lock is held before the task is submitted, so the task's notifyAll
                    // cannot run until wait has released the lock, and the wakeup is not lost.
                    ThreadPoolUtils.executeEx(task);
                    try {
                        task.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared here as well, since a failed segmentation leaves renderBusy unchanged.
                renderBusy = false;
            } else {
                // Non-blocking path: the draw continues at once with whatever mask is stored, and
                // the new mask appears on a later frame.
                processor.segment(frameBitmap, new ProcessCallback() {
                    @Override
                    public void onFail(String message) {
                        renderBusy = false;
                    }

                    @Override
                    public void onSuccess(ByteBuffer buffer, int bufferWidth, int bufferHeight) {
                        // With skipCount at 0 the result is taken (0 to -1, then reset to 0).
                        // After a camera switch it is 2, so the first result is dropped (2 to 1)
                        // and the second is taken (1 to 0).
                        if (--skipCount <= 0) {
                            elvoLor = new ExtraDrawElvoLor(buffer, bufferWidth, bufferHeight);
                            maskTexture = target;
                            skipCount = 0;
                        }
                        renderBusy = false;
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                    }
                }, 1);
            }
        }
        // Blends from the stored copy, not the live texture. The frame is pointed at maskTexture
        // and marked as a 2D texture (flags 0) before drawing into outputTexture.
        if (elvoLor != null && maskTexture != null) {
            canvas.beginRenderTarget(outputTexture);
            frame.textureId = maskTexture.getId();
            frame.flags = 0;
            frame.drawFrameWithMask(elvoLor, maskConfig);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            return true;
        }
        // No mask yet: the caller returns the unchanged frame, and the next frame takes the
        // blocking path.
        maskFailed = true;
        return false;
    }

    private void setSize2(int viewWidth, int viewHeight) {
        width = viewWidth;
        height = viewHeight;
    }

    @Override
    public synchronized long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object extra) {
        if (frame == null) {
            return 0L;
        } else if (!enabled && !useMask && !handEnabled) {
            return frame.textureId;
        } else {
            // After a camera switch, the stored mask texture is cleared to transparent, and
            // skipCount makes the next segmentation result, which may still come from the old
            // camera, be dropped.
            if (pendingFaceRefresh && RecorderCore.isFaceFront() != lastFaceFront) {
                lastFaceFront = RecorderCore.isFaceFront();
                pendingFaceRefresh = false;
                skipCount = 2;
                if (maskTexture != null) {
                    canvas.beginRenderTarget(maskTexture);
                    canvas.clearBuffer(new float[]{0f, 0f, 0f, 0f});
                    canvas.endRenderTarget();
                }
            }
            prepareTexture(frame);
            // The previous frame's bitmap is recycled and nulled, so the first detector or mask
            // step that needs it reads the current frame once and shares it.
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
            }
            frameBitmap = null;
            // A repeated timestamp means the same frame is being drawn again; face detection and a
            // new segmentation are skipped for it.
            boolean sameFrame = lastTimestamp == timestamp;
            if (handEnabled && handDetector != null) {
                detectHands(frame);
            }
            detectFaces(sameFrame, frame);
            if (useMask) {
                boolean rendered = renderMask(frame, sameFrame);
                // Updated before the possible early return, so the next call can detect a repeat.
                lastTimestamp = timestamp;
                if (rendered) {
                    return outputTexture.getId();
                }
            }
            lastTimestamp = timestamp;
            return frame.textureId;
        }
    }

    /**
     * Arms the facing check with the current facing; the mask is cleared only when a later frame
     * sees a different one.
     */
    public synchronized void resetFaceFront() {
        pendingFaceRefresh = true;
        lastFaceFront = RecorderCore.isFaceFront();
    }

    public void setHandEnabled(boolean enabled) {
        handEnabled = enabled;
    }

    public void setFaceEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHandListener(HandListener listener) {
        handListener = listener;
    }

    public void setMaskEnabled(boolean useMask) {
        this.useMask = useMask;
    }

    /**
     * Receives a mask buffer with its size, together with the texture copy it was computed from.
     */
    private interface MaskReadyListener {
        void onMaskReady(RawTexture texture, ByteBuffer buffer, int width, int height);
    }

    /**
     * Runs segmentation on the pool and notifies lock on every outcome, so a waiting draw thread
     * is released. On success the listener stores the mask before notifying. On failure elvoLor
     * and renderBusy are left unchanged.
     */
    private static class MaskTask implements Runnable {
        public final Object lock = new Object();
        private final BaseSegmenter processor;
        private final RawTexture texture;
        private final Bitmap bitmap;
        private final MaskReadyListener listener;

        public MaskTask(BaseSegmenter processor, RawTexture texture, Bitmap bitmap, MaskReadyListener listener) {
            this.processor = processor;
            this.texture = texture;
            this.bitmap = bitmap;
            this.listener = listener;
        }

        @Override
        public void run() {
            processor.segment(bitmap, new ProcessCallback() {
                @Override
                public void onFail(String message) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(ByteBuffer buffer, int bufferWidth, int bufferHeight) {
                    if (listener != null) {
                        listener.onMaskReady(texture, buffer, bufferWidth, bufferHeight);
                    }
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }, 1);
        }
    }
}
