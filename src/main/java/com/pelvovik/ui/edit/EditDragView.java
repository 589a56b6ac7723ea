package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame over the player that shows the selected item's area (the controllers place it with
 * setShowRect and handle its clicks); with the visible area on it also outlines the whole view.
 */
public class EditDragView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF showRect = new RectF();
    private boolean visibleArea;
    private boolean enableMoveItem = true;

    public EditDragView(Context context) {
        this(context, null);
    }

    public EditDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setVisibleArea(boolean visibleArea) {
        this.visibleArea = visibleArea;
        invalidate();
    }

    public void setEnableMoveItem(boolean enable) {
        enableMoveItem = enable;
    }

    public boolean isEnableMoveItem() {
        return enableMoveItem;
    }

    public void setShowRect(RectF rect) {
        if (rect == null) showRect.setEmpty();
        else showRect.set(rect);
        invalidate();
    }

    /** The shown item's area, in this view's pixels (empty when none). */
    public RectF getShowRect() {
        return new RectF(showRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visibleArea) {
            paint.setColor(0x80FFFFFF);
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
        }
        if (!showRect.isEmpty()) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(showRect, paint);
        }
    }
}
