package com.valnero.animation.widget.handdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One element of a hand-draw video (a text, a picture or an SVG drawing) as the player draws it:
 * in its area of the 600-unit-wide scene, turned and mirrored as its info says, between its begin
 * and end times (ms). It comes in by its appear animation over the appear time, drawn by the hand
 * gesture when it is drawn stroke by stroke or uncovered, and goes out by its disappear animation
 * over the disappear time before its end. An element that turns from another one (A to B) fades
 * that one out as it comes in.
 */
public abstract class HandDrawObject {

    protected final Context mContext;
    protected final HandDrawInfo mInfo;
    protected HandGesture mGesture;
    private HandDrawObject mAbChangeSource;
    private boolean mSelected;

    protected HandDrawObject(Context context, HandDrawInfo info, HandGesture gesture) {
        mContext = context;
        mInfo = info;
        mGesture = gesture;
    }

    /** The element for this info (text, picture or SVG), laid out. */
    public static HandDrawObject createHandDrawObject(Context context, HandDrawInfo info, HandGesture gesture) {
        HandDrawObject object;
        if (info instanceof TextHandDrawInfo) {
            object = new TextHandDrawObject(context, (TextHandDrawInfo) info, gesture);
        } else if (info instanceof PicHandDrawInfo) {
            object = new PicHandDrawObject(context, (PicHandDrawInfo) info, gesture);
        } else {
            object = new SvgHandDrawObject(context, (SvgHandDrawInfo) info, gesture);
        }
        object.init();
        return object;
    }

    /** Loads the content and sets the area's height from its proportions. */
    public abstract void init();

    /** The whole content, filling the area (at the origin, area-sized). */
    protected abstract void drawContent(Canvas canvas, float width, float height);

    /**
     * The content drawn stroke by stroke up to progress (0 to 1), at the origin, area-sized;
     * returns where the pen is (null when it is nowhere).
     */
    protected PointF drawContentPartly(Canvas canvas, float width, float height, float progress) {
        canvas.save();
        canvas.clipRect(0, 0, width * progress, height);
        drawContent(canvas, width, height);
        canvas.restore();
        return new PointF(width * progress, height / 2);
    }

    public HandDrawInfo getHandDrawInfo() {
        return mInfo;
    }

    public void setGesture(HandGesture gesture) {
        mGesture = gesture;
    }

    /** Whether the element is the one selected in the player. */
    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public HandDrawObject getAbChangeSourceObject() {
        return mAbChangeSource;
    }

    public void setAbChangeSourceObject(HandDrawObject source) {
        mAbChangeSource = source;
    }

    public ElementAppearAnimationType getAppearAnimationType() {
        return mInfo.getElementAppearAnimationType();
    }

    public void setAppearAnimationType(ElementAppearAnimationType type) {
        mInfo.setElementAppearAnimationType(type);
    }

    public ElementDisappearAnimationType getDisappearAnimationType() {
        return mInfo.getElementDisappearAnimationType();
    }

    public void setDisappearAnimationType(ElementDisappearAnimationType type) {
        mInfo.setElementDisappearAnimationType(type);
    }

    public void onTimeRangeChange() {
        mInfo.onTimeRangeChange();
    }

    public boolean isInverse() {
        return mInfo.isInverse();
    }

    public int getRotateDegree() {
        return mInfo.getRotateDegree();
    }

    /** Whether (x, y) in scene units lies on the element. */
    public boolean contains(float x, float y) {
        RectF area = mInfo.getDrawArea();
        return area != null && area.contains(x, y);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** Draws the element at timeMs, in scene units (600 wide). */
    public void draw(Canvas canvas, long timeMs) {
        RectF area = mInfo.getDrawArea();
        if (area == null || timeMs < mInfo.getBeginTime() || timeMs >= mInfo.getEndTime()) {
            return;
        }
        long appearMs = mInfo.getAppearAnimationDurationUs() / 1000;
        long disappearMs = mInfo.getDisappearAnimationDurationUs() / 1000;
        float appear = appearMs <= 0 ? 1f : clamp((timeMs - mInfo.getBeginTime()) / (float) appearMs);
        float disappear = disappearMs <= 0 ? 0f : clamp((timeMs - (mInfo.getEndTime() - disappearMs)) / (float) disappearMs);
        ElementAppearAnimationType in = getAppearAnimationType();
        ElementDisappearAnimationType out = getDisappearAnimationType();
        if (out == null) {
            out = ElementDisappearAnimationType.DISAPPEAR_TYPE_NONE;
        }

        if (in == ElementAppearAnimationType.APPEAR_A2B && mAbChangeSource != null && appear < 1) {
            mAbChangeSource.drawStill(canvas, 1 - appear);
        }

        int alpha = 255;
        if (in == ElementAppearAnimationType.APPEAR_A2B && appear < 1) {
            alpha = (int) (255 * appear);
        }
        if ((out == ElementDisappearAnimationType.DISAPPEAR_TYPE_EASY_OUT || out == ElementDisappearAnimationType.DISAPPEAR_SUMIAO)
                && disappear > 0) {
            alpha = (int) (alpha * (1 - disappear));
        }
        float scale = 1f;
        if (in == ElementAppearAnimationType.APPEAR_FROM_SELF_CENTER) {
            scale *= appear;
        }
        if (out == ElementDisappearAnimationType.DISAPPEAR_TO_CENTER) {
            scale *= 1 - disappear;
        }
        float dx = 0;
        float dy = 0;
        if (in == ElementAppearAnimationType.MOVE_LEFT_2_RIGHT) {
            dx = -(area.right) * (1 - appear);
        } else if (in == ElementAppearAnimationType.MOVE_RIGHT_2_LEFT) {
            dx = (600 - area.left) * (1 - appear);
        } else if (in == ElementAppearAnimationType.MOVE_TOP_2_BOTTOM) {
            dy = -(area.bottom) * (1 - appear);
        } else if (in == ElementAppearAnimationType.MOVE_BOTTOM_2_TOP) {
            dy = area.height() * 2 * (1 - appear);
        }
        if (alpha <= 0 || scale <= 0) {
            return;
        }

        float w = area.width();
        float h = area.height();
        canvas.save();
        canvas.translate(dx, dy);
        canvas.rotate(mInfo.getRotateDegree(), area.centerX(), area.centerY());
        canvas.scale(scale * (isInverse() ? -1 : 1), scale, area.centerX(), area.centerY());
        canvas.translate(area.left, area.top);
        if (alpha < 255) {
            canvas.saveLayerAlpha(0, 0, w, h, alpha);
        }
        PointF pen = null;
        boolean drawing = appear < 1;
        if (drawing && (in == ElementAppearAnimationType.DRAW_GRADUALLY || in == ElementAppearAnimationType.APPEAR_SUMIAO)) {
            pen = drawContentPartly(canvas, w, h, appear);
        } else if (drawing && in == ElementAppearAnimationType.DRAW_DIRECTLY_LEFT_2_RIGHT) {
            canvas.save();
            canvas.clipRect(0, 0, w * appear, h);
            drawContent(canvas, w, h);
            canvas.restore();
            pen = new PointF(w * appear, h / 2);
        } else if (drawing && in == ElementAppearAnimationType.DRAW_DIRECTLY_TOP_2_BOTTOM) {
            canvas.save();
            canvas.clipRect(0, 0, w, h * appear);
            drawContent(canvas, w, h);
            canvas.restore();
            pen = new PointF(w / 2, h * appear);
        } else if (out == ElementDisappearAnimationType.DISAPPEAR_ERASE && disappear > 0) {
            canvas.save();
            canvas.clipRect(w * disappear, 0, w, h);
            drawContent(canvas, w, h);
            canvas.restore();
            pen = disappear < 1 ? new PointF(w * disappear, h / 2) : null;
        } else {
            drawContent(canvas, w, h);
        }
        if (alpha < 255) {
            canvas.restore();
        }
        if (pen != null && mGesture != null) {
            mGesture.draw(canvas, pen.x, pen.y);
        }
        canvas.restore();
    }

    /** The whole element in its place at this opacity (0 to 1), as a source that turns into another. */
    protected void drawStill(Canvas canvas, float opacity) {
        RectF area = mInfo.getDrawArea();
        if (area == null || opacity <= 0) {
            return;
        }
        canvas.save();
        canvas.rotate(mInfo.getRotateDegree(), area.centerX(), area.centerY());
        canvas.scale(isInverse() ? -1 : 1, 1, area.centerX(), area.centerY());
        canvas.translate(area.left, area.top);
        canvas.saveLayerAlpha(0, 0, area.width(), area.height(), (int) (255 * opacity));
        drawContent(canvas, area.width(), area.height());
        canvas.restore();
        canvas.restore();
    }
}
