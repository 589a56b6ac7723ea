/*
 * Converts one key frame between a template's JSON and the player's AnimationObject: readJson and
 * setData fill the fields, and toJson and getData write them out. hasRect records whether a
 * position was actually supplied, so an absent position is left out rather than turned into an
 * all-zero rect. moveFile copies nothing and returns an empty ResultInfo.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;

import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.vecore.models.AnimationObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One key frame of an item's movement in a template's JSON: its time (s), where it shows (a
 * fraction of the frame), its rotation and scale, and whether it is a media's key frame (media)
 * or a caption's. It has no files of its own.
 */
public class AnimKeyframe implements BaseInfo<AnimationObject> {

    private static final String KEY_AT_TIME = "atTime";
    private static final String KEY_RECT = "rect";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_MEDIA = "media";

    private float atTime;
    private final SizeInfo rect = new SizeInfo();
    /**
     * True only when readJson found a "rect" object or setData got a non-null position; toJson and
     * getData write the rect only when it is true.
     */
    private boolean hasRect;
    private float rotate;
    /**
     * 1 means unscaled, so a frame that is never read keeps its size; readJson falls back to the
     * same value.
     */
    private float scale = 1f;
    private boolean media;

    public boolean isMedia() {
        return media;
    }

    public void setMedia(boolean media) {
        this.media = media;
    }

    @Override
    public ResultInfo moveFile(String srcDir, String targetDir, String dstDir) {
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject json) {
        // An entry without "atTime" is rejected and every field keeps its previous value.
        if (json == null || !json.has(KEY_AT_TIME)) {
            return false;
        }
        atTime = (float) json.optDouble(KEY_AT_TIME, 0);
        // SizeInfo.readJson returns false for a missing object and reads nothing, which leaves
        // hasRect false.
        hasRect = rect.readJson(json.optJSONObject(KEY_RECT));
        rotate = (float) json.optDouble(KEY_ROTATE, 0);
        scale = (float) json.optDouble(KEY_SCALE, 1);
        media = json.optBoolean(KEY_MEDIA, false);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_AT_TIME, atTime);
            if (hasRect) {
                json.put(KEY_RECT, rect.toJson());
            }
            json.put(KEY_ROTATE, rotate);
            json.put(KEY_SCALE, scale);
            json.put(KEY_MEDIA, media);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public AnimationObject getData(String path) {
        AnimationObject object = new AnimationObject(atTime).setRotate(rotate).setScale(scale);
        if (hasRect) {
            object.setRectPosition(rect.getShowRectF());
        }
        return object;
    }

    @Override
    public boolean setData(AnimationObject data) {
        if (data == null) {
            return false;
        }
        // setData does not touch media, so the flag keeps whatever readJson or setMedia last set.
        atTime = data.getAtTime();
        RectF position = data.getRectPosition();
        hasRect = position != null;
        // A null position empties the rect, and hasRect is already false for it.
        rect.setShowRectF(position);
        rotate = data.getRotate();
        scale = data.getScale();
        return true;
    }
}
