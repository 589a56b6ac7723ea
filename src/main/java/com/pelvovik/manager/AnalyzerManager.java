/*
 * A process-wide singleton that owns a face detector, a selfie segmenter and the
 * BeautyFrameProcessor drawers attached to editor media. init creates and initialises both
 * analyzers and keeps the context as the player when it implements PlayerControls. release frees
 * the analyzers and every drawer. extraMedia and extraCollage rebuild the two drawer lists, and
 * each drawer is set as its MediaObject's extra draw listener. seekScroll and adjustFace then
 * apply state to every drawer in both lists. Requests made before init report "no_init" or a null
 * bitmap.
 */
package com.pelvovik.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import app.face.FaceAnalyzerImpl;

import app.effect.BeautyFrameProcessor;
import app.effect.FaceDetector2;
import app.player.callback.BitmapCallback;
import app.effect.Segmenter2;

import app.segment.SelfieSegmenter;

import app.edit.callback.PlayerControls;
import callback.SegmentCallback;
import app.edit.callback.TransformListener;

import app.media.TimeUtils;

import app.editor.VideoObTags;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AnalyzerManager {
    /**
     * The lint warning is suppressed because the static singleton can hold player, which comes
     * from a Context. The field is volatile so double-checked locking hands other threads a fully
     * built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AnalyzerManager instance;
    private PlayerControls player;
    /**
     * Holds one drawer per scene, built by extraMedia.
     */
    private final ArrayList<BeautyFrameProcessor> mediaDrawers = new ArrayList<>();
    /**
     * Holds one drawer per CollageInfo, matched by collage id.
     */
    private final ArrayList<BeautyFrameProcessor> collageDrawers = new ArrayList<>();
    private FaceDetector2 faceAnalyzer;
    private Segmenter2 segmentationAnalyzer;

    private AnalyzerManager() {
    }

    /**
     * 清除合成预览绘制
     */
    private void clearCollageDrawers() {
        if (collageDrawers.size() > 0) {
            for (BeautyFrameProcessor collageDrawer : collageDrawers) {
                collageDrawer.release();
            }
            collageDrawers.clear();
        }
    }

    /**
     * 清除媒体预览绘制
     */
    private void clearMediaDrawers() {
        if (mediaDrawers.size() > 0) {
            for (BeautyFrameProcessor mediaDrawer : mediaDrawers) {
                mediaDrawer.release();
            }
            mediaDrawers.clear();
        }
    }

    public static AnalyzerManager getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (AnalyzerManager.class) {
                if (instance == null) {
                    instance = new AnalyzerManager();
                }
            }
        }
        return instance;
    }

    public void adjustFace() {
        if (mediaDrawers.size() > 0) {
            for (BeautyFrameProcessor mediaDrawer : mediaDrawers) {
                // The same -1 is written to every drawer in both lists, so one call affects all
                // media and collage previews.
                mediaDrawer.setTimestamp(-1);
            }
        }
        if (collageDrawers.size() > 0) {
            for (BeautyFrameProcessor collageDrawer : collageDrawers) {
                collageDrawer.setTimestamp(-1);
            }
        }
    }

    public void asyncFace(Bitmap bitmap, final TransformListener listener) {
        if (faceAnalyzer != null) {
            faceAnalyzer.detectFaces(bitmap, listener);
        } else {
            // When init has not run, the listener gets "no_init" at once on the calling thread.
            listener.onFail("no_init");
        }
    }

    public void asyncSegmentation(Bitmap bitmap, final SegmentCallback callback) {
        if (segmentationAnalyzer != null) {
            // The mode argument here is 1, while extraBitmap's runnable passes 0.
            segmentationAnalyzer.segment(bitmap, callback, 1);
        } else {
            callback.onFail("no_init");
        }
    }

    /**
     * 简单抠图
     *
     * @param bitmap   input bitmap
     * @param callback need check callback is null
     */
    public void extraBitmap(Bitmap bitmap, BitmapCallback callback) {
        // Returns at once; segmentation is started from a ThreadPoolUtils pool thread.
        ThreadPoolUtils.execute(new PersonSegmentRunnable(bitmap, callback));
    }

    public void extraCollage(List<CollageInfo> infos, boolean blocked) {
        // Old collage drawers are released first, so a null or empty list leaves no collage
        // drawers at all.
        clearCollageDrawers();
        if (infos != null && infos.size() > 0) {
            for (CollageInfo info : infos) {
                MediaObject mediaObject = info.getMediaObject();
                BeautyFrameProcessor collageDrawer = new BeautyFrameProcessor(mediaObject, info.getId());
                collageDrawer.setSegmentBlocked(blocked);
                mediaObject.setExtraDrawListener(collageDrawer);
                collageDrawers.add(collageDrawer);
            }
        }
    }

    public void extraCollageInsert(CollageInfo info) {
        if (info == null) {
            return;
        }
        // Any drawer with the same id is removed first, so each id keeps at most one drawer. The
        // new drawer is always unblocked, whatever flag extraCollage was last given.
        extraCollageRemove(info);
        MediaObject mediaObject = info.getMediaObject();
        BeautyFrameProcessor collageDrawer = new BeautyFrameProcessor(mediaObject, info.getId());
        collageDrawer.setSegmentBlocked(false);
        mediaObject.setExtraDrawListener(collageDrawer);
        collageDrawers.add(collageDrawer);
    }

    public void extraCollageRemove(CollageInfo info) {
        if (info == null) {
            return;
        }

        // Removing inside the for-each is followed at once by return, so iteration never continues
        // over the changed list. Only the first drawer with a matching id is removed.
        for (BeautyFrameProcessor collageDrawer : collageDrawers) {
            if (collageDrawer.getMediaId() == info.getId()) {
                collageDrawer.release();
                collageDrawers.remove(collageDrawer);
                return;
            }
        }
    }

    public void extraMedia(List<Scene> mediaObjects, boolean blocked) {
        clearMediaDrawers();
        // mediaObjects must be non-null, because unlike extraCollage there is no null check.
        for (Scene scene : mediaObjects) {
            // Only the first media of each scene gets a drawer, and a scene with no media makes
            // get(0) throw IndexOutOfBoundsException.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            BeautyFrameProcessor mediaDrawer = new BeautyFrameProcessor(mediaObject);
            mediaDrawer.setSegmentBlocked(blocked);
            mediaObject.setExtraDrawListener(mediaDrawer);
            mediaDrawers.add(mediaDrawer);
        }
    }

    public void init(Context context) {
        // If the context does not implement PlayerControls, player keeps its previous value.
        if (context instanceof PlayerControls) {
            player = (PlayerControls) context;
        }

        faceAnalyzer = new FaceAnalyzerImpl();
        faceAnalyzer.init();
        segmentationAnalyzer = new SelfieSegmenter();
        segmentationAnalyzer.init();
    }

    /**
     * 抠像预览/撤销
     */
    public void keyingSegment(final Context context, MediaObject obj) {
        if (obj == null)
            return;
        VideoOb ob = VideoObTags.getOrCreateVideoOb(obj);
        // Toggle: a segment value of 1 becomes 0 with the revoke toast, and any other value
        // becomes 1 with the loading toast.
        if (ob.getSegment() == 1) {
            ob.setSegment(0);
            TimeUtils.showToast(context, R.string.edit_segment_revoke);
        } else {
            ob.setSegment(1);
            TimeUtils.showToast(context, R.string.edit_segment_person_loading);
        }
        // Blending is enabled in both branches.
        obj.setBlendEnabled(true);
        if (player != null) {
            // Seeking to the current position makes the player render the present frame again with
            // the new segment value.
            player.onSeekTo(player.getCurrentPosition(), false);
        }
    }

    public void release() {
        // The analyzers are released, but their fields keep their references.
        player = null;
        if (faceAnalyzer != null) {
            faceAnalyzer.release();
        }
        if (segmentationAnalyzer != null) {
            segmentationAnalyzer.release();
        }
        clearMediaDrawers();
        clearCollageDrawers();
    }

    public void seekScroll(boolean seeking) {
        for (BeautyFrameProcessor mediaDrawer : mediaDrawers) {
            // Example: seekScroll(true) sets face adjust blocked to false on every drawer, and
            // seekScroll(false) blocks it.
            mediaDrawer.setFaceAdjustBlocked(!seeking);
        }
        for (BeautyFrameProcessor collageDrawer : collageDrawers) {
            collageDrawer.setFaceAdjustBlocked(!seeking);
        }
    }

    /**
     * An inner class, so the segmentationAnalyzer value used is the one current when the task
     * runs, not when it was queued.
     */
    private class PersonSegmentRunnable implements Runnable {
        private final Bitmap bitmap;
        private final BitmapCallback callback;

        PersonSegmentRunnable(Bitmap bitmap, BitmapCallback callback) {
            this.bitmap = bitmap;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Copied into a local so the null check and the call use the same analyzer.
            Segmenter2 analyzer = segmentationAnalyzer;
            if (analyzer == null) {
                if (callback != null) {
                    // A missing analyzer and a failed segmentation both give the caller
                    // onBitmap(null).
                    callback.onBitmap(null);
                }
                return;
            }
            analyzer.segment(bitmap, new SegmentCallback() {
                @Override
                public void onFail(String err) {
                    if (callback != null) {
                        callback.onBitmap(null);
                    }
                }

                @Override
                public void onSuccess(Bitmap result) {
                    if (callback != null) {
                        callback.onBitmap(result);
                    }
                }

                @Override
                public void onSuccess(ByteBuffer buffer, int width, int height) {
                }
            }, 0);

        }

    }
}
