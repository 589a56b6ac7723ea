/*
 * Reverses a video clip with ExportUtils.reverseExport into a temp mp4 and hands back a new
 * MediaObject or Scene that carries the source's edit state. A static cache, keyed by the source
 * path's MD5 plus the flip type, lets repeat requests reuse a reversed file that still exists on
 * disk. The menu entry points first obtain a flip type, either from a list dialog or directly on
 * pad UI. They then run the export behind a loading dialog that can be cancelled and that keeps
 * the screen on. A null MediaObject or Scene in a callback means the menu was cancelled, the
 * export failed, or the reversed media could not be built.
 */
package app.edit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.ui.LoadingDialog;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.vecore.utils.ExportUtils;

import java.util.HashMap;

import app.media.PathUtils2;
import app.media.DialogUtils;

public class VideoReverser {

    /**
     * Shared by all instances. Key example: the MD5 hex of the source path followed by the flip
     * type, so flip types 1 and 2 of one file are separate entries. An entry is reused only while
     * FileUtils.isExist finds its file; otherwise the clip is exported again and the entry is
     * overwritten.
     */
    private final static HashMap<String, String> pathCache = new HashMap<>();

    /**
     * Hosts the dialogs and window flags; its application context is what the export receives.
     */
    private final Activity activity;

    public VideoReverser(Activity activity) {
        this.activity = activity;
    }

    /**
     * If the reversed file cannot be opened as media, the exception is printed and the
     * listener's onFailed is called.
     */
    private void deliverCachedMedia(String oPath, ReverseListener listener) {
        // Used both on a cache hit and after a fresh export. With a null listener nothing is
        // built.
        if (listener != null) {
            try {
                listener.onReversed(new MediaObject(oPath));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                listener.onFailed();
            }
        }
    }

    /**
     * Builds a one-clip scene from the reversed file; the original media's tag must be a VideoOb.
     * The original's VideoOb loses its pack. The new clip gets a VideoOb spanning 0 to its trim
     * end, plus a pack pointing back at the original over rStart to rStart plus that length.
     * Example: rStart 2.0 and a reversed trim end of 5.0 give a pack range of 2.0 to 7.0. An
     * InvalidArgumentException yields onSceneReady(null).
     */
    private void buildReverseScene(String rPath, int flipType, MediaObject oMedia, Scene scene, SceneListener listener) {
        final Scene nScene = VirtualVideo.createScene();
        try {
            MediaObject media1 = nScene.addMedia(rPath);
            VideoReverser.copyEditState(media1, oMedia);

            VideoOb vob1 = (VideoOb) oMedia.getTag();
            vob1.setVideoObjectPack(null);
            VideoOb vob2 = new VideoOb(0f, media1.getTrimEnd(), 0, media1.getTrimEnd(), 0, media1.getTrimEnd(), 0, null, vob1.getCropMode());
            oMedia.setTag(vob1);
            VideoObjectPack pack = new VideoObjectPack(oMedia, true, vob1.rStart, vob1.rStart + media1.getTrimEnd());
            pack.setType(flipType);
            vob2.setVideoObjectPack(pack);
            media1.setTag(vob2);
            nScene.setTransition(scene.getTransition());

            if (listener != null) {
                listener.onSceneReady(nScene);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onSceneReady(null);
            }
        }
    }

    /**
     * Links the clips the same way as buildReverseScene, but for a lone MediaObject, and a missing
     * tag is allowed. In that case the crop mode defaults to 1 and the pack range to 0 to 0.
     */
    private void buildReverseMedia(String rPath, int flipType, MediaObject oMedia, MediaListener listener) {
        try {
            MediaObject media1 = new MediaObject(rPath);
            copyEditState(media1, oMedia);

            VideoOb vob1 = (VideoOb) oMedia.getTag();
            if (vob1 != null) {
                vob1.setVideoObjectPack(null);
            }
            VideoOb vob2 = new VideoOb(0f, media1.getTrimEnd(), 0, media1.getTrimEnd(), 0, media1.getTrimEnd(), 0, null, vob1 != null ? vob1.getCropMode() : 1);
            oMedia.setTag(vob1);
            VideoObjectPack pack = new VideoObjectPack(oMedia, true,
                    vob1 == null ? 0f : vob1.rStart,
                    vob1 == null ? 0f : vob1.rStart + media1.getTrimEnd());
            pack.setType(flipType);
            vob2.setVideoObjectPack(pack);
            media1.setTag(vob2);

            if (listener != null) {
                listener.onMediaReady(media1);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onMediaReady(null);
            }
        }
    }

    /**
     * Reuses a cached reversed file while it exists, else exports to a new temp path. The key is
     * computed once here and captured by the export listener, so a successful export is stored
     * under the same key the lookup used.
     */
    private void reverseMedia(MediaObject mediaObject, int flipType, MediaListener mediaListener) {
        String oPath = mediaObject.getMediaPath();
        String key = MD5.getMD5(oPath) + flipType;
        String rPath = pathCache.get(key);
        if (FileUtils.isExist(rPath)) {
            buildReverseMedia(rPath, flipType, mediaObject, mediaListener);
            return;
        }

        String path = PathUtils2.getTempFilePath("reverse", "mp4");
        VideoConfig videoConfig = new VideoConfig();
        // Fills videoConfig from the source file before it is handed to the export.
        VirtualVideo.getMediaInfo(oPath, videoConfig, true);
        ExportUtils.reverseExport(activity.getApplicationContext(),
                mediaObject,
                path,
                videoConfig,
                flipType,
                new ExportListener() {

                    // Set by cancelExport once the user confirms; from then on onExporting returns
                    // false.
                    private boolean isCancel = false;

                    // The dialog is created lazily and cannot be dismissed by back or by an
                    // outside touch. Its cancel action asks for confirmation rather than stopping
                    // at once. The keep-screen-on flag set here is cleared in onExportEnd.
                    @Override
                    public void onExportStart() {
                        if (null == loadingDialog) {
                            loadingDialog = new LoadingDialog.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false).setListener(()->showCancelConfirm()).create();
                        }
                        loadingDialog.show();
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public boolean onExporting(int cur, int max) {
                        if (null != loadingDialog) {
                            loadingDialog.setProgress(activity.getString(R.string.template_reverse) + cur * 100f / max + "%");
                        }
                        return !isCancel;
                    }

                    @Override
                    public void onExportEnd(int resultCode, int state, String finalPath) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Dialog dialog = loadingDialog;
                        if (null != dialog) {
                            dialog.dismiss();
                            loadingDialog = null;
                        }
                        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                            pathCache.put(key, path);
                            buildReverseMedia(path, flipType, mediaObject, mediaListener);
                        } else {
                            if (mediaListener != null) {
                                mediaListener.onMediaReady(null);
                            }
                        }
                    }

                    // Belongs to this one export; onExportEnd sets it back to null after
                    // dismissing it.
                    private LoadingDialog loadingDialog;

                    private void showCancelConfirm() {
                        DialogUtils.showConfirmDialog(activity, "",
                                activity.getString(R.string.reverse_cancel),
                                activity.getString(R.string.no), null,
                                activity.getString(R.string.yes),
                                (dialogInterface, i) -> cancelExport(dialogInterface, i));
                    }

                    // Dismisses the progress dialog but leaves the field set; onExportEnd
                    // dismisses and clears it when the export stops.
                    private void cancelExport(DialogInterface dialogInterface, int i) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        isCancel = true;
                    }
                });
    }

    /**
     * Reverses only the first media of the scene, so the scene must hold at least one. Otherwise
     * it follows reverseMedia and ends in buildReverseScene.
     */
    private void reverseScene(Scene scene, int flipType, SceneListener sceneListener) {

        MediaObject sceneMedia = scene.getAllMedia().get(0);
        String oPath = sceneMedia.getMediaPath();
        String key = MD5.getMD5(oPath) + flipType;
        String rPath = pathCache.get(key);
        if (FileUtils.isExist(rPath)) {
            buildReverseScene(rPath, flipType, sceneMedia, scene, sceneListener);
            return;
        }

        String outPath = PathUtils2.getTempFilePath("reverse", "mp4");
        VideoConfig videoConfig = new VideoConfig();
        VirtualVideo.getMediaInfo(oPath, videoConfig, true);
        ExportUtils.reverseExport(activity.getApplicationContext(),
                sceneMedia,
                outPath,
                videoConfig,
                flipType,
                new ExportListener() {

                    private boolean isCancel = false;

                    @Override
                    public void onExportStart() {
                        if (null == loadingDialog) {
                            loadingDialog = new LoadingDialog.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false).setListener(()->showCancelConfirm()).create();
                        }
                        loadingDialog.show();
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public boolean onExporting(int cur, int max) {
                        if (null != loadingDialog) {
                            loadingDialog.setProgress(activity.getString(R.string.template_reverse) + cur * 100f / max + "%");
                        }
                        return !isCancel;
                    }

                    @Override
                    public void onExportEnd(int resultCode, int state, String finalPath) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Dialog dialog = loadingDialog;
                        if (null != dialog) {
                            dialog.dismiss();
                            loadingDialog = null;
                        }
                        // The cache entry is written before the scene is built, so the file stays
                        // cached even if buildReverseScene then fails.
                        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                            pathCache.put(key, outPath);
                            buildReverseScene(outPath, flipType, sceneMedia, scene, sceneListener);
                        } else {
                            if (sceneListener != null) {
                                sceneListener.onSceneReady(null);
                            }
                        }
                    }

                    private LoadingDialog loadingDialog;

                    private void showCancelConfirm() {
                        DialogUtils.showConfirmDialog(activity, "",
                                activity.getString(R.string.reverse_cancel),
                                activity.getString(R.string.no), null,
                                activity.getString(R.string.yes),
                                (dialogInterface, i) -> cancelExport(dialogInterface, i));
                    }

                    private void cancelExport(DialogInterface dialogInterface, int i) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        isCancel = true;
                    }
                });
    }

    /**
     * flipType values come from showReverseMenu; onCancel fires when the menu is dismissed without
     * a choice.
     */
    public interface ChoiceListener {
        void onOptionSelected(int flipType);

        void onCancel();
    }

    public interface MediaListener {
        void onMediaReady(MediaObject mediaObject);
    }

    /**
     * Copies rotation, mute, mix, speed, flip and display rect from source to destination, and
     * rescales the source clip rect into the destination's pixel size. An all-zero clip rect means
     * the whole frame and is first set to 0,0,sw,sh. Each edge is scaled by dw/sw or dh/sh and
     * rounded up. Example: a 1920x1080 source with clip left 100 and a 1280x720 destination give
     * 100*1280/1920 = 66.67, stored as 67.
     */
    public static void copyEditState(MediaObject dstMedia, MediaObject srcMedia) {
        int dw = dstMedia.getWidth();
        int dh = dstMedia.getHeight();
        int sw = srcMedia.getWidth();
        int sh = srcMedia.getHeight();
        int angle = srcMedia.getAngle();
        RectF reverseRect = srcMedia.getClipRectF();
        RectF distRect = srcMedia.getShowRectF();
        if (reverseRect.left == 0 & reverseRect.right == 0
                & reverseRect.top == 0 & reverseRect.bottom == 0) {
            reverseRect.right = sw;
            reverseRect.bottom = sh;
        }
        RectF tempRect = new RectF();
        tempRect.left = (int) Math.ceil(reverseRect.left * dw / sw);
        tempRect.right = (int) Math.ceil(reverseRect.right * dw / sw);
        tempRect.top = (int) Math.ceil(reverseRect.top * dh / sh);
        tempRect.bottom = (int) Math.ceil(reverseRect.bottom * dh / sh);
        dstMedia.setAngle(angle);
        dstMedia.setShowAngle(srcMedia.getShowAngle());
        dstMedia.setAudioMute(srcMedia.isAudioMute());
        dstMedia.setMixFactor(srcMedia.getMixFactor());
        dstMedia.setSpeed(srcMedia.getSpeed());
        dstMedia.setFlipType(srcMedia.getFlipType());
        dstMedia.setShowRectF(distRect);
        dstMedia.setClipRectF(tempRect);
    }

    /**
     * onFailed covers both a failed export and a reversed file that cannot be opened as media.
     */
    public interface ReverseListener {
        void onReversed(MediaObject mediaObject);

        void onFailed();
    }

    /**
     * Unlike the menu entry points, this export cannot be cancelled: the loading dialog has no
     * cancel action and onExporting always returns true. The result is a plain MediaObject of the
     * reversed file, with no edit state copied from the source.
     */
    public void reverseMediaToFile(MediaObject mediaObject, int flipType, ReverseListener reverseListener) {
        String oPath = mediaObject.getMediaPath();
        String key = MD5.getMD5(oPath) + flipType;
        String path = pathCache.get(key);
        if (FileUtils.isExist(path)) {
            deliverCachedMedia(path, reverseListener);
            return;
        }

        String outPath = PathUtils2.getTempFilePath("reverse", "mp4");
        VideoConfig videoConfig = new VideoConfig();
        VirtualVideo.getMediaInfo(oPath, videoConfig, true);
        ExportUtils.reverseExport(activity.getApplicationContext(),
                mediaObject,
                outPath,
                videoConfig,
                flipType,
                new ExportListener() {

                    @Override
                    public void onExportStart() {
                        if (null == loadingDialog) {
                            loadingDialog = new LoadingDialog.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false).create();
                        }
                        loadingDialog.show();
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public boolean onExporting(int cur, int max) {
                        if (null != loadingDialog) {
                            loadingDialog.setProgress(activity.getString(R.string.template_reverse) + cur * 100f / max + "%");
                        }
                        return true;
                    }

                    @Override
                    public void onExportEnd(int resultCode, int state, String finalPath) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Dialog dialog = loadingDialog;
                        if (null != dialog) {
                            dialog.dismiss();
                            loadingDialog = null;
                        }
                        // Delivery goes through deliverCachedMedia, so an output that cannot be
                        // opened still ends in onFailed, even though its path was cached.
                        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                            pathCache.put(key, outPath);
                            VideoReverser.this.deliverCachedMedia(outPath, reverseListener);
                        } else {
                            if (reverseListener != null) {
                                reverseListener.onFailed();
                            }
                        }
                    }

                    private LoadingDialog loadingDialog;
                });
    }

    /**
     * Cancelling the menu reports a null scene, the same signal as a failed export.
     */
    public void reverseSceneWithMenu(Scene scene, SceneListener sceneListener) {
        showReverseMenu(activity, new ChoiceListener() {
            @Override
            public void onOptionSelected(int flipType) {
                reverseScene(scene, flipType, sceneListener);
            }

            @Override
            public void onCancel() {
                if (sceneListener != null) {
                    sceneListener.onSceneReady(null);
                }
            }
        });
    }

    /**
     * On pad UI the menu is skipped and flip type 2 is chosen directly. Otherwise both a choice
     * and a back-press cancel are passed to the listener; a null listener turns both into no-ops.
     */
    public static void showReverseMenu(Context context, ChoiceListener choiceListener) {
        boolean isPadUI = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPadUI) {
            if (choiceListener != null) {
                choiceListener.onOptionSelected(2);
            }
            return;
        }
        Dialog dialog = DialogUtils.showListDialog(context,
                "",
                context.getResources().getStringArray(R.array.reverse_menu),
                (dialogInterface, i) -> onReverseMenuClick(choiceListener, dialogInterface, i));

        dialog.setCancelable(true);
        dialog.setOnCancelListener((l) -> onReverseMenuCancel(choiceListener, l));
    }

    /**
     * Maps menu index to flip type: index 0 gives 1, index 2 gives 2, and index 1 or any other
     * index gives 0.
     */
    private static void onReverseMenuClick(ChoiceListener choiceListener, DialogInterface dialogInterface, int i) {
        int flipType = 0;
        if (i == 0) {
            flipType = 1;
        } else if (i == 2) {
            flipType = 2;
        }
        if (choiceListener != null) {
            choiceListener.onOptionSelected(flipType);
        }
    }

    private static void onReverseMenuCancel(ChoiceListener choiceListener, DialogInterface dialogInterface) {
        if (choiceListener != null) {
            choiceListener.onCancel();
        }
    }

    /**
     * Follows the same flow as reverseSceneWithMenu but yields a MediaObject through reverseMedia.
     */
    public void reverseMediaWithMenu(MediaObject mediaObject, MediaListener mediaListener) {
        showReverseMenu(activity, new ChoiceListener() {
            @Override
            public void onOptionSelected(int flipType) {
                reverseMedia(mediaObject, flipType, mediaListener);
            }

            @Override
            public void onCancel() {
                if (mediaListener != null) {
                    mediaListener.onMediaReady(null);
                }
            }
        });
    }

    /**
     * Receives null when the menu was cancelled, the export failed, or the scene could not be
     * built.
     */
    public interface SceneListener {
        void onSceneReady(Scene outputScene);
    }

}
