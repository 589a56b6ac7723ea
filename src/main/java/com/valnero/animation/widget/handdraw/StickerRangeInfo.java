package com.valnero.animation.widget.handdraw;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valnero.animation.data.KeyFrame;
import com.valnero.animation.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A sticker (an animated picture at path) placed in a hand-draw or caption video, with its span,
 * place and animations. Its drawn area (left, top, right, bottom, preview space) may change over
 * time through key frames (times from its own start); framePath is its first frame as a picture.
 */
public class StickerRangeInfo extends HandDrawInfo implements Cloneable {

    private static final long serialVersionUID = 556699887723L;

    private String path;
    private String framePath;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private ArrayList<KeyFrame> keyFrames = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public ArrayList<KeyFrame> getKeyFrames() {
        return keyFrames;
    }

    /** Adds a key frame, replacing one at the same time, keeping them in time order. */
    public void addKeyFrame(KeyFrame keyFrame) {
        for (int i = keyFrames.size() - 1; i >= 0; i--) {
            if (keyFrames.get(i).getTUs() == keyFrame.getTUs()) {
                keyFrames.remove(i);
            }
        }
        keyFrames.add(keyFrame);
        Collections.sort(keyFrames);
    }

    public void onRemoveKeyFrame(KeyFrame keyFrame) {
        keyFrames.remove(keyFrame);
    }

    /**
     * The state at timeUs (from its own start): the key frames' states interpolated, the first's
     * before it and the last's after it; null with no key frame.
     */
    public KeyFrame getFrameAtTime(long timeUs) {
        if (keyFrames == null || keyFrames.isEmpty()) {
            return null;
        }
        KeyFrame first = keyFrames.get(0);
        if (timeUs <= first.getTUs()) {
            return KeyFrame.between(first, first, timeUs);
        }
        for (int i = 1; i < keyFrames.size(); i++) {
            KeyFrame next = keyFrames.get(i);
            if (timeUs <= next.getTUs()) {
                return KeyFrame.between(keyFrames.get(i - 1), next, timeUs);
            }
        }
        KeyFrame last = keyFrames.get(keyFrames.size() - 1);
        return KeyFrame.between(last, last, timeUs);
    }

    @NonNull
    @Override
    public StickerRangeInfo clone() {
        StickerRangeInfo info = new StickerRangeInfo();
        copyInfo(info);
        info.path = path;
        info.framePath = framePath;
        info.left = left;
        info.top = top;
        info.right = right;
        info.bottom = bottom;
        info.keyFrames = new ArrayList<>(keyFrames);
        return info;
    }

    /**
     * The sticker's first frame (framePath, else the picture itself, whose default image is its
     * first frame), maxHeightInVideo tall; null when neither can be read.
     */
    @Override
    public Bitmap getBitmap(int maxHeightInVideo) {
        String file = !TextUtils.isEmpty(framePath) ? framePath : path;
        if (TextUtils.isEmpty(file) || maxHeightInVideo <= 0) {
            return null;
        }
        Bitmap bm = BitmapUtils.decodeBitmap(file, maxHeightInVideo, maxHeightInVideo);
        if (bm == null || bm.getHeight() == 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bm, Math.max(1, bm.getWidth() * maxHeightInVideo / bm.getHeight()),
                maxHeightInVideo, true);
    }
}
