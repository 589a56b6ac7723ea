/*
 * Draws a picture's strip on the timeline. setMediaObject keeps the media object and decodes its
 * file into a downsampled bitmap, but only when the path changes. onDraw reads the object's
 * duration on every draw and lays the bitmap across the view's width, one tile per second, so
 * fresh() only has to invalidate after the duration changes. Each tile shows a centre crop of the
 * bitmap, or a dark grey box when there is no usable bitmap. The duration is written at the bottom
 * left, and a stroke frame is added when pip is set.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vecore.models.MediaObject;

import java.util.Locale;

/**
 * A picture's strip on the timeline: one tile of the picture a second of its duration (the last
 * one cut to the rest), with the duration written over it. fresh() redraws it after the duration
 * changed. A picture-in-picture strip is framed in the accent colour.
 */
public class ThumbNailView extends View {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint();
    private MediaObject mediaObject;
    private Bitmap picture;
    private String picturePath;
    private boolean pip;

    public ThumbNailView(Context context) {
        this(context, null);
    }

    public ThumbNailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.parseColor("#FFFE6A3C"));
        emptyPaint.setColor(Color.DKGRAY);
    }

    /** The picture to show; pip frames it as a picture-in-picture. */
    public void setMediaObject(boolean pip, MediaObject mediaObject) {
        this.pip = pip;
        this.mediaObject = mediaObject;
        String path = mediaObject == null ? null : mediaObject.getMediaPath();
        // A null path always clears the bitmap, while the same non-null path keeps the bitmap
        // already decoded, so repeated calls with one picture don't decode it again.
        if (path == null || !path.equals(picturePath)) {
            picturePath = path;
            // The target size is the view's height or 120 px, whichever is larger, which covers
            // calls before layout when the height is still 0.
            picture = path == null ? null : decode(path, Math.max(getHeight(), 120));
        }
        invalidate();
    }

    /** Redraws the strip for the picture's current duration. */
    public void fresh() {
        invalidate();
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the short side, halved once more, still reaches size: a
        // 4000x3000 picture with size 120 stops at sample 16 (3000/32 = 93 < 120) and decodes to
        // about 250x187.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaObject == null) {
            return;
        }
        float duration = mediaObject.getDuration();
        int height = getHeight();
        // A 2.5 s picture gets 3 tiles, and a duration under a second still gets one.
        int tiles = Math.max(1, (int) Math.ceil(duration));
        // The divisor is at least 1, so a short picture's single tile spans the whole width; with
        // width 500 and 2.5 s, tiles start at 0, 200 and 400, and the min below cuts the last one
        // at 500.
        float tileWidth = getWidth() / Math.max(duration, 1f);
        for (int i = 0; i < tiles; i++) {
            float left = i * tileWidth;
            float right = Math.min(getWidth(), left + tileWidth);
            RectF dst = new RectF(left, 0, right, height);
            if (picture != null && !picture.isRecycled()) {
                // The tile shows the picture's centre, cut to the tile's shape.
                float scale = Math.max(tileWidth / picture.getWidth(), height / (float) picture.getHeight());
                // The source width follows the drawn width, so the cut last tile takes a narrower
                // slice of the picture instead of squeezing a whole one.
                int srcW = (int) (dst.width() / scale);
                int srcH = (int) (height / scale);
                int x = (picture.getWidth() - srcW) / 2;
                int y = (picture.getHeight() - srcH) / 2;
                canvas.drawBitmap(picture, new Rect(x, y, x + srcW, y + srcH), dst, bitmapPaint);
            } else {
                canvas.drawRect(dst, emptyPaint);
            }
        }
        // Placed half a text size in from the left and up from the bottom; Locale.US keeps the
        // decimal point, e.g. 2.5s.
        canvas.drawText(String.format(Locale.US, "%.1fs", duration), textPaint.getTextSize() / 2, height - textPaint.getTextSize() / 2, textPaint);
        if (pip) {
            // The stroke is centred on the rect, so insetting by half its width keeps the whole
            // frame inside the view.
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, height - half, framePaint);
        }
    }
}
