/*
 * Processes each frame that the rendering library draws for one media object, returning the
 * texture id the library should show in its place. onDrawFrame calls processFrame, which sets up
 * an offscreen canvas and textures on first use and copies the frame into a small bitmap. That
 * bitmap feeds face detection, which rebuilds the media object's filter list in a callback, and
 * segmentation, whose mask is drawn over a full-size copy of the frame. The flags busy,
 * maskPending and faceAdjustPending carry state between frames and the result callbacks. release
 * frees the GL textures and the bitmap and sets faceAdjustPending, so no new face detection starts
 * afterwards.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.VideoOb;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.gles.BitmapTexture;
import com.vecore.gles.ExtTexture;
import com.vecore.gles.GLES20Canvas;
import com.vecore.gles.RawTexture;
import com.vecore.listener.ExtraDrawFrameListener;
import com.vecore.models.ExtraDrawFrame;
import com.vecore.models.ExtraDrawMaskFilterConfig;
import com.vecore.models.ExtraDrawElvoLor;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.VisualFilterConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.BitmapCallback;
import app.edit.callback.TransformListener;
import app.edit.preview.FaceStickerHandler;
import app.segment.SelfieSegmenter;

public class BeautyFrameProcessor implements ExtraDrawFrameListener {
    /**
     * Timestamp of the previous frame, or -1 before the first. A frame that arrives with the same
     * timestamp is treated as a repeat, so face detection is not run again for it.
     */
    private long lastTimestamp = -1;
    private final MediaObject mediaObject;
    private final int mediaId;
    private int frameWidth, frameHeight;
    private int scaledWidth, scaledHeight;
    private GLES20Canvas canvas;
    private RawTexture outputTexture;
    private ExtTexture inputTexture;
    private VideoOb videoObject;
    /**
     * True only with the single-argument constructor; each frame is then passed to the face
     * sticker handler before it is processed.
     */
    private final boolean ownsFrames;
    /**
     * A still image, meaning not a motion image. Its mask is computed once and then reused for
     * every frame.
     */
    private final boolean isImageMedia;

    private final ExtraDrawMaskFilterConfig maskConfig = new ExtraDrawMaskFilterConfig();

    private ExtraDrawElvoLor elvoLor;
    /**
     * Full-size copy of the frame that the current mask was computed from. The mask is drawn over
     * this copy, not over the live input texture.
     */
    private RawTexture maskSourceTexture;
    /**
     * Source textures replaced by asynchronous segmentation results wait here. They are recycled
     * at the next segment-1 render or in release; every access locks the list.
     */
    private final List<RawTexture> unusedSources = new ArrayList<>();

    private final FaceDetector2 faceDetector = new face.FaceAnalyzerImpl();
    private final Segmenter2 segmenter = new SelfieSegmenter();
    private Bitmap frameBitmap;
    private boolean maskPending = false;
    /**
     * Set while a segmentation pass is running and cleared by its callbacks. renderSegment reads
     * it to decide whether a repeated frame needs a new pass.
     */
    private boolean busy = false;
    /**
     * Set while a face detection request is running, so that requests never overlap. Both
     * callbacks clear it.
     */
    private boolean faceAdjustPending = false;
    private boolean faceAdjustBlocked = false;
    /**
     * Set through setSegmentBlocked. In renderSegment a true value forces a new segmentation pass
     * on every frame.
     */
    private boolean segmentBlocked = false;

    public BeautyFrameProcessor(MediaObject mediaObject, int mediaId) {
        this.mediaObject = mediaObject;
        this.mediaId = mediaId;
        ownsFrames = false;
        isImageMedia = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage();
        faceDetector.init();
        segmenter.init();
    }

    public BeautyFrameProcessor(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        mediaId = mediaObject.getId();
        ownsFrames = true;
        isImageMedia = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage();
        faceDetector.init();
        segmenter.init();
    }

    /**
     * On the first call this fixes the frame size, swapping width and height when the rotation is
     * 90 or 270. It then derives a bitmap size whose longer side is 256. For example, 1920x1080
     * rotated 90 becomes 1080x1920, so the scaled height is 256 and the width is
     * (int)(256*1080/1920)=144. A frame that is already smaller is kept as it is: 200x100 first
     * gives 256x128, and because 200<256 it reverts to 200x100.
     */
    private void prepareFrame(ExtraDrawFrame frame) {
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            if (frame.degress % 180 == 90) {
                setFrameSize(frame.height, frame.width);
            } else {
                setFrameSize(frame.width, frame.height);
            }
            int w = frameWidth, h = frameHeight;
            int maxSize = 256;
            if (w > h) {
                scaledWidth = maxSize;
                scaledHeight = (int)(maxSize * h * 1.0f / w);
            } else {
                scaledHeight = maxSize;
                scaledWidth = (int)(maxSize * w * 1.0f / h);
            }
            if (w < scaledWidth) {
                scaledWidth = w;
                scaledHeight = h;
            }
        }

        // The canvas and the output texture are built once at frame size. release nulls the
        // canvas, so the next frame builds them again.
        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(frameWidth, frameHeight);
            outputTexture = new RawTexture(frameWidth, frameHeight, false);
        }

        // The input texture is wrapped again whenever the frame's texture id changes. Flags value
        // 1 selects the external OES target; any other value selects a 2D texture.
        if (inputTexture == null || inputTexture.getId() != frame.textureId) {
            inputTexture = new ExtTexture(canvas,
                    (frame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D), frame.textureId);
            inputTexture.setOpaque(false);
            inputTexture.setFlipperVertically(false);
        }
    }

    /**
     * Returns the texture id to display: the frame's own id when the media object has no VideoOb
     * tag or rendering throws, and otherwise whatever renderSegment returns. fromCache is true
     * when the frame repeats the previous timestamp.
     */
    private int processFrame(ExtraDrawFrame frame, boolean fromCache) {
        prepareFrame(frame);

        videoObject = (VideoOb) mediaObject.getTag();
        if (videoObject == null) return frame.textureId;

        // The scaled bitmap is allocated once and filled only when face adjustment or segmentation
        // is on. The detector and segmenter read it later.
        if (videoObject.isFaceAdjust() || videoObject.getSegment() != 0) {
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            }
            frame.asBitmap(frameBitmap);
        }

        applyFaceAdjust(fromCache);

        // A runtime exception during rendering is printed and the original texture is returned, so
        // drawing carries on.
        try {
            return renderSegment(frame, fromCache);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return frame.textureId;
    }

    /**
     * Does nothing for repeated frames, while a detection is pending, or when blocked. It copies
     * every existing filter except the two face adjustment types. The detector callback then adds
     * fresh face filters and replaces the whole list on the media object. If no face points come
     * back, the list is set without face filters, so earlier face effects are removed.
     */
    private void applyFaceAdjust(boolean fromCache) {
        if (faceAdjustPending || faceAdjustBlocked) return;

        boolean shouldAdjust = videoObject.isFaceAdjust();
        if (shouldAdjust && !fromCache) {
            faceAdjustPending = true;
            final List<VisualFilterConfig> filters = new ArrayList<>();

            for (VisualFilterConfig config : mediaObject.getFilterList()) {
                if (!(config instanceof VisualFilterConfig.FaceAdjustment) &&
                        !(config instanceof VisualFilterConfig.FaceAdjustmentExtra)) {
                    filters.add(config);
                }
            }

            faceDetector.detectFaces(frameBitmap, new TransformListener() {
                @Override
                public void onTransformed(PointF[] pointFS, PointF[] pointFS1, float adjustKeyRatio) {
                    // The big-eyes/face-lift filter is added only when one of those values is
                    // positive and the first point set exists. The five-senses config needs the
                    // second point set and the ratio.
                    boolean hasFaceAdjust = videoObject.getBigEyes() > 0 || videoObject.getFaceLift() > 0;
                    if (hasFaceAdjust && pointFS != null) {
                        filters.add(new VisualFilterConfig.FaceAdjustment()
                                .setBigEyes(videoObject.getBigEyes())
                                .setFaceLift(videoObject.getFaceLift())
                                .setFacePoints(pointFS));
                    }

                    BeautyFaceInfo beautyFaceInfo = videoObject.getBeautyFaceInfo();
                    if (beautyFaceInfo != null && beautyFaceInfo.isAdjust() && pointFS1 != null) {
                        filters.add(beautyFaceInfo.getFiveSensesConfig(adjustKeyRatio, pointFS1));
                    }

                    try {
                        mediaObject.changeFilterList(filters);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    faceAdjustPending = false;
                }

                @Override
                public void onFail(String s) {
                    // A failure only clears the pending flag, so the next new frame tries again.
                    faceAdjustPending = false;
                }
            });
        }
    }

    /**
     * Segment mode 2 draws a bitmap file, rotated by the frame's rotation, into the output
     * texture. Mode 1 draws a segmentation mask over a copy of the frame. Any other mode, or a
     * missing file in mode 2, returns the frame's own texture.
     */
    private int renderSegment(ExtraDrawFrame frame, boolean fromCache) throws RuntimeException {
        if (videoObject.getSegment() == 2) {
            String path = videoObject.getSegmentReversePath();
            if (FileUtils.isExist(path)) {
                // The file is decoded on every frame, and its texture is recycled after drawing.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                canvas.beginRenderTarget(outputTexture);
                GLES20Canvas.rotateTextureMatrix(frame.transforms, frame.degress);
                BitmapTexture texture = new BitmapTexture(bitmap);
                texture.setFlipperVertically(false);
                canvas.drawTexture(texture, frame.transforms, 0, 0, frameWidth, frameHeight);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();
                texture.recycle();
                return outputTexture.getId();
            }
        } else if (videoObject.getSegment() == 1) {
            // Textures queued by asynchronous callbacks are recycled here, during rendering.
            recycleUnusedSources();
            // A new pass runs when the frame is new, when there is no mask or source yet, when
            // segmentation is blocked, or when no pass is running. For example, a repeated frame
            // that has a mask, while busy is true, skips the pass and redraws the existing mask.
            boolean shouldProcess = !fromCache || maskPending || elvoLor == null || maskSourceTexture == null || segmentBlocked || !busy;

            if (shouldProcess) {
                busy = true;
                // The input is copied with an identity transform into its own full-size texture.
                // This gives the mask a source texture that this class owns.
                RawTexture source = new RawTexture(frameWidth, frameHeight, false);
                canvas.beginRenderTarget(source);
                Matrix.setIdentityM(frame.transforms, 0);
                canvas.drawTexture(inputTexture, frame.transforms, 0, 0, frameWidth, frameHeight);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();

                // For a still image, once a mask exists the new copy is dropped at once. The first
                // mask is computed synchronously.
                if (isImageMedia) {
                    if (elvoLor != null && maskSourceTexture != null) {
                        source.recycle();
                        busy = false;
                    } else {
                        runMaskTaskSync(source, frameBitmap, new MaskCallback() {
                            @Override
                            public void onMaskBuffer(RawTexture tex, ByteBuffer buf, int w, int h) {
                                elvoLor = new ExtraDrawElvoLor(buf, w, h);
                                maskSourceTexture = source;
                                maskPending = false;
                                busy = false;
                            }

                            @Override
                            public void onMaskBitmap(RawTexture tex, Bitmap bmp) {
                                busy = false;
                                maskPending = false;
                            }
                        });
                    }
                } else {
                    // For video with a mask already present, segmentation runs asynchronously and
                    // the previous mask keeps being drawn in the meantime. On a buffer result the
                    // new source replaces the old one, and the old one is queued for recycling
                    // rather than recycled inside the callback.
                    if (elvoLor != null && maskSourceTexture != null) {
                        segmenter.segment(frameBitmap, new BitmapCallback() {
                            @Override
                            public void onSuccess(Bitmap bmp) {
                                discardSource(source);
                                busy = false;
                            }

                            @Override
                            public void onSuccess(ByteBuffer buf, int w, int h) {
                                elvoLor = new ExtraDrawElvoLor(buf, w, h);
                                RawTexture old = maskSourceTexture;
                                maskSourceTexture = source;
                                discardSource(old);
                                busy = false;
                            }

                            @Override
                            public void onFail(String code) {
                                discardSource(source);
                                // busy stays set when the failure code is "no_init"; any other
                                // failure clears it.
                                if (!"no_init".equals(code)) busy = false;
                            }
                        }, 1);
                    } else {
                        // The first video mask is computed synchronously, so this very frame can
                        // already be drawn with a mask.
                        runMaskTaskSync(source, frameBitmap, new MaskCallback() {
                            @Override
                            public void onMaskBuffer(RawTexture tex, ByteBuffer buf, int w, int h) {
                                elvoLor = new ExtraDrawElvoLor(buf, w, h);
                                maskSourceTexture = source;
                                maskPending = false;
                                busy = false;
                            }

                            @Override
                            public void onMaskBitmap(RawTexture tex, Bitmap bmp) {
                                busy = false;
                                maskPending = false;
                            }
                        });
                    }
                }
            }

            // The frame is pointed at the owned 2D copy (flags 0, as prepareFrame reads it) and
            // drawn with the mask into the output texture.
            if (elvoLor != null && maskSourceTexture != null) {
                canvas.beginRenderTarget(outputTexture);
                frame.textureId = maskSourceTexture.getId();
                frame.flags = 0;
                frame.drawFrameWithMask(elvoLor, maskConfig);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();
                return outputTexture.getId();
            }
        }
        return frame.textureId;
    }

    /**
     * task.lock is held before the task is submitted. The callbacks must lock it to call
     * notifyAll, so they cannot notify before wait has released the lock. After waking, the source
     * is recycled unless the callback kept it as the mask source.
     */
    private void runMaskTaskSync(RawTexture source, Bitmap bitmap, MaskCallback callback) {
        MaskTask task = new MaskTask(source, bitmap, 1, callback);
        synchronized (task.lock) {
            ThreadPoolUtils.execute(task);
            try {
                task.lock.wait();
                if (maskSourceTexture != source) source.recycle();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * A null texture is ignored. The texture is only queued here; recycling happens in
     * recycleUnusedSources.
     */
    private void discardSource(RawTexture texture) {
        if (texture == null) return;
        synchronized (unusedSources) {
            unusedSources.add(texture);
        }
    }

    private void recycleUnusedSources() {
        synchronized (unusedSources) {
            for (RawTexture texture : unusedSources) {
                texture.recycle();
            }
            unusedSources.clear();
        }
    }

    public int getMediaId() {
        return mediaId;
    }

    /**
     * Frees the textures and the bitmap and nulls the canvas, so the next frame rebuilds them.
     * Setting faceAdjustPending stops applyFaceAdjust from starting any new detection.
     */
    public void release() {
        if (inputTexture != null) {
            inputTexture.recycle();
            inputTexture = null;
        }
        if (outputTexture != null) {
            outputTexture.recycle();
            outputTexture = null;
        }
        if (maskSourceTexture != null) {
            maskSourceTexture.recycle();
            maskSourceTexture = null;
        }
        recycleUnusedSources();
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        canvas = null;
        busy = true;
        faceAdjustPending = true;
    }

    /**
     * Returns 0 for a null frame. Mask-object frames pass through untouched but still record their
     * timestamp, so a normal frame that follows with the same timestamp counts as a repeat.
     */
    @Override
    public long onDrawFrame(ExtraDrawFrame extraDrawFrame, long timestamp, Object userData) {
        if (extraDrawFrame == null) return 0L;

        if (extraDrawFrame.fromMaskObject()) {
            lastTimestamp = timestamp;
            return extraDrawFrame.textureId;
        }

        if (ownsFrames) {
            FaceStickerHandler.getInstance().processFrame(timestamp, mediaObject, extraDrawFrame);
        }

        // The comparison with lastTimestamp must happen before it is updated.
        int result = processFrame(extraDrawFrame, lastTimestamp == timestamp);
        lastTimestamp = timestamp;
        return result;
    }

    /**
     * Presetting the timestamp makes the next frame that carries it count as a repeat, which skips
     * face detection.
     */
    public void setTimestamp(long timestamp) {
        lastTimestamp = timestamp;
    }

    public void setFaceAdjustBlocked(boolean blocked) {
        faceAdjustBlocked = blocked;
    }

    public void setSegmentBlocked(boolean blocked) {
        segmentBlocked = blocked;
    }

    /**
     * Receives either a raw mask buffer with its size or a bitmap result, together with the source
     * texture it was computed from.
     */
    public interface MaskCallback {
        void onMaskBuffer(RawTexture source, ByteBuffer buffer, int width, int height);
        void onMaskBitmap(RawTexture source, Bitmap bitmap);
    }

    /**
     * Runs the segmenter on a pool thread. Every outcome, including failure, ends with notifyAll
     * on lock, so runMaskTaskSync always resumes once a callback arrives. The mask callback runs
     * before that notify.
     */
    public class MaskTask implements Runnable {
        private final RawTexture texture;
        private final Bitmap bitmap;
        private final MaskCallback callback;
        private final int mode;
        public final Object lock = new Object();

        public MaskTask(RawTexture texture, Bitmap bitmap, int mode, MaskCallback callback) {
            this.texture = texture;
            this.bitmap = bitmap;
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        public void run() {
            segmenter.segment(bitmap, new BitmapCallback() {
                @Override
                public void onSuccess(Bitmap bmp) {
                    if (callback != null) {
                        callback.onMaskBitmap(texture, bmp);
                    }
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(ByteBuffer buf, int w, int h) {
                    if (callback != null) {
                        callback.onMaskBuffer(texture, buf, w, h);
                    }
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFail(String code) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }, mode);
        }
    }
}
