/*
 * Vertical range selector with a top and a bottom slider, each drawn as a bitmap at a horizontal
 * line, with a translucent mask over the area outside the range. topLineY and bottomLineY are
 * changed through setters that try to keep the bottom line more than 30dp below the top line and
 * clamp against 0 and scopeHeight. They report the resulting values to a RangeSeekListener. A
 * touch down picks a slider by hit band, moves set that slider's line from the finger position,
 * and up or cancel ends the drag. While a slider is held, the parent is asked not to intercept
 * touches.
 */
package com.dalmeren.picture.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.ui.R;

public class RangeSeekBar extends View {
    /**
     * Upper limit for bottomLineY in setBottomLineY and setRange; it is 0 until setScopeHeight is
     * called, which would clamp the bottom line to 0.
     */
    private int scopeHeight = 0;
    public static final int NONE = 0;
    public static final int TOP_SLIDER = 1;
    public static final int BOTTOM_SLIDER = 2;
    /**
     * NONE outside a drag; otherwise it picks the pressed bitmap and the line that moves.
     */
    private int pressedHandle = NONE;
    private RangeSeekListener seekListener;
    private Paint paint;

    private Bitmap downSlider;  //上截图框slider
    private Bitmap downSliderPressed;
    private Bitmap upSlider;
    private Bitmap upSliderPressed;
    private Bitmap lineBitmap;  //上下截图框之间的横线

    private RectF topMaskRect;
    private RectF bottomMaskRect;
    private Paint maskPaint;
    /**
     * ARGB black with alpha 0xB3, about 70% opaque; it is read only when drawMask first creates
     * maskPaint, so setMaskColor must come before the first draw.
     */
    private int maskColor = 0xB3000000;
    /**
     * Both lines are y positions in view pixels; onSizeChanged puts the bottom line at the view's
     * height.
     */
    private int topLineY;
    private int bottomLineY;

    private boolean bottomSliderEnabled;
    private boolean topSliderEnabled;
    /**
     * These cached sizes use 0 to mean not yet computed.
     */
    private int lineHeight = 0;
    private int minSliderHeight = 0;
    private int maskMargin = 0;


    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defaultAttr) {
        super(context, attrs, defaultAttr);
        loadBitmaps(context);
    }

    /**
     * Mask left and right edges are fixed on first creation from the width at that time. The top
     * mask spans from just above the view down to topLineY, and the bottom mask from bottomLineY
     * to the view's height.
     */
    private void drawMask(Canvas canvas, boolean isTop) {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(maskColor);
        }

        if (topMaskRect == null) {
            topMaskRect = new RectF();
            topMaskRect.left = getMaskLeftOrRightMargin();
            topMaskRect.right = getWidth() - getMaskLeftOrRightMargin();
        }
        topMaskRect.top = -1;
        topMaskRect.bottom = topLineY;

        if (bottomMaskRect == null) {
            bottomMaskRect = new RectF();
            bottomMaskRect.left = getMaskLeftOrRightMargin();
            bottomMaskRect.right = getWidth() - getMaskLeftOrRightMargin();
        }
        bottomMaskRect.top = bottomLineY;
        bottomMaskRect.bottom = getHeight();

        if (isTop) {
            canvas.drawRect(topMaskRect, maskPaint);
        } else {
            canvas.drawRect(bottomMaskRect, maskPaint);
        }
    }

    /**
     * 画截图框
     */
    private void drawSlider(Canvas canvas, boolean isTop) {
        if (paint == null) {
            paint = new Paint();
        }

        // Sliders are centred horizontally with integer math, e.g. width 1080 and slider 120 give
        // x = 480. The top bitmap hangs below its line from topLineY - 1, and the bottom bitmap
        // sits above its line, ending at bottomLineY + 1.
        if (isTop) {
            if (pressedHandle == TOP_SLIDER) {//处于拉动中
                canvas.drawBitmap(downSliderPressed, (getWidth() - getSlideWidth()) / 2, topLineY - 1, paint);
            } else {//不处于拉动中
                canvas.drawBitmap(downSlider, (getWidth() - getSlideWidth()) / 2, topLineY - 1, paint);
            }
        } else {
            if (pressedHandle == BOTTOM_SLIDER) {//处于拉动中
                canvas.drawBitmap(upSliderPressed, (getWidth() - getSlideWidth()) / 2, bottomLineY - getSliderHeight() + 1, paint);
            } else {//不处于拉动中
                canvas.drawBitmap(upSlider, (getWidth() - getSlideWidth()) / 2, bottomLineY - getSliderHeight() + 1, paint);
            }
        }
    }

    /**
     * Decoded once in the constructor; slider width and height are always taken from downSlider.
     */
    private void loadBitmaps(Context context) {
        Resources resources = context.getResources();
        downSlider = BitmapFactory.decodeResource(resources, R.drawable.stitch_seek_down, null);
        downSliderPressed = BitmapFactory.decodeResource(resources, R.drawable.stitch_seek_down, null);

        upSlider = BitmapFactory.decodeResource(resources, R.drawable.stitch_seek_up, null);
        upSliderPressed = BitmapFactory.decodeResource(resources, R.drawable.stitch_seek_up, null);
        lineBitmap = BitmapFactory.decodeResource(resources, R.drawable.stitch_line, null);
    }

    /**
     * 判断点击了哪个Slider
     */
    private int getTouchedHandle(int x, int y) {
        // Bands are exclusive and extend two slider heights on the side where the bitmap is drawn.
        // Where they overlap, a touch in the upper half prefers the bottom slider and one in the
        // lower half prefers the top. E.g. height 60 and topLineY 200 give a top band of (140,
        // 380).
        if (y < getHeight() / 2) {
            if (isBetween(y, bottomLineY - getSliderHeight() * 2, bottomLineY + getSliderHeight())) {
                return BOTTOM_SLIDER;
            } else if (isBetween(y, topLineY - getSliderHeight(), topLineY + getSliderHeight() * 2)) {
                return TOP_SLIDER;
            }
        } else {
            if (isBetween(y, topLineY - getSliderHeight(), topLineY + getSliderHeight() * 2)) {
                return TOP_SLIDER;
            } else if (isBetween(y, bottomLineY - getSliderHeight() * 2, bottomLineY + getSliderHeight())) {
                return BOTTOM_SLIDER;
            }
        }
        return NONE;
    }

    private int getLineHeight(){
        if(lineHeight == 0){
            // One dp plus one pixel, computed once.
            lineHeight = dpToPx(1) + 1;
        }
        return lineHeight;
    }

    private int getMaskLeftOrRightMargin(){
        if(maskMargin == 0){
            maskMargin = dpToPx(10);
        }
        return maskMargin;
    }

    private int getMinBitmapHeight(){
        if(minSliderHeight == 0){
            minSliderHeight = dpToPx(30);
        }
        return minSliderHeight;
    }

    private int getSlideWidth() {
        return downSlider.getWidth();
    }

    private int getSliderHeight() {
        return downSlider.getHeight();
    }

    public static int dpToPx(int dp){
        // Uses the system display metrics rather than the view's, and truncates; e.g. 30dp at
        // density 3 gives 90.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static boolean isBetween(int y, int top, int bottom) {
        // Both ends are excluded, so a touch exactly on a band edge misses.
        return y > top && y < bottom;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (topSliderEnabled) {
            drawSlider(canvas, true);
            drawMask(canvas, true);
        }
        if (bottomSliderEnabled) {
            drawSlider(canvas, false);
            drawMask(canvas, false);
        }
        // Asking for another draw from onDraw keeps the view redrawing every frame. That is how
        // line changes from the setters, which never invalidate, become visible.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size change moves the bottom line to the full height without clamping to
        // scopeHeight or notifying the listener.
        bottomLineY = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The action is not masked, so secondary-pointer events match no case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = getTouchedHandle((int) x, (int) y);
                if (pressedHandle != NONE) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (seekListener != null) {
                        seekListener.onTouchStateChanged(pressedHandle == TOP_SLIDER, true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == TOP_SLIDER) {
                    // The line is placed so the finger sits at the slider's middle; e.g. y 500
                    // with slider height 60 gives top 470, or bottom 530.
                    setTopLineY((int)(y - getSliderHeight() / 2));
                } else if (pressedHandle == BOTTOM_SLIDER) {
                    setBottomLineY((int)(y + getSliderHeight() / 2));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The end of a drag is reported only if a slider was held, but parent interception
                // is always re-enabled.
                if (seekListener != null && pressedHandle != NONE) {
                    seekListener.onTouchStateChanged(pressedHandle == TOP_SLIDER, false);
                }
                pressedHandle = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    public void setBottomLineY(int y) {
        this.bottomLineY = y;
        // E.g. top 200 and a 90px minimum turn a requested bottom of 150 into 291. The scopeHeight
        // clamp runs afterwards and wins, so the gap can end up smaller.
        if (this.bottomLineY < this.topLineY + getMinBitmapHeight()) {
            this.bottomLineY = this.topLineY + getMinBitmapHeight() + 1;
        }

        if (this.bottomLineY >= scopeHeight) {
            this.bottomLineY = scopeHeight;
        }

        if (seekListener != null) {
            seekListener.onBottomChanged(this, this.bottomLineY, true);
        }
    }

    public void setBottomSliderEnable(boolean enable) {
        this.bottomSliderEnabled = enable;
        invalidate();
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setOnSeekBarChangeListener(RangeSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setRange(int top, int bottom) {
        this.topLineY = top;
        this.bottomLineY = bottom;

        if (this.topLineY < 0) {
            this.topLineY = 0;
        }

        if (this.bottomLineY >= scopeHeight) {
            this.bottomLineY = scopeHeight;
        }

        // Only the top line gives way to keep the gap, so the clamped bottom stays put. E.g. scope
        // 1000, minimum 90 and setRange(950, 1200) give top 909 and bottom 1000. The final check
        // stops the top from going below 0.
        if (this.topLineY >= this.bottomLineY - getMinBitmapHeight()) {
            this.topLineY = this.bottomLineY - getMinBitmapHeight() - 1;
        }
        if (this.topLineY < 0) {
            this.topLineY = 0;
        }

        if (seekListener != null) {
            // fromUser is passed true for programmatic calls as well as drags.
            seekListener.onTopChanged(this, this.topLineY, true);
            seekListener.onBottomChanged(this, this.bottomLineY, true);
        }
    }

    public void setScopeHeight(int scopeHeight) {
        this.scopeHeight = scopeHeight;
    }

    public void setTopLineY(int y) {
        this.topLineY = y ;
        // The top line has no upper bound of its own; it is limited only relative to the bottom
        // line and then floored at 0.
        if (this.topLineY >= this.bottomLineY - getMinBitmapHeight()) {
            this.topLineY = this.bottomLineY - getMinBitmapHeight() - 1;
        }
        if (this.topLineY < 0) {
            this.topLineY = 0;
        }

        if (seekListener != null) {
            seekListener.onTopChanged(this, this.topLineY, true);
        }
    }

    public void setTopSliderEnable(boolean enable) {
        this.topSliderEnabled = enable;
        invalidate();
    }

    /**
     * Receives the clamped line positions, plus press and release of either slider.
     */
    public interface RangeSeekListener {
        void onTopChanged(RangeSeekBar seekBar, int newY, boolean fromUser);
        void onBottomChanged(RangeSeekBar seekBar, int newY, boolean fromUser);
        void onTouchStateChanged(boolean isTop, boolean isPressed);
    }
}
