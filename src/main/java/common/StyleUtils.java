package common;

import android.graphics.Color;
import android.text.TextUtils;

import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TimeArray;
import com.vecore.base.lib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a sticker or bubble style's config.json from its unpacked folder into the StyleInfo: its
 * source size (width, height), frames (frameArray: time ms, pic file name in the folder, or
 * frames named 0.png, 1.png... frameDuration ms apart when the list is absent), the looping spans
 * (timeArrays: begin, end ms), mask filter (filter, filterPng), size factor (disf), angle, hint,
 * text colour (#RRGGBB) and sounds (music: file names).
 */
public final class StyleUtils {

    /** The kinds of style. */
    public enum StyleType {
        /** A style of the server's lists. */
        special
    }

    public static final String CONFIG_NAME = "config.json";

    private StyleUtils() {
    }

    /** False when the folder holds no readable config. */
    public static boolean readConfig(File dir, StyleInfo info) {
        if (dir == null || info == null) {
            return false;
        }
        String text = FileUtils.readTxtFile(new File(dir, CONFIG_NAME));
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(text);
            info.srcWidth = (float) json.optDouble("width", info.srcWidth);
            info.srcHeight = (float) json.optDouble("height", info.srcHeight);
            info.disf = (float) json.optDouble("disf", info.disf);
            info.rotateAngle = json.optInt("rotateAngle", info.rotateAngle);
            info.setFrameDuration(json.optInt("frameDuration", info.getFrameDuration()));
            info.setSetSizeW(json.optBoolean("setSizeW", info.isSetSizeW()));
            if (json.has("hint")) {
                info.setHint(json.optString("hint"));
            }
            String color = json.optString("textColor");
            if (!TextUtils.isEmpty(color)) {
                try {
                    info.setTextDefaultColor(Color.parseColor(color));
                } catch (IllegalArgumentException ignored) {
                }
            }
            String filter = json.optString("filter");
            info.filter = TextUtils.isEmpty(filter) ? null : filter;
            String filterPng = json.optString("filterPng");
            info.filterPng = TextUtils.isEmpty(filterPng) ? null : new File(dir, filterPng).getPath();

            info.frameArray.clear();
            JSONArray frames = json.optJSONArray("frameArray");
            if (frames != null) {
                for (int i = 0; i < frames.length(); i++) {
                    JSONObject one = frames.getJSONObject(i);
                    FrameInfo frame = new FrameInfo();
                    frame.time = one.optInt("time", i * info.getFrameDuration());
                    frame.pic = new File(dir, one.getString("pic")).getPath();
                    info.frameArray.put(frame.time, frame);
                }
            } else {
                int count = json.optInt("frameCount", 1);
                for (int i = 0; i < count; i++) {
                    File pic = new File(dir, i + ".png");
                    if (!pic.exists()) {
                        break;
                    }
                    FrameInfo frame = new FrameInfo();
                    frame.time = i * info.getFrameDuration();
                    frame.pic = pic.getPath();
                    info.frameArray.put(frame.time, frame);
                }
            }
            info.timeArrays.clear();
            JSONArray spans = json.optJSONArray("timeArrays");
            if (spans != null) {
                for (int i = 0; i < spans.length(); i++) {
                    JSONObject one = spans.getJSONObject(i);
                    info.timeArrays.add(new TimeArray(one.optInt("begin"), one.optInt("end")));
                }
            }
            JSONArray music = json.optJSONArray("music");
            List<String> musicList = new ArrayList<>();
            if (music != null) {
                for (int i = 0; i < music.length(); i++) {
                    musicList.add(new File(dir, music.getString(i)).getPath());
                }
            }
            info.setMusicList(musicList);
            info.mlocalpath = dir.getPath();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
