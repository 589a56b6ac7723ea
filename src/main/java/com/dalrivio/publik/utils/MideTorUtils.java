package com.dalrivio.publik.utils;

import android.text.TextUtils;

import com.dalrivio.publik.model.particle.MideTorInfo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.Music;
import com.vecore.VirtualVideo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Reads a downloaded AE template archive: unpacks it beside the archive (a folder of the same name)
 * and describes it as a {@link MideTorInfo} whose data path is that folder. The folder's
 * {@value #CONFIG}, when there is one, gives the template's length in seconds, its size, how many
 * pictures, texts and videos it takes, whether it repeats, and its music file.
 */
public final class MideTorUtils {
    public static final String CONFIG = "config.json";

    private MideTorUtils() {
    }

    public static MideTorInfo parseAE(String zipPath) throws IOException, JSONException {
        File zip = new File(zipPath);
        if (!zip.exists()) {
            throw new IOException("template not found: " + zipPath);
        }
        String name = zip.getName();
        int dot = name.lastIndexOf('.');
        File dir = new File(zip.getParentFile(), dot > 0 ? name.substring(0, dot) : name + "_ae");
        if (!dir.exists() || dir.list() == null || dir.list().length == 0) {
            FileUtils.unzip(zip, dir);
        }
        MideTorInfo info = new MideTorInfo();
        info.setZipFile(zipPath);
        info.setDataPath(dir.getAbsolutePath());
        File config = new File(dir, CONFIG);
        if (config.exists()) {
            JSONObject o = new JSONObject(FileUtils.readTxtFile(config));
            info.setDurationMs((int) (o.optDouble("duration") * 1000));
            int w = o.optInt("width");
            int h = o.optInt("height");
            if (w > 0 && h > 0) {
                info.setCoverAsp(w / (float) h, w, h);
            }
            info.setMediaNum(o.optInt("picNum"), o.optInt("textNum"), o.optInt("videoNum"));
            info.setEnableRepeat(o.optBoolean("repeat"));
            String music = o.optString("music");
            if (!TextUtils.isEmpty(music) && new File(dir, music).exists()) {
                try {
                    Music m = VirtualVideo.createMusic(new File(dir, music).getAbsolutePath());
                    info.setMusic(m);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }
}
