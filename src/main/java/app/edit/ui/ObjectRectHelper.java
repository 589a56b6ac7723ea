package app.edit.ui;

import android.graphics.RectF;

import com.vecore.models.AnimationObject;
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

    /**
     * Key frame index of an animation that moves as a whole: its rect (fractions of a preview of
     * width x height px) is scaled about its centre by scale and moved by offsetX, offsetY px; it
     * is turned by dstAngle from its own angle, which is returned.
     */
    public static float calcDstAngle(int index, AnimationObject frame, int offsetX, int offsetY, int width, int height,
                                     float dstAngle, float angle, float scale) {
        RectF rect = frame.getRectPosition();
        if (rect != null && width > 0 && height > 0) {
            float cx = rect.centerX() * width + offsetX;
            float cy = rect.centerY() * height + offsetY;
            float halfW = rect.width() * width * scale / 2;
            float halfH = rect.height() * height * scale / 2;
            frame.setRectPosition(new RectF((cx - halfW) / width, (cy - halfH) / height, (cx + halfW) / width, (cy + halfH) / height));
        }
        float turned = angle + dstAngle;
        frame.setRotate(turned);
        return turned;
    }
}
