package com.valnero.animation.data;

import android.graphics.RectF;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOSize;

import java.io.Serializable;

/**
 * The state of a video layer or a sticker at one time (tUs, microseconds from its own start):
 * its area (for stickers, in preview space), its size in the view (for layers) and opacity.
 * Between two key frames the state is interpolated (between). A key frame is active while the
 * play head is near it, so that it can be removed.
 */
public class KeyFrame implements Serializable, Comparable<KeyFrame> {

    private long tUs;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float width;
    private float height;
    private float opacity = 1f;
    private boolean isActive;
    private boolean isSelected;

    public KeyFrame(long tUs) {
        this.tUs = tUs;
    }

    /** Keeps the layer's state in the key frame. */
    public static void setKeyFrameWidthLSOLayer(LSOLayer layer, KeyFrame keyFrame) {
        LSOSize size = layer.getScaleSizeInView();
        if (size != null) {
            keyFrame.width = size.width;
            keyFrame.height = size.height;
        }
        keyFrame.opacity = layer.getOpacityPercent();
    }

    /** Gives the layer the key frame's state. */
    public static void setLSOLayerWidthKeyFrame(LSOLayer layer, KeyFrame keyFrame) {
        if (keyFrame.width > 0 && keyFrame.height > 0) {
            layer.setSizeInView(new LSOSize(keyFrame.width, keyFrame.height));
        }
        layer.setOpacityPercent(keyFrame.opacity);
    }

    /** Keeps the sticker's area in the key frame. */
    public static void setKeyFrameWidthApngObject(ApngObject object, KeyFrame keyFrame) {
        RectF area = object.getDrawArea();
        if (area != null) {
            keyFrame.setArea(area);
        }
    }

    /** Gives the sticker the key frame's area. */
    public static void setApngWidthKeyFrame(ApngObject object, KeyFrame keyFrame) {
        RectF area = keyFrame.getArea();
        if (area.width() > 0 && area.height() > 0) {
            object.setDrawArea(area);
        }
    }

    /** The state at tUs between key frames a and b (a before b), linearly. */
    public static KeyFrame between(KeyFrame a, KeyFrame b, long tUs) {
        float f = b.tUs == a.tUs ? 0 : Math.max(0, Math.min(1, (tUs - a.tUs) * 1f / (b.tUs - a.tUs)));
        KeyFrame frame = new KeyFrame(tUs);
        frame.left = a.left + (b.left - a.left) * f;
        frame.top = a.top + (b.top - a.top) * f;
        frame.right = a.right + (b.right - a.right) * f;
        frame.bottom = a.bottom + (b.bottom - a.bottom) * f;
        frame.width = a.width + (b.width - a.width) * f;
        frame.height = a.height + (b.height - a.height) * f;
        frame.opacity = a.opacity + (b.opacity - a.opacity) * f;
        return frame;
    }

    public long getTUs() {
        return tUs;
    }

    public void setTUs(long tUs) {
        this.tUs = tUs;
    }

    public RectF getArea() {
        return new RectF(left, top, right, bottom);
    }

    public void setArea(RectF area) {
        left = area.left;
        top = area.top;
        right = area.right;
        bottom = area.bottom;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int compareTo(KeyFrame o) {
        return Long.compare(tUs, o.tUs);
    }
}
