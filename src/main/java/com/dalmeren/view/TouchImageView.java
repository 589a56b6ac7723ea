package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.valnero.animation.utils.PicFilterUtils;

/**
 * A template image the user places: one finger moves it, two fingers zoom it, a filter recolours
 * it. getBitmap() gives what the frame shows, at the view's size.
 */
public class TouchImageView extends View {

    public interface OnFilterListener {
        void onFilterApplied();
    }

    private final Matrix matrix = new Matrix();
    private final int imageWidth;
    private final int imageHeight;
    private Bitmap original;
    private Bitmap shown;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public TouchImageView(Context context, String imagePath, int width, int height) {
        super(context);
        imageWidth = width;
        imageHeight = height;
        load(imagePath);
    }

    private void load(String imagePath) {
        Bitmap decoded = BitmapFactory.decodeFile(imagePath);
        original = decoded == null ? null : Bitmap.createScaledBitmap(decoded, imageWidth, imageHeight, true);
        shown = original;
    }

    /** Puts another picture in this place, at the same size, unmoved and unfiltered. */
    public void replaceImage(String imagePath) {
        load(imagePath);
        matrix.reset();
        invalidate();
    }

    /** Recolours the image with filter index (as PicFilterUtils numbers them), off the main thread. */
    public void setFilter(int index, OnFilterListener listener) {
        if (original == null) {
            return;
        }
        new Thread(() -> PicFilterUtils.getBitmapFilters(getContext(), original, index, (filters, frame) -> {
            if (frame != null) {
                shown = frame;
            }
            if (listener != null) {
                listener.onFilterApplied();
            }
        })).start();
    }

    /** What the frame shows now: the image as moved, zoomed and filtered. */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown != null) {
            canvas.drawBitmap(shown, matrix, null);
        }
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float newSpan = span(event);
                    if (lastSpan > 0) {
                        float scale = newSpan / lastSpan;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastSpan = newSpan;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving the image from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                lastSpan = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
