package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The panel that holds a picker over the editor: its height is a part of its parent's height
 * (setDefaultHeight), or the whole of it while it is expanded (setEnableFullParent).
 */
public class ScrollLayout extends FrameLayout {

    private float defaultHeight = 1f;
    private boolean enableFullParent;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The part (0..1) of the parent's height that the panel takes when not expanded. */
    public void setDefaultHeight(float part) {
        if (part > 0 && !Float.isInfinite(part) && !Float.isNaN(part)) {
            defaultHeight = Math.min(1f, part);
            requestLayout();
        }
    }

    public boolean isEnableFullParent() {
        return enableFullParent;
    }

    public void setEnableFullParent(boolean full) {
        enableFullParent = full;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View parent = (View) getParent();
        int parentHeight = parent == null ? 0 : parent.getHeight();
        if (parentHeight > 0) {
            int height = enableFullParent ? parentHeight : Math.round(parentHeight * defaultHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
