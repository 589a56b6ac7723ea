package com.valnero.animation.data;

import android.graphics.BitmapFactory;
import android.graphics.RectF;

/**
 * A background picture of a view whose width is baseWidth units and whose aspect (width / height)
 * is viewRatio: placed centred, covering the whole view when fill is set (cropped), else wholly
 * inside it.
 */
public class AniPicInfo {

    private final String path;
    private final float viewRatio;
    private final float baseWidth;
    private final boolean fill;

    public AniPicInfo(String path, float viewRatio, float baseWidth, boolean fill) {
        this.path = path;
        this.viewRatio = viewRatio;
        this.baseWidth = baseWidth;
        this.fill = fill;
    }

    public String getPath() {
        return path;
    }

    public float getViewRatio() {
        return viewRatio;
    }

    public float getBaseWidth() {
        return baseWidth;
    }

    public boolean isFill() {
        return fill;
    }

    /** Where the picture goes in the view's units, or null when it can't be read. */
    public RectF getDrawArea() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0 || viewRatio <= 0) {
            return null;
        }
        float viewHeight = baseWidth / viewRatio;
        float scaleX = baseWidth / options.outWidth;
        float scaleY = viewHeight / options.outHeight;
        float scale = fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        float width = options.outWidth * scale;
        float height = options.outHeight * scale;
        return new RectF((baseWidth - width) / 2, (viewHeight - height) / 2, (baseWidth + width) / 2,
                (viewHeight + height) / 2);
    }
}
