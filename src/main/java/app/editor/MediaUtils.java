package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.vecore.VirtualVideo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;
import app.media.BitmapSaver;
import app.media.PathUtils2;
import app.media.TimeFormatter;
import app.media.TimeUtils;

public class MediaUtils {
    /**
     * The bitmap takes the size of the scene's first media, so the scene needs at least one.
     * Returns the saved jpg path, or null if the snapshot fails.
     */
    public static String extractSnapshot(Context context, float frameRate, Scene scene, float time) {
        SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        Bitmap b = Bitmap.createBitmap(scene.getAllMedia().get(0).getWidth(), scene.getAllMedia().get(0).getHeight(), Bitmap.Config.ARGB_8888);
        VirtualVideo v = new VirtualVideo();
        v.addScene(scene);
        String outpath = null;
        if (v.getSnapshot(context, time, b, true)) {
            outpath = PathUtils2.getTempFilePath("freeze", "jpg");
            BitmapSaver.saveBitmap(b, outpath);
        }
        // The bitmap is recycled on both paths, so it must not be used after this.
        b.recycle();
        return outpath;
    }

    /**
     * Returns null if the MediaObject constructor throws. The intrinsic duration is set to 3.0 and
     * the default image animation is cleared.
     */
    public static MediaObject createMediaObject(String path) {
        MediaObject object = null;
        try {
            object = new MediaObject(path);
            object.setIntrinsicDuration(3.0F);
            object.setClearImageDefaultAnimation(true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * The next pip is the entry after collageInfo. It stays null when collageInfo is last or
     * absent; for example, index 2 in a list of 3 has no next.
     */
    public static void updateCollagePip(ParamHandler paramHander, CollageInfo collageInfo, VirtualVideo vvFactory) {
        int index = paramHander.getPipList().indexOf(collageInfo);
        IPip nextPip = null;

        if (index >= 0 && index < paramHander.getPipList().size() - 1) {
            nextPip = paramHander.getPipList().get(index + 1);
        }
        DataManager.upInsertCollage(vvFactory, collageInfo, nextPip);
    }

    /**
     * Untagged pips match by their media object's id, and tagged ones by the tag's pip id, both
     * against info's id. Pips without a media object are skipped. All matches are swapped first,
     * then updatePip runs once per match. Null or empty pips does nothing.
     */
    public static void updatePipMedia(List<? extends IPip> pips, MediaObject newMediaObject,
                                      CollageInfo info, VirtualVideo vvFactory) {
        if (pips != null && pips.size() > 0) {
            int oldId = info.getId();
            List<ExtEffectInfo> list = new ArrayList<>();
            for (IPip item : pips) {
                if (!(item instanceof ExtEffectInfo)) {
                    continue;
                }
                ExtEffectInfo pip = (ExtEffectInfo) item;
                MediaObject mediaObject = pip.getPIPMediaobject();
                if (mediaObject != null) {
                    EffectsTag tag = (EffectsTag) pip.getTag();
                    if (tag == null) {
                        if (mediaObject.getId() == oldId) {
                            pip.setPIPMediaobject(newMediaObject);
                            list.add(pip);
                        }
                    } else {
                        if (tag.getPipId() == info.getId()) {
                            pip.setPIPMediaobject(newMediaObject);
                            list.add(pip);
                        }
                    }
                }
            }

            if (list.size() > 0) {
                for (ExtEffectInfo effectInfo : list) {
                    vvFactory.updatePip(effectInfo);
                }
            }
        }
    }

    /**
     * The engine filters of a toning: its lookup (the picked filter) and its skin beauty, each
     * when set. No toning gives an empty list.
     */
    public static List<VisualFilterConfig> buildToneList(IMediaParamImp param) {
        return TimeUtils.getFilterConfigs(param);
    }

    /** Opens this app's page of the system settings (its permissions among them). */
    public static Intent getAppSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    public static Intent getSettingsIntent(Context context) {
        return getAppSettingsIntent(context);
    }

    /** Opens the system settings page of the package, for a result under requestCode. */
    public static void gotoAppSettings(Activity activity, String packageName, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)), requestCode);
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    public static float msToSeconds(int ms) {
        return ms / 1000f;
    }

    /** The name part of a particle file whose source has no path: the time it is made, ms. */
    public static String getDefaultParticleSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The key of a download whose source has no path: the time it is made, ms. */
    public static String getDefaultDownloadKey() {
        return "download" + System.currentTimeMillis();
    }

    public static float ms2s(int ms) {
        return msToSeconds(ms);
    }

    public static int s2ms(float seconds) {
        return toMillis(seconds);
    }

    /** Seconds (the engine's time) as whole milliseconds. */
    public static int toMillis(float seconds) {
        return Math.round(seconds * 1000);
    }

    public static String formatTime(int ms, boolean showHours, boolean showMillis) {
        return TimeFormatter.formatTime(ms, showHours, showMillis);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Width over height of the recorder's frame in an aspect mode: 1 square, 2 3:4, 3 4:3, 5 16:9, else 9:16. */
    public static float getAspectRatio(int mode, Context context) {
        switch (mode) {
            case 1:
                return 1f;
            case 2:
                return 3f / 4;
            case 3:
                return 4f / 3;
            case 5:
                return 16f / 9;
            default:
                return 9f / 16;
        }
    }

    /** The recorder's template modes (4 and 5) record into a template. */
    public static boolean isTemplateType(int uiType) {
        return uiType == 4 || uiType == 5;
    }

    /** A copy of the file in the phone's camera folder (the file itself when it lies there already); null when it cannot be made. */
    public static String createGalleryFile(Context context, String path) {
        if (path == null || !new File(path).exists()) return null;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists() && !dir.mkdirs()) return null;
        File to = new File(dir, new File(path).getName());
        try {
            if (to.getCanonicalPath().equals(new File(path).getCanonicalPath())) return to.getPath();
        } catch (IOException e) {
            return null;
        }
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException e) {
            return null;
        }
        return to.getPath();
    }

    /** Tells the media store of the file, so that the gallery shows it; the path back (null stays null). */
    public static String insertToGallery(Context context, String path) {
        if (path != null) {
            notifyFileSaved(context, path);
        }
        return path;
    }

    public static void notifyFileSaved(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** Copies the file into the gallery and returns the copy's path. */
    public static String saveToAlbum(Context context, String path) throws IOException {
        String saved = insertToGallery(context, createGalleryFile(context, path));
        if (saved == null) throw new IOException("cannot save to the album: " + path);
        return saved;
    }

    /** The file path of a media: a content uri is looked up in the media store, a path stays as it is. */
    public static String getMediaPath(Context context, String pathOrUri) {
        if (pathOrUri == null || !pathOrUri.startsWith("content://")) return pathOrUri;
        try (Cursor c = context.getContentResolver().query(Uri.parse(pathOrUri),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (RuntimeException e) {
            // not readable: the uri is returned as it is
        }
        return pathOrUri;
    }
}
