package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One cell of a splice layout on the preview: it stands at its show rect (fractions of the drag
 * layout, which gives it the layout's whole size to measure in) and holds the cell's zoomable
 * picture (V); it keeps the grid cell (C) it shows.
 */
public class VideoPreviewLayout<C, V extends View> extends FrameLayout {

    private final RectF customRect = new RectF();
    private C bindGrid;
    private V dragZoomImageView;
    private boolean isFirst = true;

    public VideoPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final RectF pixelRect = new RectF();

    /**
     * Places the cell at rect (fractions of its parent).
     */
    public void setCustomRect(RectF rect) {
        customRect.set(rect);
        requestLayout();
    }

    /**
     * The cell's place in the preview, px (empty before it is measured).
     */
    public RectF getVideoRectF() {
        return new RectF(pixelRect);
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
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        pixelRect.set(customRect.left * parentWidth, customRect.top * parentHeight,
                customRect.right * parentWidth, customRect.bottom * parentHeight);
        setX(pixelRect.left);
        setY(pixelRect.top);
        int w = Math.round(pixelRect.width());
        int h = Math.round(pixelRect.height());
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        isFirst = false;
    }
}
