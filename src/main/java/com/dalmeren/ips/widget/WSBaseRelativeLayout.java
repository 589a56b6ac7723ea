package com.dalmeren.ips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the cut-out screen's bottom panels: the children come from the layout, initViews runs
 * once they are inflated, animateIn shows a panel and onRelease frees what a panel holds when it
 * leaves the window.
 */
public class WSBaseRelativeLayout extends RelativeLayout {

    public WSBaseRelativeLayout(Context context) {
        super(context);
    }

    public WSBaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WSBaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /** Looks up and wires the children. */
    public void initViews() {
    }

    /** Shows view; subclasses slide it in over duration ms. */
    public void animateIn(View view, int duration) {
        view.setVisibility(VISIBLE);
    }

    /** Frees what the panel holds. */
    public void onRelease() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onRelease();
    }
}
