package com.pelvovik.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.pelvovik.model.CollageInfo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

/**
 * Makes the user's watermark: a picture laid over the whole video in the bottom-right corner,
 * a quarter of the video wide, at the alpha chosen.
 */
public class WatermarkManager {

    private static final WatermarkManager INSTANCE = new WatermarkManager();
    /** Width of the watermark as a part of the video's width, and its margin. */
    private static final float WIDTH = 0.25f;
    private static final float MARGIN = 0.03f;

    private Context context;

    public static WatermarkManager getInstance() {
        return INSTANCE;
    }

    /** The editor opens: watermarks are made with the app's context. */
    public void initDefault(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The watermark of the picture at path over a video of renderScale (width / height) and
     * duration seconds; null when the picture cannot be read.
     */
    public CollageInfo getWatermark(String path, float renderScale, float duration, float alpha) {
        MediaObject media;
        try {
            media = context == null ? new MediaObject(path) : new MediaObject(context, path);
        } catch (InvalidArgumentException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float aspect = options.outWidth > 0 && options.outHeight > 0 ? options.outWidth / (float) options.outHeight : 1f;
        float height = WIDTH * (renderScale > 0 ? renderScale : 1f) / aspect;
        float right = 1 - MARGIN;
        float bottom = 1 - MARGIN;
        media.setShowRectF(new RectF(right - WIDTH, Math.max(0, bottom - height), right, bottom));
        media.setAlpha(alpha);
        media.setClearImageDefaultAnimation(true);
        CollageInfo info = new CollageInfo(media, path, null);
        info.setAlpha(alpha);
        info.fixMediaLine(0, duration);
        return info;
    }
}
