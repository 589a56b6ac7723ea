package com.pelvovik.model;

import android.graphics.RectF;

/**
 * The tag a scene carries: its background (colour, blurred or picture background), the media's
 * angle and shown rect, its source, and the theme that made it (type 1 opening, 2 ending).
 */
public class ExtSceneParam {

    public static final int THEME_HEAD = 1;
    public static final int THEME_FOOT = 2;

    private int mColor;
    /**
     * Blur strength of the background, -1 for none.
     */
    private float mBgBlur = -1;
    private String mBgPath;
    private int mAngle;
    private RectF mMediaShowRectF;
    private String mSrc;
    private int mThemeId;
    private int mThemeType;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getBgBlur() {
        return mBgBlur;
    }

    public void setBgBlur(float bgBlur) {
        mBgBlur = bgBlur;
    }

    public String getBgPath() {
        return mBgPath;
    }

    public void setBgPath(String bgPath) {
        mBgPath = bgPath;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        mAngle = angle;
    }

    public RectF getMediaShowRectF() {
        return mMediaShowRectF;
    }

    public void setMediaShowRectF(RectF mediaShowRectF) {
        mMediaShowRectF = mediaShowRectF == null ? null : new RectF(mediaShowRectF);
    }

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String src) {
        mSrc = src;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public void setThemeType(int themeType) {
        mThemeType = themeType;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    public boolean isHead() {
        return mThemeType == THEME_HEAD;
    }

    public boolean isFoot() {
        return mThemeType == THEME_FOOT;
    }
}
