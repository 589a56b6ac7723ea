/*
 * A view that draws a draggable timeline marker: a thumb bitmap at the top, a vertical line from
 * below it to the view's bottom, and a short horizontal line from the left padding to the thumb.
 * Dragging moves position, clamps it to the track between the paddings, redraws and reports the
 * new value to the listener. A drag starts only when the touch goes down inside the thumb
 * rectangle computed by the last onDraw.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class TimeLineIndicator extends View {

    private Paint linePaint;
    private Paint tickPaint;
    private Bitmap thumbBitmap;
    private RectF thumbRect;
    private int position = 0;
    /**
     * Used as the thumb's drawn width in pixels, not as an upper limit on position.
     */
    private int maxPosition = 60;
    /**
     * The thumb's drawn height; init recomputes it so that the bitmap keeps its aspect ratio at 60
     * pixels wide.
     */
    private int height = 60;
    private int padding = 40;
    private float touchDownX;
    private float touchDownY;
    private float startPosition;
    private OnSliderChangedListener sliderListener;

    public TimeLineIndicator(Context context) {
        super(context);
        init(context);
    }

    public TimeLineIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLineIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.indictor_down);
        // For example, a 30x40 bitmap gives 40 * 60 / 30 = 80; integer division drops any
        // fraction.
        height = thumbBitmap.getHeight() * maxPosition / thumbBitmap.getWidth();
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#FD4274"));
        tickPaint = new Paint();
        tickPaint.setColor(Color.parseColor("#FD4274"));
        tickPaint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect srcRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        // The thumb is centred on padding + position, so with padding 40 and position 0 it spans
        // 10 to 70.
        float left = padding + position - (maxPosition / 2);
        float right = padding + position + (maxPosition / 2);
        thumbRect = new RectF(left, 0, right, height);
        canvas.drawBitmap(thumbBitmap, srcRect, thumbRect, null);
        canvas.drawLine(padding + position, height + 0, padding + position, getHeight(), linePaint);
        // When the thumb's left edge lies inside the padding, this line shrinks to a single point
        // at the padding.
        if(left < padding) {
            canvas.drawLine(padding, height / 2, padding, height / 2, tickPaint);
        } else {
            canvas.drawLine(padding, height / 2, left, height / 2, tickPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true only for a hit on the thumb claims the gesture; any other touch
                // falls through to the default View handling.
                if(touchX > thumbRect.left && touchX < thumbRect.right && touchY > thumbRect.top && touchY < thumbRect.bottom) {
                    touchDownX = touchX;
                    touchDownY = touchY;
                    startPosition = position;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = touchX - touchDownX;
                // The position follows the finger's horizontal offset from where the drag started
                // and is clamped to 0 through width minus both paddings, so a 500-pixel wide view
                // allows 0 to 420.
                position = (int) (startPosition + diffX);
                if(position < 0) {
                    position = 0;
                }
                if(position > getWidth() - (padding * 2)) {
                    position = getWidth() - (padding * 2);
                }
                invalidate();
                if(sliderListener != null) {
                    sliderListener.onPositionChanged(position);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setSliderListener(OnSliderChangedListener sliderListener) {
        this.sliderListener = sliderListener;
    }

    public interface OnSliderChangedListener {
        void onPositionChanged(int position);
    }
}
