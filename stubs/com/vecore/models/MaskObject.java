// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// A mask keeps its shape, picture or text and its key frames; nothing is drawn.
package com.vecore.models;

import android.graphics.PointF;
import android.graphics.RectF;

import com.vecore.BaseVirtual;
import com.vecore.models.caption.CaptionExtObject;

import java.util.ArrayList;
import java.util.List;

public class MaskObject {
    private String name;
    private int maskId;
    private String mediaPath;
    private boolean portrait;
    private boolean repeat;
    private CaptionExtObject caption;
    private RectF textShow;
    private final KeyFrame shape = new KeyFrame();
    private List<KeyFrame> frameList = new ArrayList<>();

    public MaskObject() {
    }

    public MaskObject(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getMaskId() { return maskId; }
    public void setMaskId(int maskId) { this.maskId = maskId; }
    public String getMediaPath() { return mediaPath; }
    public void setMediaPath(String mediaPath) { this.mediaPath = mediaPath; }
    public boolean isPortrait() { return portrait; }
    public void setPortrait(boolean portrait) { this.portrait = portrait; }

    /** A mask shaped as the caption's text; null clears it. */
    public void buildTextMask(CaptionExtObject caption) { this.caption = caption; }
    /** A mask of a text by its path; null clears the text mask. */
    public void buildTextMask(String text) {
        if (text == null) {
            caption = null;
        }
    }
    public CaptionExtObject getCaption() { return caption; }
    public void refreshTextShow(RectF rect) { textShow = rect == null ? null : new RectF(rect); }

    public PointF getCenter() { return shape.getCenter(); }
    public MaskObject setCenter(float x, float y) { shape.setCenter(x, y); return this; }
    public MaskObject setCenter(PointF center) { shape.setCenter(center); return this; }
    public BaseVirtual.SizeF getSize() { return shape.getSize(); }
    public MaskObject setSize(float width, float height) { shape.setSize(width, height); return this; }
    public MaskObject setSize(BaseVirtual.SizeF size) { shape.setSize(size); return this; }
    public float getAngle() { return shape.getAngle(); }
    public MaskObject setAngle(float angle) { shape.setAngle(angle); return this; }
    public float getCornerRadius() { return shape.getCornerRadius(); }
    public MaskObject setCornerRadius(float radius) { shape.setCornerRadius(radius); return this; }
    public float getFeather() { return shape.getFeather(); }
    public MaskObject setFeather(float feather) { shape.setFeather(feather); return this; }
    public float getEdgeSize() { return shape.getEdgeSize(); }
    public MaskObject setEdgeSize(float size) { shape.setEdgeSize(size); return this; }
    public int getEdgeColor() { return shape.getEdgeColor(); }
    public MaskObject setEdgeColor(int color) { shape.setEdgeColor(color); return this; }
    public boolean isInvert() { return shape.isInvert(); }
    public MaskObject setInvert(boolean invert) { shape.setInvert(invert); return this; }
    public List<PointF> getPointFList() { return shape.getPointFList(); }
    public MaskObject setPointFList(List<PointF> list) { shape.setPointFList(list); return this; }

    public boolean isRepeat() { return repeat; }
    public MaskObject setRepeat(boolean repeat) { this.repeat = repeat; return this; }

    public List<KeyFrame> getFrameList() { return frameList; }
    public void setFrameList(List<KeyFrame> frameList) { this.frameList = frameList == null ? new ArrayList<>() : frameList; }

    public MaskObject copy() {
        MaskObject m = new MaskObject(mediaPath);
        m.name = name; m.maskId = maskId; m.portrait = portrait; m.repeat = repeat; m.caption = caption;
        m.textShow = textShow == null ? null : new RectF(textShow);
        m.shape.set(shape);
        for (KeyFrame k : frameList) {
            KeyFrame c = new KeyFrame();
            c.set(k);
            m.frameList.add(c);
        }
        return m;
    }

    /** The mask's shape at a time (seconds). */
    public static class KeyFrame {
        private float atTime;
        private PointF center = new PointF(0.5f, 0.5f);
        private BaseVirtual.SizeF size = new BaseVirtual.SizeF(1f, 1f);
        private float angle;
        private float cornerRadius;
        private float feather;
        private float edgeSize;
        private int edgeColor;
        private boolean invert;
        private List<PointF> pointFList;

        void set(KeyFrame k) {
            atTime = k.atTime; center = new PointF(k.center.x, k.center.y);
            size = new BaseVirtual.SizeF(k.size.getWidth(), k.size.getHeight());
            angle = k.angle; cornerRadius = k.cornerRadius; feather = k.feather; edgeSize = k.edgeSize;
            edgeColor = k.edgeColor; invert = k.invert;
            pointFList = k.pointFList == null ? null : new ArrayList<>(k.pointFList);
        }

        public float getAtTime() { return atTime; }
        public KeyFrame setAtTime(float atTime) { this.atTime = atTime; return this; }
        public PointF getCenter() { return new PointF(center.x, center.y); }
        public KeyFrame setCenter(float x, float y) { center = new PointF(x, y); return this; }
        public KeyFrame setCenter(PointF c) { center = c == null ? new PointF(0.5f, 0.5f) : new PointF(c.x, c.y); return this; }
        public BaseVirtual.SizeF getSize() { return new BaseVirtual.SizeF(size.getWidth(), size.getHeight()); }
        public KeyFrame setSize(float width, float height) { size = new BaseVirtual.SizeF(width, height); return this; }
        public KeyFrame setSize(BaseVirtual.SizeF s) { return s == null ? this : setSize(s.getWidth(), s.getHeight()); }
        public float getAngle() { return angle; }
        public KeyFrame setAngle(float angle) { this.angle = angle; return this; }
        public float getCornerRadius() { return cornerRadius; }
        public KeyFrame setCornerRadius(float cornerRadius) { this.cornerRadius = cornerRadius; return this; }
        public float getFeather() { return feather; }
        public KeyFrame setFeather(float feather) { this.feather = feather; return this; }
        public float getEdgeSize() { return edgeSize; }
        public KeyFrame setEdgeSize(float edgeSize) { this.edgeSize = edgeSize; return this; }
        public int getEdgeColor() { return edgeColor; }
        public KeyFrame setEdgeColor(int edgeColor) { this.edgeColor = edgeColor; return this; }
        public boolean isInvert() { return invert; }
        public KeyFrame setInvert(boolean invert) { this.invert = invert; return this; }
        public List<PointF> getPointFList() { return pointFList; }
        public KeyFrame setPointFList(List<PointF> list) { pointFList = list == null ? null : new ArrayList<>(list); return this; }
    }
}
