/*
 * Reads the first entry of a legacy "medias" array into public fields and turns it into a
 * MediaObject. readInfo fills the fields; getData joins outPath with path, creates the MediaObject
 * once and applies the trim and timeline ranges. Unlike AudioOld, these range values are passed as
 * read, with no time conversion.
 */
package com.pelvovik.model.template.old;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

import org.json.JSONArray;
import org.json.JSONObject;

import app.media.PathUtils2;

public class MediaOld {
    private final static String KEY_MEDIA = "medias";
    private final static String KEY_PATH = "path";
    private final static String KEY_TYPE = "type";
    private final static String KEY_BIT_RATE = "bitRate";
    private final static String KEY_FPS = "fps";
    private final static String KEY_TIMELINE_FROM = "timelineFrom";
    private final static String KEY_TIMELINE_TO = "timelineTo";
    private final static String KEY_TRIM_IN = "trimIn";
    private final static String KEY_TRIM_OUT = "trimOut";
    private final static String KEY_DURATION = "duration";
    private final static String KEY_WIDTH = "width";
    private final static String KEY_HEIGHT = "height";
    public String path;
    public int type, height, width;
    public float bitRate, duration;
    public float timelineFrom, timelineTo, trimIn, trimOut;
    public float fps;
    private MediaObject mMediaObject;

    /**
     * If the constructor throws, the exception is printed and null is returned with nothing
     * cached, so the next call tries again. Once created, the same object is returned for any
     * outPath.
     */
    public MediaObject getData(String outPath) {
        if (mMediaObject == null) {
            String videoPath = PathUtils2.joinPath(outPath, path);
            try {
                mMediaObject = new MediaObject(videoPath);
                mMediaObject.setTimeRange(trimIn, trimOut);
                mMediaObject.setTimelineRange(timelineFrom, timelineTo);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return mMediaObject;
    }


    /**
     * Returns true for any non-null object, even with no medias array or an unusable first
     * element; in that case the fields keep their earlier values. Entries after the first are
     * ignored.
     */
    public boolean readInfo(JSONObject info) {
        if (info == null)
            return false;
        JSONArray array = info.optJSONArray(KEY_MEDIA);

        if (array != null) {
            JSONObject object = array.optJSONObject(0);
            // 空数组或首项不是对象时跳过
            if (object != null) {
                path = object.optString(KEY_PATH);
                type = object.optInt(KEY_TYPE);
                bitRate = (float) object.optDouble(KEY_BIT_RATE);
                // Read as a floating value, so a fractional rate such as 29.97 is kept.
                fps = (float) object.optDouble(KEY_FPS, 0);
                // Absent keys here give NaN for the optDouble floats and 0 for width and height,
                // while fps defaults to 0.
                duration = (float) object.optDouble(KEY_DURATION);
                timelineFrom = (float) object.optDouble(KEY_TIMELINE_FROM);
                timelineTo = (float) object.optDouble(KEY_TIMELINE_TO);
                trimIn = (float) object.optDouble(KEY_TRIM_IN);
                trimOut = (float) object.optDouble(KEY_TRIM_OUT);
                width = object.optInt(KEY_WIDTH);
                height = object.optInt(KEY_HEIGHT);
            }
        }
        return true;
    }
}
