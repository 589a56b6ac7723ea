/*
 * Holds two rects in view pixels: the fixed frame set by initDefaultCrop, and the media rect.
 * Touches move and scale the media rect, and cover() then pushes it back so the media, as turned,
 * fills the frame. The media rect keeps the unturned media's proportions, while the listener
 * supplies the angle, the flip and the callbacks. Touch handling needs a listener and a non-empty
 * media rect, from initDefaultCrop or setShowRectF. The show rect goes out as view fractions, and
 * getMediaCropRectF turns the frame into media fractions.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;

/**
 * The crop over the preview: a frame of a fixed proportion stands in the middle, the outside is
 * shaded, and the media under it is moved with one finger and scaled with two, always covering
 * the frame. Each change reports the media's show rect as fractions of the view; a tap without a
 * move reports a click. getMediaCropRectF gives the frame as fractions of the media.
 */
public class ProportionalCropView extends View {

    /**
     * Besides receiving events, the listener supplies the angle and flip that cover() and
     * getMediaCropRectF read on each call.
     */
    public interface OnProportionalListener {
        void onDown();

        /** The media's show rect, as fractions of the view. */
        void onChange(RectF showRectF);

        FlipType getFlipType();

        /** The media's angle: 0, 90, 180 or 270. */
        int getAngle();

        /** The media's width and height, px. */
        int[] getMediaSize();

        void onClick();
    }

    private final Paint mShadowPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFrame = new RectF();
    private final RectF mMedia = new RectF();
    private OnProportionalListener mListener;
    /**
     * The last finger position and two-finger distance (px), so each move applies only the change
     * since the previous event.
     */
    private float mLastX, mLastY, mLastSpan;
    /**
     * Set by any move past the slop and by any pinch. A lift while it is still unset counts as a
     * click.
     */
    private boolean mMoved;
    private final float mTouchSlop;

    public ProportionalCropView(Context context) {
        this(context, null);
    }

    public ProportionalCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = 4 * density;
        mShadowPaint.setColor(Color.parseColor("#99101010"));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);
    }

    public void setListener(OnProportionalListener listener) {
        mListener = listener;
    }

    public void setShadowColor(int color) {
        mShadowPaint.setColor(color);
        invalidate();
    }

    /**
     * Puts the frame of width/height aspect (the whole view when aspect is 0 or less) in the
     * middle, and the media centred over it, just covering it. Returns the media's rect, px.
     */
    public RectF initDefaultCrop(float aspect, MediaObject media) {
        float w = getWidth(), h = getHeight();
        if (aspect <= 0 || w <= 0 || h <= 0) {
            mFrame.set(0, 0, w, h);
        } else if (w / h > aspect) {
            float fw = h * aspect;
            mFrame.set((w - fw) / 2, 0, (w + fw) / 2, h);
        } else {
            float fh = w / aspect;
            mFrame.set(0, (h - fh) / 2, w, (h + fh) / 2);
        }
        // At least 1 px each way, so a media with no size still yields a finite scale.
        float mw = Math.max(1, media.getWidth()), mh = Math.max(1, media.getHeight());
        int angle = media.getShowAngle();
        // On a quarter turn the media shows its height across, so the cover scale is worked out on
        // swapped sizes.
        if (angle == 90 || angle == 270) {
            float t = mw;
            mw = mh;
            mh = t;
        }
        // The larger ratio makes both sides cover the frame. E.g. 1920x1080 media over a 1080x1080
        // frame gives max(0.5625, 1) = 1, so the media stays 1920x1080 and hangs 420 px past each
        // side.
        float scale = Math.max(mFrame.width() / mw, mFrame.height() / mh);
        float dw = mw * scale, dh = mh * scale;
        // Swapped back, so mMedia keeps the unturned media's width and height, while cover()
        // compares the turned sizes.
        if (angle == 90 || angle == 270) {
            float t = dw;
            dw = dh;
            dh = t;
        }
        mMedia.set(mFrame.centerX() - dw / 2, mFrame.centerY() - dh / 2, mFrame.centerX() + dw / 2, mFrame.centerY() + dh / 2);
        invalidate();
        return new RectF(mMedia);
    }

    /** The rect (px) as fractions of width and height. */
    public RectF px2F(RectF rect, int width, int height) {
        // Each edge is divided by its axis size; e.g. left 270 in a 1080-wide view gives 0.25.
        return new RectF(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height);
    }

    /** The media's show rect, as fractions of the view. */
    public void setShowRectF(RectF showRectF) {
        if (showRectF != null) {
            mMedia.set(showRectF.left * getWidth(), showRectF.top * getHeight(), showRectF.right * getWidth(), showRectF.bottom * getHeight());
            invalidate();
        }
    }

    /** The frame as fractions of the media (turned and flipped as the media shows). */
    public RectF getMediaCropRectF() {
        // Before any media rect exists, the crop is the whole media.
        if (mMedia.isEmpty()) {
            return new RectF(0, 0, 1, 1);
        }
        RectF frame = new RectF(mFrame);
        int angle = mListener == null ? 0 : mListener.getAngle();
        if (angle != 0) {
            // Turning the frame back by the angle around the media's centre puts it in the
            // unturned media's coordinates. For quarter turns the mapped bounds stay exact.
            Matrix matrix = new Matrix();
            matrix.postRotate(-angle, mMedia.centerX(), mMedia.centerY());
            matrix.mapRect(frame);
        }
        RectF crop = new RectF((frame.left - mMedia.left) / mMedia.width(), (frame.top - mMedia.top) / mMedia.height(),
                (frame.right - mMedia.left) / mMedia.width(), (frame.bottom - mMedia.top) / mMedia.height());
        FlipType flip = mListener == null ? null : mListener.getFlipType();
        // Mirroring reflects and swaps the edges; e.g. 0.1 to 0.6 across becomes 0.4 to 0.9.
        if (flip == FlipType.FLIP_TYPE_HORIZONTAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            crop.set(1 - crop.right, crop.top, 1 - crop.left, crop.bottom);
        }
        if (flip == FlipType.FLIP_TYPE_VERTICAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            crop.set(crop.left, 1 - crop.bottom, crop.right, 1 - crop.top);
        }
        // Clamped to the media's bounds, 0 to 1 on each axis.
        crop.set(Math.max(0, crop.left), Math.max(0, crop.top), Math.min(1, crop.right), Math.min(1, crop.bottom));
        return crop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || mMedia.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mMoved = false;
                mListener.onDown();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch's starting distance, which the first two-finger move scales against.
                mLastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // A zero distance on either side would make a zero or infinite factor, so such
                    // a move only updates the stored distance.
                    if (mLastSpan > 0 && span > 0) {
                        scale(span / mLastSpan);
                    }
                    mLastSpan = span;
                    mMoved = true;
                } else {
                    float dx = event.getX() - mLastX, dy = event.getY() - mLastY;
                    // Jitter before the first real move is ignored and the last position is kept.
                    // The slop therefore counts from the touch-down point, and a small wobble
                    // stays a click.
                    if (!mMoved && Math.hypot(dx, dy) < mTouchSlop) {
                        return true;
                    }
                    mMoved = true;
                    mMedia.offset(dx, dy);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                cover();
                invalidate();
                // The listener receives the rect after covering, as fractions of the view.
                mListener.onChange(px2F(mMedia, getWidth(), getHeight()));
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays becomes the drag reference, so the media does not jump
                // when one finger of a pinch lifts. If pointer 0 lifts, pointer 1 is taken;
                // otherwise pointer 0 is.
                int up = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(up);
                mLastY = event.getY(up);
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    mListener.onClick();
                }
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void scale(float factor) {
        float cx = mMedia.centerX(), cy = mMedia.centerY();
        // Scales about the media's own centre, not about the fingers' midpoint.
        float hw = mMedia.width() * factor / 2, hh = mMedia.height() * factor / 2;
        mMedia.set(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    /** Scales the media up and moves it back until it covers the frame. */
    private void cover() {
        int angle = mListener.getAngle();
        boolean turned = angle == 90 || angle == 270;
        float shownW = turned ? mMedia.height() : mMedia.width();
        float shownH = turned ? mMedia.width() : mMedia.height();
        // The factor needed to cover the frame, judged on the sizes as shown; e.g. 900 px shown
        // across over a 1080 px frame needs 1.2.
        float need = Math.max(mFrame.width() / shownW, mFrame.height() / shownH);
        if (need > 1) {
            scale(need);
            shownW *= need;
            shownH *= need;
        }
        float left = mMedia.centerX() - shownW / 2, top = mMedia.centerY() - shownH / 2;
        float dx = 0, dy = 0;
        // Then shifts the media so no frame edge is left uncovered. E.g. with a frame from 0 to
        // 1080 and the media shown from 100 to 1300, dx = -100 brings its left edge to 0.
        if (left > mFrame.left) dx = mFrame.left - left;
        else if (left + shownW < mFrame.right) dx = mFrame.right - left - shownW;
        if (top > mFrame.top) dy = mFrame.top - top;
        else if (top + shownH < mFrame.bottom) dy = mFrame.bottom - top - shownH;
        mMedia.offset(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is empty until initDefaultCrop gives it a size, and then nothing is drawn.
        if (mFrame.isEmpty()) {
            return;
        }
        // Four bands around the frame shade everything outside it, and the outline is drawn on
        // top.
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadowPaint);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadowPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadowPaint);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadowPaint);
        canvas.drawRect(mFrame, mFramePaint);
    }
}
