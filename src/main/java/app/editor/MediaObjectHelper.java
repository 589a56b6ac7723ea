/*
 * Rebuilds media objects for the editor. Rebuilding onto another file stores the old source,
 * speed, pitch setting, curve and trim in the tag as source media and clears the tag's object
 * pack. Rebuilding from source reads that stored source media back, restores speed and trim, and
 * clears it. Both copy the show rect, clip rect and other attributes and the timeline range,
 * reapply the tag's animations, and put the same tag on the result. Frame interpolation exports a
 * trimmed, speed-adjusted copy with a progress dialog and reports the output path or null.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.LoadingDialog;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.SpeedCurvePoint;
import com.vecore.utils.ExportUtils;

import java.util.List;

import app.media.PathUtils2;
import app.media.TimeUtils;

public class MediaObjectHelper {

    /**
     * 重建MediaObject并拆掉组合
     */
    public static MediaObject copyMediaObjectToPath(Context context, MediaObject mediaObject, String path) {
        // The tag fetched here becomes the result's tag as the same object, not a copy.
        VideoOb videoOb = VideoObTags.getOrCreateVideoOb(mediaObject);
        try {
            MediaObject result = new MediaObject(context, path);
            result.setShowRectF(mediaObject.getShowRectF());
            result.setClipRect(mediaObject.getClipRect());
            MediaObjectCopier.copyAttributes(result, mediaObject);
            //trim
            SrcMedia srcMedia = new SrcMedia(mediaObject.getMediaPath(), mediaObject.getSpeed(), mediaObject.getSpeedHoldPitch(),
                    mediaObject.getSpeedCurvePoints(), mediaObject.getTrimStart(), mediaObject.getTrimEnd());
            srcMedia.setTrimInfo(videoOb);
            videoOb.setSrcMedia(srcMedia);
            videoOb.resetTrim(result);

            // Timeline placement is taken from the old object, so the rebuilt clip keeps its range
            // on the track.
            result.setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
            videoOb.setVideoObjectPack(null);
            // A group animation goes into slot 1 and suppresses the separate in animation (slot 1)
            // and out animation (slot 2).
            AnimInfo groupAnimInfo = videoOb.getGroupAnimInfo();
            if (groupAnimInfo != null) {
                result.setAnimation_2(1, groupAnimInfo.getAnimId(), groupAnimInfo.getAnimDuration());
            } else {
                AnimInfo inAnimInfo = videoOb.getInAnimInfo();
                if (inAnimInfo != null) {
                    result.setAnimation_2(1, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                }
                AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
                if (outAnimInfo != null) {
                    result.setAnimation_2(2, outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());
                }
            }
            result.setTag(videoOb);
            return result;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MediaObject copyMediaObject(Context context, MediaObject mediaObject) {
        VideoOb videoOb = VideoObTags.getOrCreateVideoOb(mediaObject);
        // Precondition: the tag must hold source media, such as that stored by
        // copyMediaObjectToPath.
        SrcMedia srcMedia = videoOb.getSrcMedia();
        try {
            MediaObject result = new MediaObject(context, srcMedia.getSrc());
            result.setShowRectF(mediaObject.getShowRectF());
            result.setClipRect(mediaObject.getClipRect());
            MediaObjectCopier.copyAttributes(result, mediaObject);
            // Source media is cleared from the tag once read, so a second call on the same tag has
            // none to restore.
            videoOb.setSrcMedia(null);
            videoOb.resetTrim(srcMedia);

            // Both the constant speed and the stored curve are applied, the curve last; trim comes
            // from the stored source, while the timeline range comes from the current object.
            result.setSpeed(srcMedia.getSpeed(), srcMedia.isSpeedHoldPitch());
            result.setSpeed(srcMedia.getCurvePoints());
            result.setTimeRange(srcMedia.getTrimStart(), srcMedia.getTrimEnd());

            result.setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
            AnimInfo groupAnimInfo = videoOb.getGroupAnimInfo();
            if (groupAnimInfo != null) {
                result.setAnimation_2(1, groupAnimInfo.getAnimId(), groupAnimInfo.getAnimDuration());
            } else {
                AnimInfo inAnimInfo = videoOb.getInAnimInfo();
                if (inAnimInfo != null) {
                    result.setAnimation_2(1, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                }
                AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
                if (outAnimInfo != null) {
                    result.setAnimation_2(2, outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());
                }
            }
            result.setTag(videoOb);
            return result;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works asynchronously. The listener gets the temp file path when the result code is at least
     * RESULT_SUCCESS and null otherwise. If building the media throws, the exception is printed
     * and the listener is never called.
     */
    public void exportFrameInterpolated(Activity activity, MediaObject mediaObject, OnResultListener listener) {
        String path = PathUtils2.getTempPath("VIDEO", "mp4");

        try {
            // Only the original file, trim and speed are carried over; rects, crop and animations
            // are not part of the interpolated export.
            MediaObject media = new MediaObject(activity.getApplicationContext(), mediaObject.getMediaPath());
            media.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
            List<SpeedCurvePoint> curvePoints = mediaObject.getSpeedCurvePoints();
            // A speed curve, when present, takes precedence over the constant speed.
            if (curvePoints.size() > 0) {
                media.setSpeed(curvePoints);
            } else {
                media.setSpeed(mediaObject.getSpeed());
            }
            Log.e("InterpolationHelper", "export: " + media);
            final long start = System.currentTimeMillis();
            ExportUtils.fastFrameInterpolation(activity, media, path, new ExportListener() {
                // The cancel action of the dialog sets cancelled, and onExporting returns false
                // from then on.
                private boolean cancelled = false;
                private LoadingDialog loadingDialog;

                private void onCancel(Activity activity) {
                    TimeUtils.showToast(activity, R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    cancelled = true;
                }

                @Override
                public void onExportStart() {
                    // The dialog is created lazily and reused if export start fires again;
                    // keep-screen-on stays set until onExportEnd clears it.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog.Builder(activity)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setListener(() -> onCancel(activity))
                                .create();
                    }
                    loadingDialog.show();
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public void onExportEnd(int resultCode, int errorCode, String description) {
                    Log.e("InterpolationHelper", "onExportEnd: " +
                            resultCode + " " +
                            errorCode + " " +
                            description + " " +
                            "mediaObject:" + mediaObject.getDuration() + "<>" +
                            VirtualVideo.getMediaInfo(path, null) + " " +
                            (System.currentTimeMillis() - start));
                    // Nulled after dismissal so later progress callbacks skip the dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                        listener.onResult(path);
                    } else {
                        listener.onResult(null);
                    }
                }

                @Override
                public boolean onExporting(int frameIndex, int count) {
                    LogUtil.i("InterpolationHelper", "onExporting: " + frameIndex + "/" + count);
                    if (loadingDialog != null) {
                        // Percent is frameIndex * 100 / count as a float, e.g. 30 of 120 frames
                        // shows 25.0%.
                        loadingDialog.setProgress(activity.getString(R.string.vemultitrack_fast_frame_interpolation_msg) + "\n" + (frameIndex * 100f / count) + "%");
                    }
                    return !cancelled;
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public interface OnResultListener {
        void onResult(String path);
    }


}
