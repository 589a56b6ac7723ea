package com.pelvovik.model.template.bean;

import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where an item shows in the frame, as fractions of the frame (left, top, right, bottom), in a
 * template's JSON.
 */
public class SizeInfo {

    private static final String KEY_LEFT = "left";
    private static final String KEY_TOP = "top";
    private static final String KEY_RIGHT = "right";
    private static final String KEY_BOTTOM = "bottom";

    private final RectF showRectF = new RectF();

    public RectF getShowRectF() {
        return new RectF(showRectF);
    }

    public void setShowRectF(RectF rect) {
        if (rect == null) {
            showRectF.setEmpty();
        } else {
            showRectF.set(rect);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_LEFT, showRectF.left);
            json.put(KEY_TOP, showRectF.top);
            json.put(KEY_RIGHT, showRectF.right);
            json.put(KEY_BOTTOM, showRectF.bottom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** False (and nothing read) when there is no object. */
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        showRectF.set((float) json.optDouble(KEY_LEFT, 0), (float) json.optDouble(KEY_TOP, 0),
                (float) json.optDouble(KEY_RIGHT, 0), (float) json.optDouble(KEY_BOTTOM, 0));
        return true;
    }
}
