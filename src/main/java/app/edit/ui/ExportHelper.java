package app.edit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalmeren.common.VideoInfoActivity;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.listener.ExportListener;
import com.vecore.models.VideoConfig;

import app.media.BitmapSaver;
import app.media.PathUtils2;

/**
 * Exports an editor's video: the listener builds a new VirtualVideo (onPrepare and its other
 * names), which is written to a new file of the export folder; the listener then gets the file
 * (onSuccess) or hears that no file came (onCancel). A cover set before the export is saved beside
 * the video, under its name with ".jpg".
 */
public class ExportHelper {

    /** Builds the video to export, and hears how the export ended. Each screen overrides the build name it knows. */
    public interface ExportListener2 {

        default void onPrepare(VirtualVideo video) {
            onVideoReady(video);
        }

        default void onVideoReady(VirtualVideo video) {
            prepareVideo(video);
        }

        default void prepareVideo(VirtualVideo video) {
            buildVideo(video);
        }

        default void buildVideo(VirtualVideo video) {
            onBuildVideo(video);
        }

        default void onBuildVideo(VirtualVideo video) {
        }

        void onSuccess(String outputPath);

        /** The export was cancelled or failed: no file was made. */
        void onCancel();
    }

    private final Activity activity;
    private final ExportListener2 listener;
    private Bitmap cover;

    public ExportHelper() {
        this(null, null);
    }

    public ExportHelper(Activity activity) {
        this(activity, null);
    }

    public ExportHelper(Activity activity, ExportListener2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public void setCoverBitmap(Bitmap cover) {
        setCover(cover);
    }

    /**
     * Builds the video through the listener and writes it with the config's size and rates.
     * withWatermark, freeEdit and videoType tell the export menu's choices; the engine writes the
     * video as built.
     */
    public void export(boolean withWatermark, VideoConfig config, boolean freeEdit, int videoType) {
        final VirtualVideo video = new VirtualVideo();
        if (listener != null) {
            listener.onPrepare(video);
        }
        final String outputPath = PathUtils2.createOutputPath();
        video.export(activity, outputPath, config == null ? new VideoConfig() : config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String path) {
                video.release();
                if (result == BaseVirtual.RESULT_SUCCESS && path != null) {
                    if (cover != null && !cover.isRecycled()) {
                        BitmapSaver.saveBitmap(cover, path + ".jpg", false);
                    }
                    if (listener != null) {
                        listener.onSuccess(path);
                    }
                } else if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void startExport(boolean withWatermark, VideoConfig config, boolean freeEdit, int videoType) {
        export(withWatermark, config, freeEdit, videoType);
    }

    public void start(boolean withWatermark, VideoConfig config, boolean freeEdit, int videoType) {
        export(withWatermark, config, freeEdit, videoType);
    }


    /**
     * The exported file is done: the editor hands its path back to the screen that opened it
     * (extra "path") and closes, and the video's page opens.
     */
    public static void openResult(Activity activity, String path) {
        if (activity == null || path == null) {
            return;
        }
        VideoInfoActivity.start(activity, path);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", path));
        activity.finish();
    }

    public static void jump(Activity activity, String path) {
        openResult(activity, path);
    }

    public static void onExported(Activity activity, String path) {
        openResult(activity, path);
    }

    public static void handleResult(Activity activity, String path) {
        openResult(activity, path);
    }
}
