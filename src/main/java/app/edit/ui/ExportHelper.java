package app.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalmeren.common.VideoInfoActivity;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateInfo;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;

import java.io.FileOutputStream;
import java.io.IOException;

import app.edit.data.ParamHandler;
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

    /** Hears how saving the draft as a template went. */
    public interface SaveCallback {
        void onSuccess(TemplateInfo templateInfo);

        void onError(String msg);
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

    /**
     * Writes the draft as a new template in its own folder of the template directory, off the
     * main thread; the export settings (exportInfo) stay the app's.
     */
    public void saveAsTemplate(ShortVideoInfoImp info, ExportInfo exportInfo, SaveCallback callback) {
        ThreadPoolUtils.executeEx(() -> {
            TemplateInfo template = new TemplateInfo();
            template.setShortVideo(info);
            String error = template.writeInfo();
            if (error == null) {
                callback.onSuccess(template);
            } else {
                callback.onError(error);
            }
        });
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public void setCoverBitmap(Bitmap cover) {
        setCover(cover);
    }

    public void setBitmap(Bitmap cover) {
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

    /**
     * Writes a draft as a video at outputPath, in its preview size: its scenes with the
     * collages, masks, caption and sounds it holds (the watermark only when withWatermark). The
     * listener hears the progress (and may stop it) and the end.
     */
    public void exportVideo(Activity activity, ShortVideoInfoImp info, String outputPath, boolean withWatermark,
                            ExportListener exportListener) {
        final VirtualVideo video = new VirtualVideo();
        for (Scene scene : info.getSceneList()) {
            video.addScene(scene);
        }
        ParamHandler data = new ParamHandler(activity, null, null);
        data.setShortVideoInfo(info);
        DataManager.loadPreview(video, data, 0, withWatermark);
        VideoConfig config = new VideoConfig();
        if (info.getPreviewWidth() > 0 && info.getPreviewHeight() > 0) {
            config.setVideoSize(info.getPreviewWidth(), info.getPreviewHeight());
        }
        video.export(activity, outputPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
                exportListener.onExportStart();
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return exportListener.onExporting(progress, max);
            }

            @Override
            public void onExportEnd(int result, int extra, String path) {
                video.release();
                exportListener.onExportEnd(result, extra, path);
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
     * Saves the video's first frame as a webp picture at coverPath, coverSize pixels on its short
     * side and with the given aspect (width / height). The listener hears the start, may stop it
     * (onExporting false) and gets the end on the main thread: RESULT_SUCCESS with the path, or an
     * error when the video can't be read or the picture not written.
     */
    public void exportCoverImage(final Context context, final String coverPath, final String videoPath, float asp,
                                 int coverSize, final ExportListener listener) {
        final float aspect = asp > 0 ? asp : 1f;
        final int width = aspect >= 1 ? Math.round(coverSize * aspect) : coverSize;
        final int height = aspect >= 1 ? coverSize : Math.round(coverSize / aspect);
        listener.onExportStart();
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            int result = BaseVirtual.RESULT_ERROR;

            @Override
            public void onBackground() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
                VirtualVideo video = new VirtualVideo();
                try {
                    video.addScene(VirtualVideo.createScene().addMedia(new MediaObject(videoPath)));
                    if (video.getSnapshot(context, 0, bitmap, false)) {
                        try (FileOutputStream out = new FileOutputStream(coverPath)) {
                            if (bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out)) {
                                result = BaseVirtual.RESULT_SUCCESS;
                            }
                        }
                    }
                } catch (InvalidArgumentException | IOException e) {
                    e.printStackTrace();
                } finally {
                    video.release();
                    bitmap.recycle();
                }
            }

            @Override
            public void onEnd() {
                if (!listener.onExporting(1, 1) && result == BaseVirtual.RESULT_SUCCESS) {
                    result = BaseVirtual.WHAT_EXPORT_CANCEL;
                }
                listener.onExportEnd(result, 0, coverPath);
            }
        });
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
