/*
 * Per-frame draw listener that turns the camera preview into an output texture, optionally adding
 * face landmarks and a segmentation mask. On each onDrawFrame it lazily builds a GL canvas plus
 * output and mask textures, binds an external camera texture to the frame source, and returns the
 * id of the texture it drew, or 0 when it drew nothing. The same NV21 preview bytes feed three
 * consumers: an optional snapshot delivered on a pool thread, an asynchronous landmark request and
 * an asynchronous segmentation request. Each consumer is gated by a pending flag that blocks new
 * work until its callback, a pause or a flip clears it. A camera flip pauses drawing, drops the
 * input texture and resumes after 200 ms; if mirroring changed, the stored mask image is cleared
 * and the first segmentation result afterwards is dropped.
 */
package app.elvolor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.opengl.GLES11Ext;
import android.os.Handler;

import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.gles.ExtTexture;
import com.vecore.gles.GLES20Canvas;
import com.vecore.gles.RawTexture;
import com.vecore.listener.ExtraDrawFrameListener;
import com.vecore.models.ExtraDrawFrame;
import com.vecore.models.ExtraDrawMaskFilterConfig;
import com.vecore.models.ExtraDrawElvoLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.edit.callback.SegmentResultCallback;
import app.edit.callback.TransformListener;

import app.media.AppInitializer;

import app.segment.SelfieSegmenter;

import app.face.FaceAnalyzerImpl;

import app.camera.FrameSource;

public class ElvoLorRenderer implements ExtraDrawFrameListener {

    private final FrameSource source = new FrameSource();
    private FaceAnalyzerImpl landmarkDetector = new FaceAnalyzerImpl();
    private SelfieSegmenter maskGenerator = new SelfieSegmenter();

    private GLES20Canvas canvas;
    private ExtTexture inputTexture;
    private RawTexture outputTexture;
    private RawTexture maskTexture;
    /**
     * Set while a segmentation request is outstanding so renderMask starts no other. The request's
     * callbacks, releaseInput, flipCamera and paused frames clear it; release leaves it true so
     * nothing new starts.
     */
    private volatile boolean maskPending = false;
    /**
     * The same gate for landmark requests, cleared in detectLandmarks' callbacks and by the same
     * pause, flip and release-input paths.
     */
    private volatile boolean pointsPending = false;

    private final ExtraDrawMaskFilterConfig filterConfig = new ExtraDrawMaskFilterConfig();
    private BitmapCallback bitmapCallback;
    private final TransformListener pointsListener;
    private RawTexture maskSourceTexture;
    private ExtraDrawElvoLor elvoLor;

    private volatile boolean maskEnabled = false;
    private volatile boolean landmarksEnabled = false;
    private volatile boolean paused = false;

    /**
     * mirrored holds the source's mirror state as recorded by flipCamera and resumeMirror.
     * onDrawFrame compares it with wasMirrored, which is set by setMirrored and by the reset step,
     * to tell that a flip changed mirroring.
     */
    private boolean mirrored;
    private boolean pendingReset;
    private boolean wasMirrored;
    /**
     * Counts segmentation results still to drop after a flip. Set to 2, the first result only
     * decrements it to 1 and is recycled, and the second reaches 0 and is adopted. In steady state
     * it goes from 0 to -1 and is put back to 0.
     */
    private int pendingFrames;

    private boolean bitmapCaptureEnabled = false;
    /**
     * Blocks a new snapshot until deliverBitmap finishes on the pool thread, or until conversion
     * fails.
     */
    private boolean captureInProgress = false;

    /**
     * The long side is scaled to 256 with the aspect ratio kept, computed once in initCanvas.
     */
    private int scaledWidth;
    private int scaledHeight;

    /**
     * Both analyzers are initialized here, before any frame arrives; pointsListener receives
     * landmark results after mirroring has been applied to them.
     */
    public ElvoLorRenderer(TransformListener pointsListener) {
        this.pointsListener = pointsListener;
        landmarkDetector.init();
        maskGenerator.init();
    }

    /**
     * Runs the mask generation; returns the masked texture, or 0 when no mask is ready
     */
    private int renderMask(ExtraDrawFrame frame) {
        // With no canvas, either before the first frame or after release, nothing can be drawn.
        if (canvas == null) {
            return 0;
        }
        // A new segmentation starts only when none is outstanding and the source has preview
        // bytes. The current camera image is first copied into a fresh texture so it can later be
        // paired with the mask computed from those bytes.
        if (!maskPending && source.getData() != null) {
            maskPending = true;
            RawTexture maskSource = new RawTexture(frame.width, frame.height, false);
            maskSource.setFlippedVertically(true);
            GLES20Canvas.rotateTextureMatrix(frame.transforms, getRotation());
            canvas.beginRenderTarget(maskSource);
            // Mirroring is switched off for the copy and restored afterwards, so the stored image
            // is unmirrored and mirroring is reapplied when compositing.
            boolean flippedHorizontally = inputTexture.isFlippedHorizontally();
            inputTexture.setFlipperHorizontally(false);
            canvas.drawTexture(inputTexture, frame.transforms, 0, 0, frame.width, frame.height);
            inputTexture.setFlipperHorizontally(flippedHorizontally);
            canvas.endRenderTarget();
            // Segmentation gets the draw rotation turned by 180 degrees: 270 when mirrored
            // (90+180) and 90 otherwise ((270+180) mod 360).
            maskGenerator.processBytes(source.getData(), source.getFrameSize().width, source.getFrameSize().height, (getRotation() + 180) % 360, new SegmentResultCallback() {
                @Override
                public void onFail(String error) {
                    // Each path that does not adopt the copy recycles it and clears the gate, so
                    // the next frame can issue a new request.
                    maskSource.recycle();
                    maskPending = false;
                }

                @Override
                public void onSuccess(ByteBuffer buffer, int width, int height) {
                    // Adopts the mask and its image together and recycles the previous image,
                    // unless a post-flip result is still being dropped.
                    if (--pendingFrames <= 0) {
                        elvoLor = new ExtraDrawElvoLor(buffer, width, height);
                        if (maskSourceTexture != null) {
                            maskSourceTexture.recycle();
                        }
                        maskSourceTexture = maskSource;
                        pendingFrames = 0;
                    } else {
                        maskSource.recycle();
                    }
                    maskPending = false;
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    maskSource.recycle();
                    maskPending = false;
                }
            }, 1);
        }
        // Compositing needs both a mask and its image, so until the first result is adopted the
        // method returns 0. The image is already rotated, so the matrix is reset to 0 degrees.
        if (elvoLor != null && maskSourceTexture != null) {
            GLES20Canvas.rotateTextureMatrix(frame.transforms, 0);
            canvas.beginRenderTarget(maskTexture);
            // The frame is pointed at the stored image rather than the live camera texture, so the
            // mask lines up with the image it was computed from.
            frame.textureId = maskSourceTexture.getId();
            frame.flags = 0;
            frame.drawFrameWithMask(elvoLor, filterConfig);
            canvas.endRenderTarget();
            // The masked result is copied into outputTexture with the source's mirror state
            // applied, which undoes the unmirrored copy.
            maskTexture.setFlipperHorizontally(source.isMirrored());
            canvas.beginRenderTarget(outputTexture);
            canvas.drawTexture(maskTexture, frame.transforms, 0, 0, frame.width, frame.height);
            canvas.endRenderTarget();
            return outputTexture.getId();
        }
        return 0;
    }

    /**
     * Sends the current preview bytes for landmark detection unless a request is outstanding;
     * results reach pointsListener from the detector's callback.
     */
    private void detectLandmarks() {
        if (!pointsPending) {
            pointsPending = true;
            landmarkDetector.processBytes(source.getData(), source.getFrameSize().width, source.getFrameSize().height, (getRotation() + 180) % 360, new TransformListener() {
                @Override
                public void onTransformed(PointF[] facePoints, PointF[] rectPoints, float scoreVal) {
                    // When mirrored, every non-null x becomes 1 - x, which mirrors coordinates on
                    // a 0..1 scale: for example, 0.2 becomes 0.8. Points are changed in place
                    // before they are forwarded.
                    if (source.isMirrored()) {
                        if (facePoints != null) {
                            for (PointF pointF : facePoints) {
                                if (pointF != null)
                                    pointF.x = 1f - pointF.x;
                            }
                        }
                        if (rectPoints != null) {
                            for (PointF pointF : rectPoints) {
                                if (pointF != null)
                                    pointF.x = 1f - pointF.x;
                            }
                        }
                    }
                    pointsListener.onTransformed(facePoints, rectPoints, scoreVal);
                    pointsPending = false;
                }

                @Override
                public void onFail(String error) {
                    pointsListener.onFail(error);
                    pointsPending = false;
                }
            });
        }
    }

    /**
     * Builds one matrix and applies it with filtering in createBitmap. When mirrored, the bitmap
     * is rotated about its center (skipped at 0 degrees), then x is negated and shifted right by
     * the width so the content lands back at non-negative x. Otherwise it is only rotated.
     */
    private Bitmap rotateBitmap(Bitmap original, int degrees) {
        Matrix bitmapMatrix = new Matrix();
        if (source.isMirrored()) {
            if (degrees != 0) {
                bitmapMatrix.postRotate(degrees, original.getWidth() / 2.f, original.getHeight() / 2.f);
            }
            bitmapMatrix.postScale(-1.f, 1.f);
            bitmapMatrix.postTranslate(original.getWidth(), 0);
        } else {
            bitmapMatrix.postRotate(degrees, original.getWidth() / 2.f, original.getHeight() / 2.f);
        }
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), bitmapMatrix, true);
    }

    /**
     * Rotation applied when drawing the camera texture; detection, segmentation and snapshots use
     * this value plus 180.
     */
    private int getRotation() {
        return this.source.isMirrored() ? 90 : 270;
    }

    /**
     * Creates the canvas and the two full-size textures only while canvas is null, so they are
     * sized from the first frame after construction or release.
     */
    private void initCanvas(ExtraDrawFrame frame) {
        int width = frame.width;
        int height = frame.height;
        if (canvas == null) {
            // For example, 1280x720 gives scaledWidth 256 and scaledHeight 256*720/1280 = 144,
            // while 720x1280 gives 144x256.
            if (width > height) {
                scaledWidth = 256;
                scaledHeight = (int) (scaledWidth * height * 1f / width);
            } else {
                scaledHeight = 256;
                scaledWidth = (int) (scaledHeight * width * 1f / height);
            }
            canvas = new GLES20Canvas();
            canvas.setSize(width, height);
            outputTexture = new RawTexture(width, height, false);
            maskTexture = new RawTexture(width, height, false);
        }
    }

    /**
     * Runs on a pool thread. It rotates by the same angle used for processing, hands the result to
     * the callback, recycles the source bitmap only when a rotated copy replaced it, and then
     * allows the next snapshot.
     */
    private void deliverBitmap(Bitmap nv21) {
        Bitmap bitmap = nv21;
        int rotation = (getRotation() + 180) % 360;
        if (rotation != 0) {
            bitmap = rotateBitmap(nv21, rotation);
        }
        bitmapCallback.onBitmap(bitmap);
        if (bitmap != nv21) {
            nv21.recycle();
        }
        captureInProgress = false;
    }

    /**
     * Posted 200 ms after a flip; it records the new mirror state and unpauses, so the next frame
     * can compare that state with wasMirrored.
     */
    private void resumeMirror() {
        mirrored = source.isMirrored();
        paused = false;
    }

    public void setBitmapCallback(BitmapCallback bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    public void setBitmapCaptureEnabled(boolean enabled) {
        this.bitmapCaptureEnabled = enabled;
    }

    /**
     * Pauses drawing, drops the input texture so a later frame recreates it, and flips the source,
     * recording the old mirror state in both mirrored and wasMirrored. It calls new Handler(), so
     * it must run on a thread with a Looper. Returns mirrored as it stood before the flip, or the
     * last recorded value when there is no input texture.
     */
    public synchronized boolean flipCamera() {
        if (inputTexture != null) {
            mirrored = source.isMirrored();
            paused = true;
            pendingReset = true;
            inputTexture.recycle();
            inputTexture = null;
            setMirrored(source.isMirrored());
            source.flip();
            pointsPending = false;
            maskPending = false;
            new Handler().postDelayed(this::resumeMirror, 200L);
        }
        return mirrored;
    }

    /**
     * Read by drawFrameWithMask on the next composited frame, as is sigmaSpace.
     */
    public void setLightWrapping(float value) {
        filterConfig.lightWrapping = value;
    }

    public void setSigmaSpace(float value) {
        filterConfig.sigmaSpace = value;
    }

    /**
     * Only unpauses. Because the input texture is null after pause, the next frame rebuilds it and
     * reconfigures the source.
     */
    public void resume() {
        paused = false;
    }

    /**
     * Pauses drawing and frees the input texture, then stops the source.
     */
    public void pause() {
        releaseInput();
        source.stop();
    }

    /**
     * Returns 0 when paused, when the input texture cannot be created, or when masking is on and
     * no mask is ready. Steps run in this order: flip reset, canvas setup, input setup, snapshot,
     * source refresh, landmarks, then either the mask or the plain draw. Recycled GL resources are
     * freed in a finally block once drawing starts.
     */
    @Override
    public synchronized long onDrawFrame(ExtraDrawFrame frame, long position, Object tag) {
        // Pending gates are cleared while paused, so requests can restart once drawing resumes.
        if (paused) {
            maskPending = false;
            pointsPending = false;
            return 0;
        }
        // After a flip that changed mirroring, the stored mask image is cleared to transparent and
        // the first segmentation result that follows is dropped.
        if (pendingReset && mirrored != wasMirrored) {
            wasMirrored = mirrored;
            pendingReset = false;
            pendingFrames = 2;
            if (maskSourceTexture != null) {
                canvas.beginRenderTarget(maskSourceTexture);
                canvas.clearBuffer(new float[] {0, 0, 0, 0});
                canvas.endRenderTarget();
            }
        }
        initCanvas(frame);
        if (inputTexture == null) {
            try {
                // The external texture is bound to the source, which is configured with the
                // negated key_live_camera preference (default false). On any exception the texture
                // is discarded and 0 is returned, so creation is retried on the next frame.
                inputTexture = new ExtTexture(canvas, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                inputTexture.setOpaque(false);
                inputTexture.setFlipperVertically(false);
                inputTexture.setFlipperHorizontally(source.isMirrored());
                source.configure(!AppInitializer.getPreferences().getBoolean("key_live_camera", false), frame.width, frame.height);
                source.setTextureId(inputTexture.getId());
            } catch (Exception exception) {
                if (inputTexture != null) {
                    inputTexture.recycle();
                }
                inputTexture = null;
            }
        }
        if (inputTexture == null) {
            return 0;
        }
        // The NV21 bytes are converted to a bitmap on this thread while rotation and delivery run
        // on the pool; a failed conversion releases the gate at once.
        if (bitmapCaptureEnabled && bitmapCallback != null && !captureInProgress && source.getData() != null) {
            captureInProgress = true;
            Bitmap snapshot = nv21ToBitmap(source.getData(), source.getFrameSize().width, source.getFrameSize().height);
            if (snapshot != null) {
                ThreadPoolUtils.executeEx(() -> deliverBitmap(snapshot));
            } else {
                captureInProgress = false;
            }
        }
        source.refresh();
        try {
            if (landmarksEnabled) {
                detectLandmarks();
            }
            if (maskEnabled) {
                return renderMask(frame);
            }
            // Without a mask, the camera texture is drawn rotated straight into outputTexture.
            GLES20Canvas.rotateTextureMatrix(frame.transforms, getRotation());
            canvas.beginRenderTarget(outputTexture);
            canvas.drawTexture(inputTexture, frame.transforms, 0, 0, frame.width, frame.height);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            return outputTexture.getId();
        } finally {
            canvas.deleteRecycledResources();
        }
    }

    public void setLandmarksEnabled(boolean enabled) {
        this.landmarksEnabled = enabled;
    }

    /**
     * Like pause but without stopping the source, and drawing resumes immediately; the input
     * texture is rebuilt on the next frame.
     */
    public void reset() {
        releaseInput();
        paused = false;
    }

    public void setMaskEnabled(boolean enabled) {
        this.maskEnabled = enabled;
    }

    public void stopCapture() {
        source.stop();
    }

    /**
     * Records the expected mirror state and arms the reset check in onDrawFrame.
     */
    public synchronized void setMirrored(boolean enabled) {
        pendingReset = true;
        wasMirrored = enabled;
    }

    /**
     * Pauses drawing, frees the camera texture and reopens both request gates; once unpaused,
     * onDrawFrame recreates the texture.
     */
    public synchronized void releaseInput() {
        paused = true;
        if (inputTexture != null) {
            inputTexture.recycle();
            inputTexture = null;
        }
        pointsPending = false;
        maskPending = false;
    }

    /**
     * Disables both features and leaves both gates set so no new requests start. It then releases
     * the analyzers and frees the output, mask and input textures and the canvas.
     */
    public synchronized void release() {
        source.release();
        maskEnabled = false;
        landmarksEnabled = false;
        maskPending = true;
        pointsPending = true;
        landmarkDetector.release();
        maskGenerator.release();
        landmarkDetector = null;
        maskGenerator = null;
        if (outputTexture != null) {
            outputTexture.recycle();
            outputTexture = null;
        }
        if (maskTexture != null) {
            maskTexture.recycle();
            maskTexture = null;
        }
        if (inputTexture != null) {
            inputTexture.recycle();
            inputTexture = null;
        }
        canvas = null;
    }

    /**
     * Converts NV21 through a JPEG round trip at quality 80, so the result is lossy. Returns null
     * on an I/O error or when decoding yields nothing.
     */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        Bitmap bitmap = null;
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }
}
