// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// A text caption: after each refresh its text counts as measured and its registered receivers get a
// LabelStatusUpdatedIntent.
package com.vecore.models.caption;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AnimationObject;
import com.vecore.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.List;

public class CaptionExtObject {
    private final Context context;
    private final ArrayList<CaptionItem> items = new ArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private RectF showRectF = new RectF();
    private float rotateCaption;
    private boolean autoSize = true;
    private PointF center;
    private List<AnimationObject> keyAnimate;
    private Object normalAnimate;
    private String id;
    private int index;
    private float scale = 1f;
    private float timelineStart;
    private float timelineEnd;
    private int maskColor;
    private float maskAlpha = 1f;
    private List<CaptionLiteObject> liteObjects = new ArrayList<>();
    private VirtualVideo video;
    private Point parentSize;

    public CaptionExtObject(Context context) {
        this.context = context;
        items.add(new CaptionItem());
    }

    /** A caption read from a draft (Gson): its lists are made before the draft's values are set. */
    private CaptionExtObject() {
        this(null);
    }

    /** The item being edited: the one at the current index. */
    public CaptionItem getCaptionItem() { return items.get(Math.max(0, Math.min(index, items.size() - 1))); }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    public float getStartTimeline() { return timelineStart; }
    public float getEndTimeline() { return timelineEnd; }
    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }
    public void setTimeline(float start, float end) { setTimelineRange(start, end); }

    /** The video the caption shows in; the view's size (pixels) is the size it is laid out for. */
    public void setVirtualVideo(VirtualVideo video, VirtualVideoView view) throws InvalidArgumentException {
        if (video == null) {
            throw new InvalidArgumentException("video is null");
        }
        this.video = video;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            parentSize = new Point(view.getWidth(), view.getHeight());
        }
    }

    /** The size (pixels) the caption was laid out for, or null before it had a sized view. */
    public Point getParentSize() { return parentSize == null ? null : new Point(parentSize); }

    /** Scales the caption for a parent that is that many times as large. */
    public void offSetScale(float factor) {
        scale *= factor;
        if (parentSize != null) {
            parentSize = new Point(Math.round(parentSize.x * factor), Math.round(parentSize.y * factor));
        }
    }

    /** Puts the caption, as it is set now, in its video. */
    public void apply() {
        if (video != null) {
            video.updateCaption(this);
        }
    }

    public int getMaskColor() { return maskColor; }
    public void setMaskColor(int color) { maskColor = color; }
    public float getMaskAlpha() { return maskAlpha; }
    public void setMaskAlpha(float alpha) { maskAlpha = alpha; }
    public boolean isAutoSize() { return autoSize; }

    /** The key frame animation set on the caption (empty when none is set). */
    public List<AnimationObject> getKeyFrameAnimateList() {
        return keyAnimate == null ? new ArrayList<>() : keyAnimate;
    }

    public ArrayList<CaptionItem> getCaptionAll() { return items; }
    public String getText() { return getCaptionItem().getTextContent(); }
    public void setText(String text) { getCaptionItem().setTextContent(text); }

    public RectF getShowRectF() { return new RectF(shown()); }

    /**
     * Where the caption shows, in fractions of the frame: its show rectangle; one never given a rectangle shows its
     * text about its centre (the middle unless set), a line a tenth of the frame high, a character a twentieth wide.
     */
    private RectF shown() {
        String text = getText();
        if (!showRectF.isEmpty() || text == null || text.isEmpty()) {
            return showRectF;
        }
        String[] lines = text.split("\n");
        int longest = 0;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        float x = center == null ? 0.5f : center.x, y = center == null ? 0.5f : center.y;
        float halfW = Math.min(1f, longest / 20f) / 2, halfH = lines.length / 20f;
        return new RectF(x - halfW, y - halfH, x + halfW, y + halfH);
    }

    /** The rectangle the caption shows in: the show rectangle scaled by its scale about its centre. */
    public RectF getCaptionDisplayRectF() {
        RectF showRectF = shown();
        float halfW = showRectF.width() * scale / 2, halfH = showRectF.height() * scale / 2;
        return new RectF(showRectF.centerX() - halfW, showRectF.centerY() - halfH,
                showRectF.centerX() + halfW, showRectF.centerY() + halfH);
    }
    public float getRotateCaption() { return rotateCaption; }
    public void setRotateCaption(float angle) { rotateCaption = angle; }
    public void setAutoSize(boolean autoSize) { this.autoSize = autoSize; }
    public void setCenter(PointF center) {
        this.center = center;
        showRectF.offset(center.x - showRectF.centerX(), center.y - showRectF.centerY());
    }
    public void setKeyAnimate(List<AnimationObject> keyAnimate) { this.keyAnimate = keyAnimate; }
    public Object getNormalAnimate() { return normalAnimate; }
    public void setNormalAnimate(Object animate) { normalAnimate = animate; }
    public void removeListLiteObject() { liteObjects.clear(); }

    /** Registers the receiver; the registration's name, or null without a receiver. */
    public String registered(BroadcastReceiver receiver) {
        if (receiver == null) return null;
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
        return "caption-receiver-" + Integer.toHexString(System.identityHashCode(receiver));
    }
    public void unRegistered(BroadcastReceiver receiver) { receivers.remove(receiver); }
    /** Hands the caption over to the receiver that waits for its next measure. */
    public void cutoverCaption(BroadcastReceiver receiver) { registered(receiver); }

    /** Tells the registered receivers that the text is measured. */
    public void measureImmediately() {
        for (BroadcastReceiver r : new ArrayList<>(receivers)) {
            r.onReceive(context, new LabelStatusUpdatedIntent());
        }
    }

    public void refreshShowRectF(RectF rect, boolean measure) {
        showRectF = rect == null ? new RectF() : new RectF(rect);
        if (measure) {
            measureImmediately();
        }
    }
    public boolean refreshFontSize() {
        measureImmediately();
        return autoSize;
    }
    public void refreshSize() { refreshSize(true); }
    public void refreshSize(boolean measure) {
        if (measure) {
            measureImmediately();
        }
    }
    public void refreshMeasuring() { measureImmediately(); }
    public void refresh(boolean measure, boolean force) {
        if (measure) {
            measureImmediately();
        }
    }
}
