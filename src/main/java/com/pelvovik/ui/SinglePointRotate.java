/*
 * Draws one sticker inside a view sized to the whole preview. The sticker's state is a centre
 * point, a whole-degree angle and a scale factor disf, and getOriginalRect derives the unturned
 * bounds from these on every call. onDraw turns the canvas about the centre and draws the picture
 * and the text, plus the frame and two handles while in control mode. onTouchEvent turns each
 * touch back into that unturned frame before hit-testing, so the handles work at any angle. Each
 * picture load recycles the previous bitmap, and release() stops playback and recycles the last
 * one.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.StyleInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.io.File;

/**
 * A sticker (a style's picture with its text) over the preview, edited with one finger: dragging
 * it moves it, the corner handle turns and scales it about its centre (one point), the other
 * corner deletes it. Its size is the style's picture size (or the text's) times disf; the listener
 * hears each turn or scale and the delete, a tap goes to the OnRotateClickListener.
 */
public class SinglePointRotate extends View {

    public interface RotateViewListener {
        void onRotate(SinglePointRotate view);

        void onDelete(SinglePointRotate view);
    }

    public interface OnRotateClickListener {
        void onClick(SinglePointRotate view);
    }

    /**
     * Degrees; Canvas.rotate turns positive values clockwise on screen.
     */
    private int mRotateAngle;
    private String mText;
    private int mTextColor;
    /**
     * Scales both the base size and the text. Every write here keeps it above zero, and a turn
     * gesture keeps it at 0.1 or more.
     */
    private float mDisf;
    private final Point mParentSize;
    private final PointF mCenter;
    private final int mShadowColor;
    private StyleInfo mStyle;
    private Bitmap mFrame;
    private boolean mControl;
    private boolean mAnimating;
    private RotateViewListener mViewListener;
    private OnRotateClickListener mClickListener;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHandleRadius;

    /**
     * NONE ignores moves, MOVE drags the centre, and TURN scales and rotates from the values
     * captured at the down event.
     */
    private static final int NONE = 0, MOVE = 1, TURN = 2;
    private int mMode = NONE;
    private boolean mMoved;
    private float mLastX, mLastY, mDownX, mDownY;
    /**
     * Captured on a down on the turn handle. Each move is measured against these values rather
     * than added step by step, so rounding does not build up.
     */
    private float mStartDistance, mStartFingerAngle, mStartDisf;
    private int mStartAngle;

    public SinglePointRotate(Context context, int rotateAngle, String text, int textColor, String ttfPath, float disf,
                             Point parentSize, Point center, float textSize, int shadowColor, StyleInfo style,
                             String previewResource) {
        super(context);
        mRotateAngle = rotateAngle;
        mText = text;
        mTextColor = textColor;
        // A disf of zero or less falls back to 1, so the sticker never collapses.
        mDisf = disf > 0 ? disf : 1f;
        // These are new Point objects, so later changes to the caller's points do not move the
        // sticker.
        mParentSize = new Point(parentSize);
        mCenter = new PointF(center.x, center.y);
        mShadowColor = shadowColor;
        mStyle = style;
        mHandleRadius = CoreUtils.dpToPixel(10);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(textSize > 0 ? textSize : CoreUtils.dpToPixel(18));
        // A font is loaded only when the path names an existing file; otherwise the default
        // typeface stays.
        if (!TextUtils.isEmpty(ttfPath) && new File(ttfPath).isFile()) {
            mTextPaint.setTypeface(Typeface.createFromFile(ttfPath));
        }
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(CoreUtils.dpToPixel(1));
        mFramePaint.setColor(Color.WHITE);
        mHandlePaint.setColor(Color.rgb(255, 214, 0));
        loadFrame(previewResource);
    }

    private void loadFrame(String path) {
        // The old bitmap is recycled first, so a missing or undecodable path leaves no picture
        // rather than the previous one.
        releaseFrame();
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            mFrame = BitmapFactory.decodeFile(path);
        }
    }

    /** The sticker's size before disf: the style's picture size, the picture's, or the text's. */
    private float[] baseSize() {
        // For text, the size is the text width plus one handle radius on each side. For example,
        // text 100 px wide with a 20 px handle radius gives a width of 140 px. Empty text is
        // measured as one space so the box keeps a width.
        if (mStyle != null && mStyle.srcWidth > 0 && mStyle.srcHeight > 0) {
            return new float[]{mStyle.srcWidth, mStyle.srcHeight};
        }
        if (mFrame != null) {
            return new float[]{mFrame.getWidth(), mFrame.getHeight()};
        }
        String text = TextUtils.isEmpty(mText) ? " " : mText;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float pad = mHandleRadius;
        return new float[]{mTextPaint.measureText(text) + pad * 2, fm.descent - fm.ascent + pad * 2};
    }

    /** The sticker's rect in the preview (px), before turning. */
    public RectF getOriginalRect() {
        float[] size = baseSize();
        // Example: a base size of 200 × 100 with disf 1.5 and centre (300, 400) gives halfW 150,
        // halfH 75 and the rect (150, 325, 450, 475).
        float halfW = size[0] * mDisf / 2;
        float halfH = size[1] * mDisf / 2;
        return new RectF(mCenter.x - halfW, mCenter.y - halfH, mCenter.x + halfW, mCenter.y + halfH);
    }

    public PointF getCenter() {
        return new PointF(mCenter.x, mCenter.y);
    }

    public int getRotateAngle() {
        return mRotateAngle;
    }

    public void setRotate(int angle) {
        mRotateAngle = angle;
        invalidate();
    }

    public float getDisf() {
        return mDisf;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    /** Shows the handles (the sticker being edited). */
    public void setControl(boolean control) {
        mControl = control;
        invalidate();
    }

    public void setViewListener(RotateViewListener listener) {
        mViewListener = listener;
    }

    public void setOnClickListener(OnRotateClickListener listener) {
        mClickListener = listener;
    }

    public void setInputText(String text) {
        mText = text;
        invalidate();
    }

    /** Takes another style (its picture and size); disf is its scale. */
    public void setStyle(boolean refresh, StyleInfo style, int duration, boolean keepText, float disf) {
        // Only a positive disf replaces the scale. Without refresh, the picture is left as it is
        // and the new size appears at the next redraw.
        mStyle = style;
        if (disf > 0) {
            mDisf = disf;
        }
        if (refresh) {
            setImageStyle(style);
        }
    }

    /** Shows the style's first picture. */
    public void setImageStyle(StyleInfo style) {
        mStyle = style;
        // A null style, or one with no pictures, keeps the current bitmap.
        if (style != null && style.frameArray.size() > 0) {
            loadFrame(framePath(style, 0));
        }
        invalidate();
    }

    /** The style's picture at index: its file, in the style's folder when given by name. */
    private static String framePath(StyleInfo style, int index) {
        String pic = style.frameArray.valueAt(index).pic;
        // Absolute paths, and names without a style folder, are returned unchanged; a null pic
        // makes loadFrame clear the picture.
        if (pic != null && !new File(pic).isAbsolute() && style.mlocalpath != null) {
            return new File(style.mlocalpath, pic).getPath();
        }
        return pic;
    }

    /** Plays the style's pictures one after another. */
    public void startAnim() {
        // The flag stops a second call from posting a second chain of frames.
        if (!mAnimating) {
            mAnimating = true;
            post(mNextFrame);
        }
    }

    public void stopAnim() {
        mAnimating = false;
        // Clears the flag and drops the pending frame, which ends the chain.
        removeCallbacks(mNextFrame);
    }

    private int mFrameIndex;
    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // There is nothing to play without a style or with a single picture, so the chain ends
            // without reposting.
            if (!mAnimating || mStyle == null || mStyle.frameArray.size() <= 1) {
                return;
            }
            // The index wraps around: with 3 pictures it goes 1, 2, 0, 1 and so on.
            mFrameIndex = (mFrameIndex + 1) % mStyle.frameArray.size();
            loadFrame(framePath(mStyle, mFrameIndex));
            invalidate();
            int duration = mStyle.getFrameDuration();
            // Reposts itself after the style's frame duration, or after 100 ms when that is not
            // positive, so the chain keeps running until stopAnim.
            postDelayed(this, duration > 0 ? duration : 100);
        }
    };

    public void refresh() {
        invalidate();
    }

    public void release() {
        stopAnim();
        releaseFrame();
    }

    public void recycle() {
        release();
    }

    private void releaseFrame() {
        // Recycling frees the pixels at once, and the null makes onDraw and baseSize skip the
        // picture.
        if (mFrame != null && !mFrame.isRecycled()) {
            mFrame.recycle();
        }
        mFrame = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the whole parent size because the sticker can be dragged anywhere within it;
        // resolveSize still respects the parent's limits.
        setMeasuredDimension(resolveSize(mParentSize.x, widthMeasureSpec), resolveSize(mParentSize.y, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getOriginalRect();
        canvas.save();
        // Everything after this is drawn in the turned frame, so the picture, text and handles all
        // rotate with the sticker.
        canvas.rotate(mRotateAngle, mCenter.x, mCenter.y);
        if (mFrame != null && !mFrame.isRecycled()) {
            // A null source rect stretches the whole bitmap into the sticker rect.
            canvas.drawBitmap(mFrame, null, rect, mBitmapPaint);
        }
        if (!TextUtils.isEmpty(mText)) {
            mTextPaint.setColor(mTextColor);
            if (mShadowColor != 0) {
                // A shadow colour of zero means no shadow is added.
                mTextPaint.setShadowLayer(2, 1, 1, mShadowColor);
            }
            canvas.save();
            // The text is drawn at its own size and scaled by disf about the centre, matching how
            // the box scales.
            canvas.scale(mDisf, mDisf, mCenter.x, mCenter.y);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Centres the text vertically: with an ascent of −40 and a descent of 10, the baseline
            // sits 15 px below the centre.
            canvas.drawText(mText, mCenter.x, mCenter.y - (fm.ascent + fm.descent) / 2, mTextPaint);
            canvas.restore();
        }
        if (mControl) {
            canvas.drawRect(rect, mFramePaint);
            // The top-left outlined circle is the delete handle and the bottom-right filled circle
            // is the turn handle, matching the hit tests in onTouchEvent.
            canvas.drawCircle(rect.left, rect.top, mHandleRadius, mFramePaint);
            canvas.drawCircle(rect.right, rect.bottom, mHandleRadius, mHandlePaint);
        }
        canvas.restore();
    }

    /** The touch point turned back into the sticker's unturned frame. */
    private PointF unturned(float x, float y) {
        // Rotates the point by the negative angle about the centre. Example: at 90° with the
        // centre at (0, 0), a touch at (0, 10) maps to (10, 0), which is the point that drawing
        // turned onto it.
        double rad = Math.toRadians(-mRotateAngle);
        float dx = x - mCenter.x, dy = y - mCenter.y;
        return new PointF((float) (mCenter.x + dx * Math.cos(rad) - dy * Math.sin(rad)),
                (float) (mCenter.y + dx * Math.sin(rad) + dy * Math.cos(rad)));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF rect = getOriginalRect();
                PointF p = unturned(x, y);
                // A handle accepts touches within twice its drawn radius, measured in the unturned
                // frame.
                float r = mHandleRadius * 2f;
                mMoved = false;
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                // The delete handle is tested first, so it wins where the two handle zones overlap
                // on a small sticker. Returning true with mode NONE consumes the gesture, so the
                // moves that follow do nothing.
                if (mControl && Math.hypot(p.x - rect.left, p.y - rect.top) <= r) {
                    if (mViewListener != null) {
                        mViewListener.onDelete(this);
                    }
                    mMode = NONE;
                    return true;
                }
                if (mControl && Math.hypot(p.x - rect.right, p.y - rect.bottom) <= r) {
                    mMode = TURN;
                    // Distance and finger angle are taken in screen coordinates about the centre.
                    // Only their changes matter, so they need no unturning.
                    mStartDistance = (float) Math.hypot(x - mCenter.x, y - mCenter.y);
                    mStartFingerAngle = (float) Math.toDegrees(Math.atan2(y - mCenter.y, x - mCenter.x));
                    mStartAngle = mRotateAngle;
                    mStartDisf = mDisf;
                    return true;
                }
                mMode = rect.contains(p.x, p.y) ? MOVE : NONE;
                // A down outside the sticker returns false, so this view receives none of that
                // gesture's later events.
                return mMode != NONE;
            }
            case MotionEvent.ACTION_MOVE:
                // A finger that strays more than half a handle radius from the down point counts
                // as a drag, which later prevents a tap.
                if (Math.hypot(x - mDownX, y - mDownY) > mHandleRadius / 2f) {
                    mMoved = true;
                }
                if (mMode == MOVE) {
                    // Moves the centre by the step since the previous event, so the sticker
                    // follows the finger.
                    mCenter.offset(x - mLastX, y - mLastY);
                } else if (mMode == TURN && mStartDistance > 0) {
                    float distance = (float) Math.hypot(x - mCenter.x, y - mCenter.y);
                    float fingerAngle = (float) Math.toDegrees(Math.atan2(y - mCenter.y, x - mCenter.x));
                    // Example: with a start disf of 1 and a start distance of 100, a finger now
                    // 150 away and turned from 0° to 30° gives disf 1.5 and the start angle plus
                    // 30.
                    mDisf = Math.max(0.1f, mStartDisf * distance / mStartDistance);
                    mRotateAngle = Math.round(mStartAngle + fingerAngle - mStartFingerAngle);
                    if (mViewListener != null) {
                        mViewListener.onRotate(this);
                    }
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only an up on the sticker body with no drag counts as a tap; touches on a handle
                // never do.
                if (!mMoved && mMode == MOVE && mClickListener != null) {
                    mClickListener.onClick(this);
                }
                mMode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                return true;
            default:
                // Other actions, such as a second finger going down, are not handled.
                return false;
        }
    }
}
