package com.dalrivio.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.WindowManager;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.FileUtils2;
import com.pelvovik.manager.ExportConfiguration;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.listener.ExportListener;
import com.vecore.models.VideoConfig;

/**
 * The last step of the lite tool screens: builds the output video through the screen's
 * {@link VideoSceneProvider}, writes it into the export folder while a progress dialog shows the
 * cover, and on success hands the file back as the screen's result ("edit_result") and closes it.
 */
public class ExportCoverDialog {

    /** Adds the screen's content to the video that is exported. */
    public interface VideoSceneProvider {
        void build(VirtualVideo video);
    }

    /** The screen's content for the export, and the cancel of the export (the screen shows its preview again). */
    public interface Callback extends VideoSceneProvider {
        void onPrepare(VirtualVideo video);

        void onCancel();

        @Override
        default void build(VirtualVideo video) {
            onPrepare(video);
        }
    }

    /** The cover screen's content for the export, given once the export is confirmed. */
    public interface ISure extends VideoSceneProvider {
        void onSurePath(VirtualVideo video);

        @Override
        default void build(VirtualVideo video) {
            onSurePath(video);
        }
    }

    /** Told true when an export starts and false when it ends. */
    public interface OnExportStatusListener {
        void onExportStatus(boolean isExporting);
    }

    private final Activity activity;
    private final VideoSceneProvider provider;
    private Bitmap cover;
    private VirtualVideo video;
    private boolean cancelled;
    private OnExportStatusListener statusListener;
    private Handler endHandler;

    public ExportCoverDialog(Activity activity, VideoSceneProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public void setThumbnail(Bitmap cover) {
        setCover(cover);
    }

    /** Exports at that aspect ratio with the given settings, over black. */
    public void setAspect(float aspectRatio, ExportConfiguration params) {
        show(aspectRatio, params, Color.BLACK, null);
    }

    /**
     * Exports at that aspect ratio with the SDK's settings, over black; the end is told on the
     * handler's thread. A picture is exported as a video all the same.
     */
    public void show(float aspectRatio, Handler handler, boolean isImage) {
        endHandler = handler;
        show(aspectRatio, BaseSdkEntry.getSdkService().getExportConfig(), Color.BLACK, null);
    }

    /** Exports at the preview's aspect ratio over the background colour, showing progress in dialog. */
    public void show(float aspectRatio, ExportConfiguration params, int backgroundColor, LoadingDialog2 dialog) {
        VideoConfig config = new VideoConfig();
        config.setAspectRatio(params.getVideoMinSide(), aspectRatio);
        config.setVideoEncodingBitRate(params.getVideoBitRateBps());
        config.setVideoFrameRate(params.getVideoFrameRate());
        config.setBackgroundColor(backgroundColor);
        run(config, FileUtils2.getSavePath(params.saveDir, "mp4"), dialog);
    }

    /** Exports with the given settings into a file of the chosen format (its name, e.g. "MP4"). */
    public void export(ExportConfiguration params, VideoConfig config, String formatName, int format, Bitmap cover) {
        setCover(cover);
        run(config, FileUtils2.getSavePath(params.saveDir, formatName), null);
    }

    /** Exports an mp4 into saveDir with the given settings; withCover false shows no cover. */
    public void export(boolean withCover, VideoConfig config, String saveDir, OnExportStatusListener listener) {
        if (!withCover) {
            setCover(null);
        }
        statusListener = listener;
        run(config, FileUtils2.getSavePath(saveDir, "mp4"), null);
    }

    private void run(VideoConfig config, final String path, LoadingDialog2 shown) {
        final LoadingDialog2 dialog = shown != null ? shown : DialogUtils.showExportProgressDialog(activity,
                activity.getString(R.string.exporting), false, true, d -> cancel());
        dialog.setCover(cover);
        dialog.setMax(100);
        dialog.setOnCancelClickListener(() -> cancel());
        cancelled = false;
        video = new VirtualVideo();
        provider.build(video);
        video.export(activity, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (statusListener != null) {
                    statusListener.onExportStatus(true);
                }
            }

            @Override
            public boolean onExporting(int progress, int max) {
                dialog.setProgress(max > 0 ? progress * 100 / max : 0);
                return !cancelled;
            }

            @Override
            public void onExportEnd(int result, int duration, String exportPath) {
                if (endHandler != null) {
                    endHandler.post(() -> onEnd(dialog, result, path));
                } else {
                    onEnd(dialog, result, path);
                }
            }
        });
    }

    private void onEnd(LoadingDialog2 dialog, int result, String path) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.dismiss();
        video.release();
        if (statusListener != null) {
            statusListener.onExportStatus(false);
        }
        if (result >= BaseVirtual.RESULT_SUCCESS) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("edit_result", path));
            activity.finish();
        } else if (!cancelled) {
            android.widget.Toast.makeText(activity, R.string.export_failed, android.widget.Toast.LENGTH_SHORT).show();
        }
        if (cancelled && provider instanceof Callback) {
            ((Callback) provider).onCancel();
        }
    }

    private void cancel() {
        cancelled = true;
        if (video != null) {
            video.cancelExport();
        }
    }
}
