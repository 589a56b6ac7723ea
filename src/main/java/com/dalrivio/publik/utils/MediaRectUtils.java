package com.dalrivio.publik.utils;

import android.graphics.RectF;

import com.vecore.models.MediaObject;

/**
 * Where a media shows in the preview, as fractions (0..1) of the preview: the rect set on the media,
 * else the media fitted whole and centred in a view of the given size. Empty when neither is known.
 */
public class MediaRectUtils {

    private MediaRectUtils() {
    }

    public static RectF getShowRectF(MediaObject media, int viewWidth, int viewHeight) {
        if (media == null) {
            return new RectF();
        }
        RectF show = media.getShowRectF();
        if (show != null && !show.isEmpty()) {
            return new RectF(show);
        }
        int width = media.getWidth();
        int height = media.getHeight();
        if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return new RectF();
        }
        float mediaAspect = width / (float) height;
        float viewAspect = viewWidth / (float) viewHeight;
        if (mediaAspect > viewAspect) {
            float h = viewAspect / mediaAspect;
            return new RectF(0f, (1f - h) / 2f, 1f, (1f + h) / 2f);
        }
        float w = mediaAspect / viewAspect;
        return new RectF((1f - w) / 2f, 0f, (1f + w) / 2f, 1f);
    }

    public static RectF getContentRect(MediaObject media, int viewWidth, int viewHeight) {
        return getShowRectF(media, viewWidth, viewHeight);
    }
}
