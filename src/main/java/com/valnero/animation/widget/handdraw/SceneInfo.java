package com.valnero.animation.widget.handdraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.utils.UID;

/**
 * A scene of a hand-draw video: a span of the sound (start to end, milliseconds) with its text,
 * its background (a colour, or a picture cropped by bgImgCropPercent) and how it goes out. On the
 * time line a scene is PIXELS_PER_SECOND wide a second (getLeft, getRight, width2TimeS).
 */
public class SceneInfo extends TimeRangeInfo {

    private static final long serialVersionUID = 556699887724L;

    public static final float PIXELS_PER_SECOND = 100f;

    private String text = "";
    private String bgColor = "#FFFFFF";
    private String bgImgPath;
    private float[] bgImgCropPercent = new float[]{0, 0, 1, 1};
    private SceneDisappearAnimationType disappearAnimationType = SceneDisappearAnimationType.DISAPPEAR_TYPE_NONE;
    private long disappearDurationMs = 500;

    public SceneInfo() {
        setId("scene_" + UID.next());
    }

    /** Seconds that width pixels of the time line stand for. */
    public static float width2TimeS(float width) {
        return width / PIXELS_PER_SECOND;
    }

    public float getLeft() {
        return getStartTimeMs() / 1000f * PIXELS_PER_SECOND;
    }

    public float getRight() {
        return getEndTimeMs() / 1000f * PIXELS_PER_SECOND;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    public void setBgImgPath(String bgImgPath) {
        this.bgImgPath = bgImgPath;
    }

    /** The part of the background picture shown, as fractions left, top, right, bottom. */
    public RectF getBgImgCropPercent() {
        return new RectF(bgImgCropPercent[0], bgImgCropPercent[1], bgImgCropPercent[2], bgImgCropPercent[3]);
    }

    public void setBgImgCropPercent(RectF crop) {
        bgImgCropPercent = new float[]{crop.left, crop.top, crop.right, crop.bottom};
    }

    /** The background picture, or null when there is none or it can't be read. */
    public Bitmap getBgBitmap() {
        if (TextUtils.isEmpty(bgImgPath)) {
            return null;
        }
        return BitmapFactory.decodeFile(bgImgPath);
    }

    public SceneDisappearAnimationType getDisappearAnimationType() {
        return disappearAnimationType;
    }

    public void setDisappearAnimationType(SceneDisappearAnimationType disappearAnimationType) {
        this.disappearAnimationType = disappearAnimationType;
    }

    public long getDisappearDurationMs() {
        return disappearDurationMs;
    }

    public void setDisappearDurationMs(long disappearDurationMs) {
        this.disappearDurationMs = disappearDurationMs;
    }

    public SceneInfo copy() {
        SceneInfo info = new SceneInfo();
        info.setId(getId());
        info.setTimeRange(getStartTimeMs(), getEndTimeMs());
        info.setSelected(isSelected());
        info.setSceneId(getSceneId());
        info.setGroupId(getGroupId());
        info.text = text;
        info.bgColor = bgColor;
        info.bgImgPath = bgImgPath;
        info.bgImgCropPercent = bgImgCropPercent.clone();
        info.disappearAnimationType = disappearAnimationType;
        info.disappearDurationMs = disappearDurationMs;
        return info;
    }
}
