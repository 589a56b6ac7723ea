package com.dalmeren.bookae;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An item of a page the user may replace, placed in page pixels (pageWidth x pageHeight, the
 * output size). The editor draws it scaled to the view.
 */
public abstract class ReplaceableItem {
    protected final int pageWidth;
    protected final int pageHeight;
    protected final int pageId;
    protected final RectF frame;

    protected ReplaceableItem(int pageWidth, int pageHeight, ConfigInfo.ChangeableItem item) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pageId = item.getPageId();
        this.frame = new RectF(item.getX(), item.getY(), item.getX() + item.getWidth(), item.getY() + item.getHeight());
    }

    public int getPageId() {
        return pageId;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    /** The item's rectangle in page pixels. */
    public RectF getFrame() {
        return frame;
    }

    public boolean contains(float pageX, float pageY) {
        return frame.contains(pageX, pageY);
    }

    /** Draws the item on a page-sized canvas at the given time (us). */
    public abstract void draw(Canvas canvas, long presentationTimeUs);
}
