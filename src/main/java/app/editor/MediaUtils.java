package app.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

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

import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;
import app.media.BitmapSaver;
import app.media.PathUtils2;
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
            nextPip = (IPip) paramHander.getPipList().get(index + 1);
        }
        DataManager.upInsertCollage(vvFactory, collageInfo, nextPip);
    }

    /**
     * Untagged pips match by their media object's id, and tagged ones by the tag's pip id, both
     * against info's id. Pips without a media object are skipped. All matches are swapped first,
     * then updatePip runs once per match. Null or empty pips does nothing.
     */
    public static void updatePipMedia(ArrayList<ExtEffectInfo> pips, MediaObject newMediaObject,
                                      CollageInfo info, VirtualVideo vvFactory) {
        if (pips != null && pips.size() > 0) {
            int oldId = info.getId();
            List<ExtEffectInfo> list = new ArrayList<>();
            for (ExtEffectInfo pip : pips) {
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
}
