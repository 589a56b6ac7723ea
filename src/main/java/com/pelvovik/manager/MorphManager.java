/*
 * Turns a morph file picked by the user into a MorphInfo: parsing reads the whole stream as UTF-8
 * text and hands it to parse, which builds one AnimationObject per key frame. Any read or JSON
 * failure, a missing or non-positive fps, or an empty key frame list gives null, so callers only
 * need to test for null.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import com.pelvovik.model.MorphInfo;
import com.vecore.models.AnimationObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a morph file that the user picks: JSON {"fps": 25, "keyframes": [{"time": 0.0,
 * "rect": [left, top, right, bottom], "angle": 0}, ...]} with the rect as fractions of the preview.
 */
public class MorphManager {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final MorphManager INSTANCE = new MorphManager();

    public static MorphManager getInstance() {
        return INSTANCE;
    }

    /** The morph in the file, or null when it cannot be read or is no morph. */
    public MorphInfo parsing(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks; read gives -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return parse(out.toString("UTF-8"));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public MorphInfo parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // A missing fps falls back to 0, which the check before the return turns into null;
            // "keyframes", each "rect" with four numbers and each "time" are required, and a
            // missing one throws JSONException.
            int fps = root.optInt("fps", 0);
            JSONArray frames = root.getJSONArray("keyframes");
            List<AnimationObject> list = new ArrayList<>();
            for (int i = 0; i < frames.length(); i++) {
                JSONObject frame = frames.getJSONObject(i);
                JSONArray r = frame.getJSONArray("rect");
                RectF rect = new RectF((float) r.getDouble(0), (float) r.getDouble(1), (float) r.getDouble(2), (float) r.getDouble(3));
                list.add(new AnimationObject((float) frame.getDouble("time")).setRectPosition(rect)
                        .setRotate((float) frame.optDouble("angle", 0)));
            }
            // For example {"fps": 25, "keyframes": []} or any fps of 0 gives null.
            return fps <= 0 || list.isEmpty() ? null : new MorphInfo(fps, list);
        } catch (JSONException e) {
            return null;
        }
    }
}
