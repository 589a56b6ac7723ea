/*
 * Reads a legacy audio entry from JSON into public fields and turns it into a SoundInfo. readInfo
 * must run first. getData then joins outPath with the stored path and passes the trim and timeline
 * values through TimeUtils.secondsToMs. The result is cached, so later calls return the same
 * SoundInfo whatever outPath they pass.
 */
package com.pelvovik.model.template.old;

import com.pelvovik.model.SoundInfo;

import org.json.JSONObject;

import app.media.PathUtils2;
import app.media.TimeUtils;

/**
 * 文件说明：旧版本的配置文件，用于解析数据
 */
public class AudioOld {
    private final static String KEY_PATH = "path";
    private final static String KEY_BIT_RATE = "bitRate";
    private final static String KEY_SAMPLE_RATE = "sampleRate";
    private final static String KEY_CHANNEL = "channel";
    private final static String KEY_TIMELINE_FROM = "timelineFrom";
    private final static String KEY_TIMELINE_TO = "timelineTo";
    private final static String KEY_TRIM_IN = "trimIn";
    private final static String KEY_TRIM_OUT = "trimOut";
    private final static String KEY_DURATION = "duration";
    public String path;
    public float bitRate, timelineFrom, timelineTo, trimIn, trimOut, duration;
    public int sampleRate, channel;
    private SoundInfo mSoundInfo;

    public SoundInfo getData(String outPath) {
        if (mSoundInfo == null) {
            String audioPath = PathUtils2.joinPath(outPath, path);
            mSoundInfo = new SoundInfo();
            mSoundInfo.setPath(audioPath);
            mSoundInfo.setTrimTime(TimeUtils.secondsToMs(trimIn), TimeUtils.secondsToMs(trimOut));
            mSoundInfo.setLineTime(TimeUtils.secondsToMs(timelineFrom), TimeUtils.secondsToMs(timelineTo));
        }
        return mSoundInfo;
    }

    /**
     * Overwrites all fields. Absent keys give an empty path, 0 for the ints and NaN for the floats
     * read through optDouble. Returns false only for a null object.
     */
    public boolean readInfo(JSONObject info) {
        if (info == null)
            return false;
        path = info.optString(KEY_PATH);
        bitRate = (float) info.optDouble(KEY_BIT_RATE);
        sampleRate = info.optInt(KEY_SAMPLE_RATE);
        channel = info.optInt(KEY_CHANNEL);
        timelineFrom = (float) info.optDouble(KEY_TIMELINE_FROM);
        timelineTo = (float) info.optDouble(KEY_TIMELINE_TO);
        trimIn = (float) info.optDouble(KEY_TRIM_IN);
        trimOut = (float) info.optDouble(KEY_TRIM_OUT);
        duration = (float) info.optDouble(KEY_DURATION);
        return true;
    }

}
