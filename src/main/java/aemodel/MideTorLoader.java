package aemodel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an unpacked AE effect template. Its config.json names the parts as the book templates' does
 * (jsonData, videoBg, mvColor, mvMask: paths relative to the folder) and its audio ("audio", with
 * "audioEditable", true unless it says false). The replaceable pictures are the image assets of the
 * animation json (each asset's id, w, h, u and p).
 */
public class MideTorLoader {

    /** The template in that folder, or null when its config or animation json can't be read. */
    public MideTor load(String folder) {
        if (folder == null) {
            return null;
        }
        try {
            JSONObject config = new JSONObject(read(new File(folder, "config.json")));
            String dataJson = config.optString("jsonData", null);
            if (dataJson == null || dataJson.isEmpty()) {
                return null;
            }
            JSONObject anim = new JSONObject(read(new File(folder, dataJson)));
            List<AeImageItem> images = new ArrayList<>();
            JSONArray assets = anim.optJSONArray("assets");
            for (int i = 0; assets != null && i < assets.length(); i++) {
                JSONObject a = assets.optJSONObject(i);
                if (a == null || a.optString("p").isEmpty() || a.optInt("w") <= 0 || a.optInt("h") <= 0) {
                    continue;
                }
                images.add(new AeImageItem(a.optString("id"), a.optInt("w"), a.optInt("h"),
                        a.optString("u"), a.optString("p"), MideTor.EDIT_DIR));
            }
            String audio = config.optString("audio", null);
            MideTor.AudioMp3 audioMp3 = audio == null || audio.isEmpty() ? null
                    : new MideTor.AudioMp3(audio, config.optBoolean("audioEditable", true));
            return new MideTor(folder, dataJson, config.optString("videoBg", null),
                    config.optString("mvColor", null), config.optString("mvMask", null), audioMp3, images);
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        }
    }
}
