/*
 * Loads a cover template from its directory: the landscape config and then the portrait config are
 * each read as text and passed to parseConfig. parseConfig splits the "subtitleExs" entries into
 * text items and stickers. It stores them, with an aspect ratio, as that orientation's CoverConfig
 * on the shared CoverTemplateInfo. A missing directory, or an info that already reports itself
 * parsed, ends the work before any file is read. An empty or malformed config leaves its
 * orientation unset.
 */
package app.cover;

import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.vecore.base.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverTemplateHelper {

    /**
     * Empty data does nothing. Any JSONException is printed and leaves this orientation unset,
     * even if some entries were already read. Examples are a missing "subtitleExs" array or a size
     * object without width or height.
     */
    private static void parseConfig(String data, CoverTemplateInfo coverTemplateInfo, boolean isPortrait) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject JO = new JSONObject(data);
                JSONArray jsonArray = JO.getJSONArray("subtitleExs");

                List<TemplateWordExt> words = new ArrayList<>();
                List<TemplateSticker> stickers = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    // An entry counts as text only when it has a "wordItem" key; every other entry
                    // becomes a sticker.
                    if (jo.has("wordItem")) { //文字
                        TemplateWordExt ltwe = new TemplateWordExt();
                        ltwe.readJson(jo);
                        words.add(ltwe);
                    } else {
                        TemplateSticker lts = new TemplateSticker();
                        lts.readJson(jo);
                        stickers.add(lts);
                    }
                }
                // -1 marks an absent size object. With width 1080 and height 1920 the ratio is
                // 1080 / 1920 = 0.5625.
                float ratio = -1;
                JSONObject size = JO.optJSONObject("size");
                if (size != null) {
                    ratio = size.getInt("width") * 1.0f / size.getInt("height");
                }

                // Without a size, the ratio falls back to 9/16 (0.5625) for portrait or 16/9
                // (about 1.78) for landscape.
                if (isPortrait)
                    coverTemplateInfo.setPortrait(new CoverConfig(ratio == -1 ? (9 / 16f) : ratio, words, stickers));
                else
                    coverTemplateInfo.setLandscape(new CoverConfig(ratio == -1 ? (16 / 9f) : ratio, words, stickers));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void parse(CoverTemplateInfo coverTemplateInfo) {
        String path = coverTemplateInfo.getPath();
        File file = new File(path);
        if (!file.exists()) {
            Log.e("CoverTemplateHelper", "parseCoverTemplate: " + path);
            return;
        }

        // The existence check comes first, so a missing directory is logged even when the info
        // reports parsed. Nothing in this class sets the flag.
        if (coverTemplateInfo.isParsed())
            return;

        {
            File nfile = new File(file, "config_landscape.json");
            String data = FileUtils.readTxtFile(nfile);
            CoverTemplateHelper.parseConfig(data, coverTemplateInfo, false);
        }

        {
            File nfile = new File(file, "config_portrait.json");
            String data = FileUtils.readTxtFile(nfile);
            CoverTemplateHelper.parseConfig(data, coverTemplateInfo, true);
        }
    }
}
