// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;

/** Time units, the rectangles that fit or cover an aspect ratio, and a media's picture. */
public class MiscUtils {
    private MiscUtils() {
    }

    public static int s2ms(float seconds) {
        return Math.round(seconds * 1000);
    }

    public static float ms2s(int ms) {
        return ms / 1000f;
    }

    /** The largest rectangle of that aspect ratio centred in width x height. */
    public static void fixClipRect(float ratio, int width, int height, Rect out) {
        if (ratio <= 0 || width <= 0 || height <= 0) {
            out.set(0, 0, Math.max(width, 0), Math.max(height, 0));
            return;
        }
        int w = width, h = Math.round(width / ratio);
        if (h > height) {
            h = height;
            w = Math.round(height * ratio);
        }
        int left = (width - w) / 2, top = (height - h) / 2;
        out.set(left, top, left + w, top + h);
    }

    /** Where a picture of that aspect ratio shows, fitted and centred in width x height. */
    public static void fixShowRect(float ratio, int width, int height, Rect out) {
        fixClipRect(ratio, width, height, out);
    }

    /**
     * Where a picture of that aspect ratio shows when it covers width x height, centred, as fractions of width and
     * height (it may reach past 0 and 1).
     */
    public static void fixShowRectFByExpanding(float ratio, int width, int height, RectF out) {
        if (ratio <= 0 || width <= 0 || height <= 0) {
            out.set(0, 0, 1, 1);
            return;
        }
        float w = width, h = width / ratio;
        if (h < height) {
            h = height;
            w = height * ratio;
        }
        float fw = w / width, fh = h / height;
        out.set((1 - fw) / 2, (1 - fh) / 2, (1 + fw) / 2, (1 + fh) / 2);
    }

    /** The rectangle scaled about its centre. */
    public static RectF zoomRectF(RectF rect, float scaleX, float scaleY) {
        float w = rect.width() * scaleX, h = rect.height() * scaleY;
        return new RectF(rect.centerX() - w / 2, rect.centerY() - h / 2, rect.centerX() + w / 2, rect.centerY() + h / 2);
    }

    /** The media's picture (a video's frame at its trim start), its larger side at most maxSide; null where unread. */
    public static Bitmap getBitmapByMedia(MediaObject media, int maxSide) {
        Bitmap bitmap;
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(media.getMediaPath(), o);
            int sample = 1;
            while (Math.max(o.outWidth, o.outHeight) / sample > maxSide * 2) {
                sample *= 2;
            }
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(media.getMediaPath(), o);
        } else {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(media.getMediaPath());
                bitmap = r.getFrameAtTime((long) (media.getTrimStart() * 1000000));
            } catch (RuntimeException e) {
                bitmap = null;
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide || side == 0) {
            return bitmap;
        }
        float scale = maxSide / (float) side;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
