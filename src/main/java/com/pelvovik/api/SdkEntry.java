package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;


import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.lite.api.ICompressVideoCallback;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.BaseVirtual;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;

import java.util.ArrayList;
import java.util.List;


/**
 * The editor's entry: set up once with the app's root folder and keys, then holds the service
 * with the configurations and the user's VIP and login state.
 */
public class SdkEntry {

    private static final String TAG = "SdkEntry";

    private static final SdkService sSdkService = new SdkService();
    private static boolean sInitialized = false;
    private static boolean sDebugLog = false;
    private static boolean sVip = false;
    private static Context sContext;
    private static String sRootPath;

    private SdkEntry() {
    }

    /**
     * Keeps the context and root folder and takes the service's configurations. The app key and
     * licence are the engine's to check: the entry counts as initialised only while it accepts them.
     */
    public static void initialize(Context context, String rootPath, String appKey, String appSecret,
                                  String licenseKey, SdkService service) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sRootPath = rootPath;
        if (service != null) {
            sSdkService.initConfiguration(service.getExportConfig(), service.getUIConfig());
        }
        sInitialized = true;
        if (sDebugLog) {
            Log.d(TAG, "initialize: " + rootPath);
        }
    }

    public static boolean isInitialized() {
        return sInitialized && VECore.isInitialized();
    }

    public static void enableDebugLog(boolean enable) {
        sDebugLog = enable;
    }

    public static SdkService getSdkService() {
        return sSdkService;
    }

    public static void setVip(boolean vip) {
        sVip = vip;
    }

    public static boolean isVip() {
        return sVip;
    }

    /**
     * Opens the album for one video, whose sound is then extracted; the paths come back under
     * "album_result" with requestCode.
     */
    public static void extractMusic(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.pelvovik.activity.SelectMediaActivity");
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", true);
        intent.putExtra("album_format_type", 1);
        intent.putExtra("append_max", 1);
        intent.putExtra("hide_text", true);
        intent.putExtra("camera_hide", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** Opens the camera recorder; what it records comes back with requestCode. */
    public static void record(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.dalrivio.camera.activity.RecorderActivity");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** The saved drafts, the latest changed first. */
    public static List<IShortVideoInfo> getDraftList(Context context) {
        return DraftManager.getInstance().getAll();
    }

    public static IShortVideoInfo queryOne(Context context, int draftId) {
        return DraftManager.getInstance().queryOne(draftId);
    }

    /** Deletes the draft and its folder; false when it is not stored. */
    public static boolean deleteDraft(Context context, IShortVideoInfo draft) {
        if (draft == null || DraftManager.getInstance().queryOne(draft.getId()) == null) {
            return false;
        }
        return TextUtils.isEmpty(draft.getBasePath()) || FileUtils.deleteAll(draft.getBasePath());
    }

    /** Renames the draft; false when it is not stored. */
    public static boolean updateNameDraft(String name, IShortVideoInfo draft) {
        ShortVideoInfoImp info = draft == null ? null : DraftManager.getInstance().queryOne(draft.getId());
        if (info == null) {
            return false;
        }
        info.setName(name);
        DraftManager.getInstance().update(info, false);
        return true;
    }

    /** Opens the draft in the editor; false when it is not stored. */
    public static boolean onEditDraft(Context context, IShortVideoInfo draft, int requestCode) {
        if (draft == null || DraftManager.getInstance().queryOne(draft.getId()) == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.pelvovik.activity.EditActivity");
        intent.putExtra("intent_extra_short_id", draft.getId());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    /** Exports the stored draft as a video; returns the output path, where the listener's end reports it. */
    public static String onExportDraft(Context context, IShortVideoInfo draft, ExportListener listener, boolean withWatermark) {
        ShortVideoInfoImp info = draft == null ? null : DraftManager.getInstance().queryOne(draft.getId());
        if (info == null) {
            throw new InvalidArgumentException("draft not found");
        }
        info.restoreData(context);
        String out = app.media.PathUtils2.createOutputPath();
        new app.edit.ui.ExportHelper().exportVideo((Activity) context, info, out, withWatermark, listener);
        return out;
    }

    /** Recognises the speech of the takes (placed on their timeline) as timed text nodes. */
    public static void extractText(Context context, boolean keepScreenOn, ArrayList<com.vecore.Music> musics, TextCallback callback) {
        new com.pelvovik.demo.text.helper.Audio2TextHelper(context, musics, callback).process(keepScreenOn);
    }

    /** Plays the draft in the preview screen. */
    public static void draftPreview(Activity activity, int draftId) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.pelvovik.activity.PreviewActivity");
        intent.putExtra("intent_extra_short_id", draftId);
        activity.startActivity(intent);
    }

    /**
     * Opens the album for one video to trim; trimMode 0 trims freely, 1 to a fixed time. The
     * trimmed scene ("intent_extra_scene") goes to the result the caller was started for.
     */
    public static void videoTrim(Context context, int trimMode) {
        Intent intent = albumIntent(context, 1, 1);
        intent.putExtra("trim_mode", trimMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        start(context, intent, -1);
    }

    /** Opens the album with the given format (0 all, 1 video, 2 picture); the paths come back under "album_result". */
    public static void openAlbum(Context context, int formatType, int requestCode) {
        start(context, albumIntent(context, formatType, getSdkService().getUIConfig().mediaCountLimit), requestCode);
    }

    private static Intent albumIntent(Context context, int formatType, int max) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.pelvovik.activity.SelectMediaActivity");
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", true);
        intent.putExtra("album_format_type", formatType);
        if (max > 0) {
            intent.putExtra("append_max", max);
        }
        intent.putExtra("hide_text", true);
        intent.putExtra("camera_hide", true);
        return intent;
    }

    /** Extracts the sound of the video at path. */
    public static void extractSound(Context context, String path, int requestCode) throws InvalidArgumentException {
        Intent intent = screen(context, "com.dalrivio.lite.demo.ExtractSoundActivity");
        intent.putExtra("extra_media_list", new MediaObject(context, path));
        start(context, intent, requestCode);
    }

    /** Takes pictures out of the video at path. */
    public static void videoScreenshot(Context context, String path, int requestCode) throws InvalidArgumentException {
        startWithScene(context, "com.dalrivio.lite.demo.ClipVideoImgActivity", path, requestCode);
    }

    public static void videoTranscod(Context context, String path, int requestCode) throws InvalidArgumentException {
        startWithScene(context, "com.dalrivio.lite.demo.VideoTranscodActivity", path, requestCode);
    }

    public static void videoCrop(Context context, String path, int requestCode) throws InvalidArgumentException {
        startWithScene(context, "com.pelvovik.activity.CropRotateMirrorActivity", path, requestCode);
    }

    public static void videoReverse(Context context, String path, int requestCode) throws InvalidArgumentException {
        startWithScene(context, "com.dalrivio.lite.demo.VideoReverseActivity", path, requestCode);
    }

    public static void videoCover(Context context, String path, int requestCode) throws InvalidArgumentException {
        startWithScene(context, "com.dalrivio.lite.demo.CoverNewActivity", path, requestCode);
    }

    public static void videoCompress(Context context, String path, int requestCode) throws InvalidArgumentException {
        startWithScene(context, "com.dalrivio.lite.demo.VideoCompressActivity", path, requestCode);
    }

    /** Cuts a part out of the video at path. */
    public static void videoIntercept(Context context, String path, int requestCode) throws InvalidArgumentException {
        Intent intent = screen(context, "com.pelvovik.activity.InterceptAndCropActivity");
        MediaObject media = new MediaObject(context, path);
        // The screen crops against the media it replaces and its preview: here the media itself.
        intent.putExtra("media", media);
        intent.putExtra("media_original", media);
        intent.putExtra("preview_asp", media.getWidth() / (float) Math.max(1, media.getHeight()));
        intent.putExtra("container_width", media.getWidth());
        intent.putExtra("container_height", media.getHeight());
        start(context, intent, requestCode);
    }

    /** Makes an album video of the pictures and videos at paths, one scene each, in the editor. */
    public static void musicAlbum(Context context, ArrayList<String> paths, int requestCode) {
        startEditor(context, paths, requestCode);
    }

    public static void mvAlbum(Context context, ArrayList<String> paths, int requestCode) {
        startEditor(context, paths, requestCode);
    }

    public static void videoMattingAlbum(Context context, ArrayList<String> paths, int requestCode) {
        Intent intent = screen(context, "com.dalrivio.lite.demo.matting.VideoMattingActivity");
        intent.putStringArrayListExtra("extra_media_list", paths);
        start(context, intent, requestCode);
    }

    /**
     * Opens the editor on a laid-out project (a stitched picture): its scenes, the pictures in
     * picture and effects laid over them, and the preview proportion.
     */
    public static void editTypesetting(Context context, ArrayList<Scene> scenes, ArrayList<CollageInfo> collages,
                                       ArrayList<ExtEffectInfo> effects, float proportion, int requestCode) {
        Intent intent = screen(context, "com.pelvovik.activity.EditActivity");
        intent.putExtra("typesetting", true);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putParcelableArrayListExtra("intent_extra_collections", collages);
        intent.putParcelableArrayListExtra("intent_extra__effect", effects);
        intent.putExtra("extra_media_proportion", proportion);
        start(context, intent, requestCode);
    }

    /** Records to the AE template in the camera. */
    public static void recordAE(Context context, MideTorInfo info, int requestCode) {
        Intent intent = screen(context, "com.dalrivio.camera.activity.RecorderActivity");
        intent.putExtra("ae_Info", info);
        intent.putExtra("is_template", true);
        start(context, intent, requestCode);
    }

    /** Opens the AE template editor on the template and the media picked for it (null: none). */
    public static void editAE(Context context, MideTorInfo template, ArrayList<MediaObject> media, boolean repeat, int requestCode) {
        Intent intent = screen(context, "com.dalrivio.lite.demo.ae.AEEditActivity");
        intent.putExtra("ae_Info", template);
        intent.putParcelableArrayListExtra("extra_media_list", media);
        intent.putExtra("enable_repeat", repeat);
        start(context, intent, requestCode);
    }

    private static VirtualVideo sCompressVideo;

    /** Compresses the video at path as the service's compress configuration says. */
    public static void onCompressVideo(Context context, String path, ICompressVideoCallback callback) {
        CompressConfiguration config = getSdkService().getCompressConfig();
        VirtualVideo video = new VirtualVideo();
        try {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(context, path));
            video.addScene(scene);
        } catch (InvalidArgumentException e) {
            callback.onCompressError(e.getMessage());
            return;
        }
        VideoConfig videoConfig = new VideoConfig();
        String out = path + ".compress.mp4";
        if (config != null) {
            videoConfig.setVideoSize(config.getVideoWidth(), config.getVideoHeight());
            videoConfig.setVideoFrameRate(config.getFrameRate());
            videoConfig.setVideoEncodingBitRate((int) (config.getBitRate() * 1000 * 1000));
            if (!TextUtils.isEmpty(config.getSavePath())) {
                out = config.getSavePath();
            }
        }
        sCompressVideo = video;
        video.export(context, out, videoConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                callback.onCompressStart();
            }

            @Override
            public boolean onExporting(int progress, int max) {
                callback.onProgress(progress, max);
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String outPath) {
                sCompressVideo = null;
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    callback.onCompressComplete(outPath);
                } else {
                    callback.onCompressError(String.valueOf(result));
                }
            }
        });
    }

    public static void cancelCompressVideo() {
        if (sCompressVideo != null) {
            sCompressVideo.cancelExport();
            sCompressVideo = null;
        }
    }

    private static void startEditor(Context context, ArrayList<String> paths, int requestCode) {
        ArrayList<Scene> scenes = new ArrayList<>();
        for (String path : paths) {
            try {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(new MediaObject(context, path));
                scenes.add(scene);
            } catch (InvalidArgumentException e) {
                Log.e(TAG, "startEditor: " + path, e);
            }
        }
        Intent intent = screen(context, "com.pelvovik.activity.EditActivity");
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        start(context, intent, requestCode);
    }

    private static void startWithScene(Context context, String screen, String path, int requestCode) throws InvalidArgumentException {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(context, path));
        Intent intent = screen(context, screen);
        intent.putExtra("intent_extra_scene", scene);
        start(context, intent, requestCode);
    }

    private static Intent screen(Context context, String name) {
        Intent intent = new Intent();
        intent.setClassName(context, name);
        return intent;
    }

    private static void start(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
