package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One cell of a splice layout on the preview: it stands at its show rect (px, in the drag layout)
 * and holds the cell's zoomable picture (V); it keeps the grid cell (C) it shows.
 */
public class VideoPreviewLayout<C, V extends View> extends FrameLayout {

    private final RectF customRect = new RectF();
    private C bindGrid;
    private V dragZoomImageView;
    private boolean isFirst = true;

    public VideoPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places the cell at rect (px) within its parent.
     */
    public void setCustomRect(RectF rect) {
        customRect.set(rect);
        setX(rect.left);
        setY(rect.top);
        requestLayout();
    }

    /**
     * The cell's place in the preview, px.
     */
    public RectF getVideoRectF() {
        return new RectF(customRect);
    }

    public void setBindGrid(C cell) {
        bindGrid = cell;
    }

    public C getBindGrid() {
        return bindGrid;
    }

    public void setDragZoomImageView(V view) {
        dragZoomImageView = view;
    }

    public V getDragZoomImageView() {
        return dragZoomImageView;
    }

    /**
     * Marks the next layout as the first of a new proportion: the cell is measured anew.
     */
    public void setIsFirst(boolean first) {
        isFirst = first;
        if (first) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (customRect.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = Math.round(customRect.width());
        int h = Math.round(customRect.height());
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        isFirst = false;
    }
}
