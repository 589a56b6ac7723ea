/*
 * Turns a text template's config.json into a SubTemplateInfo. The file is read as UTF-8 and the
 * optional autoSize flag, show rect and text list are copied over. Any read or JSON error is
 * logged and yields null rather than a half-filled style. One shared instance is created lazily
 * under the class lock.
 */
package com.pelvovik.model.subtitle;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads an unpacked text template's config.json:
 * {"autoSize": true, "rect": [left, top, right, bottom] (fractions of the video),
 *  "texts": [{"text", "hint", "font" (a file in the package), "color", "outlineColor" ("#rrggbb"),
 *  "outlineWidth", "bold", "italic"}]}.
 */
public class SubTemplateManager {

    private static final String TAG = "SubTemplateManager";
    private static SubTemplateManager instance;

    public static synchronized SubTemplateManager getInstance() {
        if (instance == null) {
            instance = new SubTemplateManager();
        }
        return instance;
    }

    private SubTemplateManager() {
    }

    /** The template's style, or null when the folder holds no readable config. */
    public SubTemplateInfo parsingConfig(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        File config = new File(localPath, "config.json");
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
            SubTemplateInfo info = new SubTemplateInfo();
            info.setAutoSize(root.optBoolean("autoSize", true));
            JSONArray rect = root.optJSONArray("rect");
            // A rect with any count other than four is ignored, and the style keeps a null rect. A
            // non-numeric entry throws and fails the whole parse.
            if (rect != null && rect.length() == 4) {
                info.setShowRect(new RectF((float) rect.getDouble(0), (float) rect.getDouble(1),
                        (float) rect.getDouble(2), (float) rect.getDouble(3)));
            }
            JSONArray texts = root.optJSONArray("texts");
            // A missing texts array gives an empty list, which applyTo treats as keeping the
            // caption's own items. An entry that is not an object throws and fails the parse.
            for (int i = 0; texts != null && i < texts.length(); i++) {
                JSONObject jo = texts.getJSONObject(i);
                SubTemplateInfo.Text text = new SubTemplateInfo.Text();
                text.text = jo.optString("text", null);
                text.hint = jo.optString("hint", null);
                String font = jo.optString("font", null);
                // Font names are relative to the template folder: "f.ttf" in "/data/t1" becomes
                // "/data/t1/f.ttf". An empty or absent name leaves null, the default font.
                text.fontFile = TextUtils.isEmpty(font) ? null : new File(localPath, font).getPath();
                text.color = parseColor(jo.optString("color"), text.color);
                text.outlineColor = parseColor(jo.optString("outlineColor"), text.outlineColor);
                text.outlineWidth = (float) jo.optDouble("outlineWidth", 0);
                text.bold = jo.optBoolean("bold");
                text.italic = jo.optBoolean("italic");
                info.getTexts().add(text);
            }
            return info;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "parsingConfig: " + config, e);
            return null;
        }
    }

    private static int parseColor(String value, int fallback) {
        try {
            // optString gives "" for a missing key, so an absent colour keeps the fallback (white
            // text, 0 outline). A string Color.parseColor cannot read makes it throw, which also
            // falls back.
            return TextUtils.isEmpty(value) ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
