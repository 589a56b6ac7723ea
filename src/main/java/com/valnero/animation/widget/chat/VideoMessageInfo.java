/*
 * A video message that reads its duration from the file through MediaInfo whenever the path is
 * set, and formats that duration as minutes and seconds. It uses the POP_STYLE_IMG bubble.
 */
package com.valnero.animation.widget.chat;

import android.text.TextUtils;

import com.lansosdk.videoeditor.MediaInfo;

/**
 * 视频气泡
 */
public class VideoMessageInfo extends MessageInfo {

    public static final float MAX_WIDTH = 300;
    public static final float MAX_HEIGHT = 300;

    private float durationS;
    private String videoPath;
    private boolean isPlaying = false;

    public float getDurationS() {
        return durationS;
    }

    /**
     * Drops the fraction, then pads the seconds to two digits; minutes are not capped. For
     * example, 5.8 gives "0:05", 42 gives "0:42", 75 gives "1:15" and 3605 gives "60:05".
     */
    public String getFormatDuration() {
        int duration = (int) durationS;
        if (duration < 10) {
            return "0:0" + duration;
        } else if (duration < 60) {
            return "0:" + duration;
        }
        int min = duration / 60;
        int second = duration % 60;
        if (second < 10) {
            return "" + min + ":0" + second;
        }
        return "" + min + ":" + second;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * A null or empty path sets the duration to 0; otherwise the longer of the video and audio
     * track durations is used. If prepare() returns false, the previous durationS stays.
     */
    private void init() {
        if (TextUtils.isEmpty(videoPath)) {
            durationS = 0;
        } else {
            MediaInfo info = new MediaInfo(videoPath);
            if (info.prepare()) {
                float v = info.vDuration;
                float a = info.aDuration;
                durationS = v > a ? v : a;
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // The file is probed synchronously, here and in the constructor, each time the path is
        // set.
        init();
    }

    public VideoMessageInfo(String videoPath) {
        super(MESSAGE_TYPE_VIDEO);
        setPopStyle(POP_STYLE_IMG);
        this.videoPath = videoPath;
        init();
    }
}
