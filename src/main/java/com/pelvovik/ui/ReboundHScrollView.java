/*
 * Lets a horizontal scroll view's content be dragged past either end by shifting the first child's
 * translation instead of scrolling, then animates it back on release. The last finger x is shared
 * between the intercept and touch handlers. A pull consumes the moves itself, so the normal scroll
 * runs only when no offset is left.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that gives at its ends: pulled past the start or the end, the content
 * follows the finger at half its pace and springs back when let go.
 */
public class ReboundHScrollView extends HorizontalScrollView {

    private float lastX;
    private boolean pulling;

    public ReboundHScrollView(Context context) {
        super(context);
    }

    public ReboundHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean atStart() {
        return getScrollX() <= 0;
    }

    private boolean atEnd() {
        View child = content();
        // With no child, or with content narrower than the view, this counts as the end; a child
        // 1000 px wide in a 400 px view reaches it at scroll 600.
        return child == null || getScrollX() + getWidth() >= child.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            lastX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = content();
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                lastX = ev.getX();
                float offset = child.getTranslationX();
                // Pulls right at the start, pulls left at the end, or keeps adjusting a pull
                // already under way.
                if ((dx > 0 && atStart()) || (dx < 0 && atEnd()) || offset != 0) {
                    // Moves at half pace: with the content already shifted 10 px, a 30 px move to
                    // the left gives -5, which the check below turns into 0.
                    float next = offset + dx / 2;
                    // The pull does not flip to the other side in one move.
                    if (offset > 0 && next < 0 || offset < 0 && next > 0) {
                        next = 0;
                    }
                    child.setTranslationX(next);
                    pulling = next != 0;
                    if (pulling) {
                        // The move is consumed, so the scroll view does not also scroll during the
                        // pull.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child.getTranslationX() != 0) {
                    // Springs back over 200 ms.
                    child.animate().translationX(0).setDuration(200).start();
                }
                pulling = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
