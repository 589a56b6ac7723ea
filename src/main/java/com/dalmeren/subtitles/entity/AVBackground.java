package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import com.dalmeren.common.BaseObject;

/**
 * A project's background as saved in its av.json. Type 1 is a colour ("#RRGGBB"), 2 a picture, 3 the
 * overlay picture of the rongTu layer, 4 a gif and 5 a video; value is the colour or the file path.
 * cropRect holds the left, top, right and bottom fractions of the shown area, {0, 0, 1, 1} for the
 * whole frame.
 */
@Keep
public class AVBackground extends BaseObject {

    private int type;
    private String value;
    private float[] cropRect = new float[]{0, 0, 1f, 1f};

    public AVBackground() {
    }

    public AVBackground(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public void set(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public float[] getCropRect() {
        return cropRect;
    }

    public void setCropRect(float[] cropRect) {
        this.cropRect = cropRect;
    }
}
