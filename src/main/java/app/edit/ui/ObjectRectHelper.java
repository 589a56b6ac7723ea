package app.edit.ui;

import android.graphics.RectF;

import com.vecore.models.MediaObject;

/**
 * Where a media shows in the preview, as fractions (0-1) of the preview's width and height.
 */
public final class ObjectRectHelper {

    private ObjectRectHelper() {
    }

    /**
     * The media fitted whole into a preview of the given size (px) and centred; turned a quarter,
     * its width and height swap. Empty when a size is unknown.
     */
    public static RectF getDefaultShowRect(MediaObject media, int previewWidth, int previewHeight) {
        RectF rect = new RectF();
        if (media == null || previewWidth <= 0 || previewHeight <= 0) {
            return rect;
        }
        float mediaWidth = media.getWidth();
        float mediaHeight = media.getHeight();
        if (media.getShowAngle() % 180 != 0) {
            float w = mediaWidth;
            mediaWidth = mediaHeight;
            mediaHeight = w;
        }
        if (mediaWidth <= 0 || mediaHeight <= 0) {
            rect.set(0, 0, 1, 1);
            return rect;
        }
        float scale = Math.min(previewWidth / mediaWidth, previewHeight / mediaHeight);
        float w = mediaWidth * scale / previewWidth;
        float h = mediaHeight * scale / previewHeight;
        rect.set((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2);
        return rect;
    }

    /** The media's own show rect, or the default one when it has none. */
    public static RectF getShowRect(MediaObject media, int previewWidth, int previewHeight) {
        RectF own = media == null ? null : media.getShowRectF();
        if (own != null && !own.isEmpty()) {
            return new RectF(own);
        }
        return getDefaultShowRect(media, previewWidth, previewHeight);
    }
}
