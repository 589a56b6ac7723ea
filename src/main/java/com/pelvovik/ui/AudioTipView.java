/*
 * Draws a prompter panel and moves or resizes it by touch. Its place lives only in mViewTop and
 * mViewHeight: onTouchEvent changes them by finger deltas and invalidates, and onDraw rebuilds the
 * panel and edit rects from them through layoutPanel. A gesture must start inside the panel, and
 * its mode is fixed on the down event.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vecore.base.lib.utils.CoreUtils;

/**
 * The prompter shown over the preview while recording a voice-over: a translucent panel with the
 * text to read, at viewTop and viewHeight (px). Dragging the panel moves it, dragging its bottom
 * edge resizes it, and a tap on its "Edit" corner tells the callback (unless the editor is off).
 */
public class AudioTipView extends View {

    /** Told when the user taps the panel's edit corner. */
    public interface Callback {
        void onEdit();
    }

    /**
     * Fixed at construction; when true the edit label is neither drawn nor tappable.
     */
    private final boolean mEditDisabled;
    private int mViewTop;
    private int mViewHeight;
    private String mText = "";
    private Callback mCallback;

    private final Paint mPanelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mEditPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPanel = new RectF();
    private final RectF mEdit = new RectF();
    /**
     * Serves as text padding, corner radius, edit strip height (twice it), resize band (1.5 times
     * it) and tap slop (half of it).
     */
    private final int mEdge;
    private final int mMinHeight;

    private static final int NONE = 0, MOVE = 1, RESIZE = 2;
    private int mMode = NONE;
    private float mLastY;
    private float mDownX, mDownY;

    public AudioTipView(Context context, AttributeSet attrs) {
        this(context, attrs, false, CoreUtils.dpToPixel(65), CoreUtils.dpToPixel(150));
    }

    /**
     * @param editDisabled true hides the edit corner (the pad layout edits elsewhere)
     */
    public AudioTipView(Context context, AttributeSet attrs, boolean editDisabled, int viewTop, int viewHeight) {
        super(context, attrs);
        mEditDisabled = editDisabled;
        mViewTop = viewTop;
        mViewHeight = viewHeight;
        mEdge = CoreUtils.dpToPixel(16);
        mMinHeight = CoreUtils.dpToPixel(48);
        mPanelPaint.setColor(Color.argb(150, 0, 0, 0));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(CoreUtils.dpToPixel(16));
        mEditPaint.setColor(Color.YELLOW);
        mEditPaint.setTextSize(CoreUtils.dpToPixel(13));
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public int getViewTop() {
        return mViewTop;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    /** Stops reporting; the owner removes the view. */
    public void close() {
        // With no callback a later tap reports nothing, and the mode reset stops a drag under way.
        mCallback = null;
        mMode = NONE;
    }

    private void layoutPanel() {
        // Keeps the top between 0 and the view height less mMinHeight, e.g. a 500px view with a
        // 144px minimum caps it at 356; the clamped value is written back so later drags start
        // from it.
        int top = Math.max(0, Math.min(mViewTop, Math.max(0, getHeight() - mMinHeight)));
        mViewTop = top;
        mPanel.set(0, top, getWidth(), top + mViewHeight);
        float editWidth = mEditPaint.measureText("Edit") + mEdge;
        // The edit hit area hugs the panel's top-right corner: the label's width plus 1.5 * mEdge
        // wide, 2 * mEdge tall.
        mEdit.set(mPanel.right - editWidth - mEdge / 2f, mPanel.top, mPanel.right, mPanel.top + mEdge * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutPanel();
        float radius = mEdge / 2f;
        canvas.drawRoundRect(mPanel, radius, radius, mPanelPaint);
        // StaticLayout needs a positive width, hence the floor of 1 for a panel narrower than its
        // padding.
        int textWidth = (int) Math.max(1, mPanel.width() - mEdge * 2);
        StaticLayout layout = new StaticLayout(mText, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        canvas.save();
        // Text longer than the panel is clipped; it starts below the edit strip.
        canvas.clipRect(mPanel);
        canvas.translate(mPanel.left + mEdge, mPanel.top + mEdge * 2);
        layout.draw(canvas);
        canvas.restore();
        if (!mEditDisabled) {
            canvas.drawText("Edit", mEdit.left + mEdge / 2f, mEdit.centerY() - (mEditPaint.ascent() + mEditPaint.descent()) / 2, mEditPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                layoutPanel();
                if (!mPanel.contains(event.getX(), y)) {
                    // A down outside the panel returns false, leaving the whole gesture to views
                    // beneath.
                    return false;
                }
                mDownX = event.getX();
                mDownY = y;
                mLastY = y;
                // A down in the bottom 1.5 * mEdge of the panel resizes, anywhere else moves; with
                // mEdge 48px the lowest 72px resize.
                mMode = y > mPanel.bottom - mEdge * 1.5f ? RESIZE : MOVE;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                mLastY = y;
                if (mMode == MOVE) {
                    // A panel taller than the view makes the upper bound negative, so the top is
                    // held at 0.
                    mViewTop = (int) Math.max(0, Math.min(mViewTop + dy, getHeight() - mViewHeight));
                } else if (mMode == RESIZE) {
                    // The minimum wins when less room than mMinHeight is left below the top.
                    mViewHeight = (int) Math.max(mMinHeight, Math.min(mViewHeight + dy, getHeight() - mViewTop));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is a lift within half mEdge of the down point on both axes; the edit test
                // uses the down point.
                boolean tap = Math.abs(event.getX() - mDownX) < mEdge / 2f && Math.abs(y - mDownY) < mEdge / 2f;
                if (tap && !mEditDisabled && mEdit.contains(mDownX, mDownY) && mCallback != null) {
                    mCallback.onEdit();
                }
                mMode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                return true;
            default:
                return false;
        }
    }
}
