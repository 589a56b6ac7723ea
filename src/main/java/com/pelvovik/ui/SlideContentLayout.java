/*
 * Lets a panel be dragged downward and dismissed. onInterceptTouchEvent follows each gesture from
 * its down point in screen coordinates and takes it over once the finger has moved further down
 * than the touch slop, unless the checker claims it. onTouchEvent then moves the panel with the
 * finger. On release, it either animates the panel out and calls onHide, or animates it back.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A panel the finger can slide away: dragged in its direction past a third of its height it
 * goes, and the checker hears onHide; a shorter drag springs back. The checker decides whether
 * the content keeps a gesture for itself (checkIfIntercept true) instead.
 */
public class SlideContentLayout extends FrameLayout {

    public enum DirectionMode {
        DOWN_MODE
    }

    public interface IInterceptChecker {
        /** True while the content needs the gesture (the panel then does not slide). */
        boolean checkIfIntercept();

        void onHide();
    }

    /**
     * The platform's minimum distance in pixels before a move counts as a drag.
     */
    private final int touchSlop;
    private DirectionMode directionMode = DirectionMode.DOWN_MODE;
    private IInterceptChecker checker;
    private float downY;
    private boolean sliding;

    public SlideContentLayout(Context context) {
        this(context, null);
    }

    public SlideContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDirectionMode(DirectionMode mode) {
        directionMode = mode;
    }

    public void setInterceptChecker(IInterceptChecker checker) {
        this.checker = checker;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw Y is in screen coordinates, so it stays valid while the panel's own
                // translation changes.
                downY = ev.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                // Only downward movement past the slop is taken. Returning true cancels the
                // child's gesture and sends the rest of it here.
                if (directionMode == DirectionMode.DOWN_MODE && dy > touchSlop
                        && (checker == null || !checker.checkIfIntercept())) {
                    sliding = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                // Claiming the down when no child did lets this view receive the moves.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so dragging above the start point leaves the panel in place.
                float dy = Math.max(0, event.getRawY() - downY);
                if (dy > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like release. Example: a 900 px panel must be more than 300 px
                // down to hide, and it then slides down by its full height in 150 ms before
                // onHide.
                if (sliding && getTranslationY() > getHeight() / 3f) {
                    animate().translationY(getHeight()).setDuration(150).withEndAction(() -> {
                        if (checker != null) {
                            checker.onHide();
                        }
                    }).start();
                } else {
                    // Any shorter drag animates the panel back to its resting position.
                    animate().translationY(0).setDuration(150).start();
                }
                sliding = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
