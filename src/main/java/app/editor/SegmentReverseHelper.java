/*
 * Builds a reversed segmentation image for a media object and switches it on or off. A bitmap
 * taken from the media goes to AnalyzerManager, whose callback delivers a mask.
 * SegmentMaskProcessor turns the bitmap and mask into a file path, which is stored on the object's
 * VideoOb with segment set to 2. toggleSegmentReverse reuses a stored file when it exists and only
 * computes one for non-video media. The helpers recycle the bitmaps once they are used.
 */
package app.editor;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelvovik.R;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.SegmentMaskProcessor;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.utils.MiscUtils;

import app.edit.callback.EditorView;
import app.edit.callback.TimelineCallback;
import app.media.TimeUtils;

public class SegmentReverseHelper {

    public interface ReverseCallback {
        void onResult(boolean success);
    }

    /**
     * Runs the processor on the calling thread, then records the resulting path and sets segment
     * to 2.
     */
    private static void reverseSegment(VideoOb videoOb, Bitmap bitmap, Bitmap mask) {
        SegmentMaskProcessor processor = new SegmentMaskProcessor();
        String path = processor.process(bitmap, mask);
        videoOb.setSegment(2);
        videoOb.setSegmentReversePath(path);
    }

    /**
     * Works on whatever thread delivers the mask. The callback fires before the mask is recycled,
     * and the source bitmap is recycled on both the success and the failure path.
     */
    private static void applyReverseMask(MediaObject mediaObject, Bitmap bitmap, ReverseCallback callback,
                                         Bitmap mask) {
        VideoOb videoOb = VideoObTags.getOrCreateVideoOb(mediaObject);
        if (mask != null) {
            reverseSegment(videoOb, bitmap, mask);
            callback.onResult(true);
            mask.recycle();
        } else {
            Log.i("SegmentReverseHelper", "reverse: mask is null");
            callback.onResult(false);
        }
        bitmap.recycle();
    }

    /**
     * Processing and recycling run in onBackground. The view re-seek, the timeline refresh and the
     * success callback wait for onEnd, so listeners see the finished path.
     */
    private static void reverseWithAsyncMask(final MediaObject mediaObject, final Bitmap bitmap,
                                             final EditorView editorView, final TimelineCallback timelineCallback,
                                             final ReverseCallback callback, final Bitmap mask) {
        final VideoOb videoOb = VideoObTags.getOrCreateVideoOb(mediaObject);

        if (mask != null) {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    reverseSegment(videoOb, bitmap, mask);
                    bitmap.recycle();
                    mask.recycle();
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    editorView.onSeekTo(editorView.getCurrentPosition(), false);
                    timelineCallback.onRefresh2();
                    callback.onResult(true);
                }
            });
        } else {
            Log.i("SegmentReverseHelper", "reverse: mask is null");
            timelineCallback.onRefresh2();
            callback.onResult(false);
            bitmap.recycle();
        }
    }

    /**
     * Unlike toggleSegmentReverse, this neither re-seeks nor refreshes any view and does not check
     * the media type.
     */
    public static void startSegmentReverse(final MediaObject mediaObject, final ReverseCallback callback) {
        Bitmap bitmap = MiscUtils.getBitmapByMedia(new MediaObject(mediaObject), 8192);
        if (bitmap == null) {
            callback.onResult(false);
            return;
        }
        AnalyzerManager.getInstance().extraBitmap(bitmap,
                mask -> applyReverseMask(mediaObject, bitmap, callback, mask));
    }

    public static void toggleSegmentReverse(final MediaObject mediaObject, EditorView editorView,
                                            TimelineCallback timelineCallback, ReverseCallback callback) {
        VideoOb videoOb = VideoObTags.getOrCreateVideoOb(mediaObject);

        // A segment value of 2 is reset to 0 and the view is re-seeked; the processed file is kept
        // for later reuse.
        if (videoOb.getSegment() == 2) {
            TimeUtils.showToast(editorView.getEditor().getContext(), R.string.edit_segment_revoke);
            videoOb.setSegment(0);
            editorView.onSeekTo(editorView.getCurrentPosition(), false);
            callback.onResult(true);
            editorView.getEditor().refresh();
            return;
        }

        // A previously produced file is reapplied without running the analyzer again.
        if (FileUtils.isExist(videoOb.getSegmentReversePath())) {
            videoOb.setSegment(2);
            editorView.onSeekTo(editorView.getCurrentPosition(), false);
            callback.onResult(true);
            return;
        }

        // Video media is refused with a toast before any bitmap is taken.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            callback.onResult(false);
            TimeUtils.showToast(editorView.getEditor().getContext(), R.string.edit_menu_segment_reverse_limit);
            return;
        }

        // The loading title is set before the bitmap is taken; each exit below ends with
        // onRefresh2 or the async path's refresh.
        timelineCallback.onTitleChanged(editorView.getEditor().getContext().getString(R.string.edit_segment_revserse_loading));

        final Bitmap bitmap = MiscUtils.getBitmapByMedia(new MediaObject(mediaObject), 8192);
        if (bitmap == null) {
            timelineCallback.onRefresh2();
            callback.onResult(false);
            return;
        }
        AnalyzerManager.getInstance().extraBitmap(bitmap,
                mask -> reverseWithAsyncMask(mediaObject, bitmap, editorView, timelineCallback, callback, mask));
    }
}
