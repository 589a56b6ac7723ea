/*
 * Draws one bitmap in a fixed 600-unit design space scaled to the canvas width, placed at x and y,
 * scaled around its centre and rotated. It then stores where the bitmap landed, in canvas pixels,
 * as the drawable's draw config. The setters only store values and draw reads all of them, so the
 * bitmap in particular must be set before the first draw.
 */
package com.dalmeren.subtitles.subviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.AnimationDrawable;

public class BitmapAnimationDrawable extends AnimationDrawable {
    private long startTime;
    private long endTime;
    private float x;
    private float y;
    private int rotation;
    private float scale;
    private Bitmap bitmap;
    /**
     * Width and height stay zero until the first draw sets them from the bitmap's aspect ratio;
     * later draws reuse them.
     */
    private float width;
    private float height;

    private RectF computeBounds(float width, float height, int x, int y) {
        return new RectF(x, y, x + width, y + height);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        canvas.save();
        // Drawing happens in a 600-unit wide coordinate space scaled to the canvas
        float canvasWidth = 600;
        float ratio = canvas.getWidth() / canvasWidth;
        canvas.scale(ratio, ratio);
        // Fits the bitmap to the full 600-unit width and keeps its proportions, so a 1200x600
        // bitmap gives width 600 and height 300.
        if(width == 0 || height == 0) {
            width = canvasWidth;
            height = canvasWidth * bitmap.getHeight() / bitmap.getWidth();
        }
        RectF bounds = computeBounds(width, height, (int) x, (int) y);
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(scale, scale, bounds.width() / 2, bounds.height() / 2);
        canvas.rotate(rotation, width / 2, height / 2);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, width, height);
        canvas.drawBitmap(bitmap, src, dst, null);
        canvas.restore();
        // Rebuilds the scaled box around the centre of the unscaled bounds; rotation is not
        // applied to this box but is passed on separately as a degree.
        RectF rectF = new RectF(bounds.centerX() - bounds.width() * scale / 2, bounds.centerY() - bounds.height() * scale / 2, bounds.centerX() + bounds.width() * scale / 2, bounds.centerY() + bounds.height() * scale / 2);

        // Multiplying by ratio turns the box from the 600-unit space back into canvas pixels; on a
        // 1080-pixel wide canvas the ratio is 1.8.
        AnimationDrawConfig config = new AnimationDrawConfig(new RectF(rectF.left * ratio, rectF.top * ratio, rectF.right * ratio, rectF.bottom * ratio), null);
        config.setDegree(rotation);
        config.setBaseDegree(rotation);
        config.setScale(scale);
        config.setOffsetXY(new float[]{x, y});
        config.setBaseOffsetXY(new float[]{x, y});
        config.setScale(scale);
        config.setBaseScale(scale);
        this.setDrawConfig(config);
    }
}
