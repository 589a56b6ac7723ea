package com.dalmeren.component.trim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import utils.PermissionUtils;

import com.dalmeren.ui.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Widget that lets users select a minimum and maximum value on a given
 * numerical range.
 */
public class RangeSeekBarView extends View {
    private static final String TAG = RangeSeekBarView.class.getSimpleName();
    private static final int PADDING_PX = PermissionUtils.dp(7.0F);
    private static final int TOP_PX = PermissionUtils.dp(0.0F);

    private int touchSlop;
    private Bitmap leftThumb;
    private Bitmap rightThumb;
    private Paint bitmapPaint;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener listener;
    private int thumbWidth;
    private boolean touchDown;
    private double rangeMin, rangeMax;
    /**
     * Shortest selectable span, in the same units as rangeMin and rangeMax. Touch is ignored when
     * rangeMax is no larger than this.
     */
    private long minShootTime = 5 * 1000;
    private Thumb pressedThumb;
    /**
     * Normalized values the thumbs are positioned on.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * Pixel length of minShootTime, recomputed on every pixelToNormalized call.
     */
    private double thumbWidthTime = 1;
    private double maxTimeFraction = 1.0;;
    private double minTimeFraction = 0.0;;

    private long startTime = 0;
    private Paint barPaint;

    private int activeColor = Color.parseColor("#FD4274");
    private Bitmap pressedBitmap;
    private boolean dragging;
    private float lastTouchX;
    private float thumbHalfWidth;
    private boolean clamped;
    private long endTime = 0;
    private final Paint minTextPaint = new Paint();
    private final Paint maxTextPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final float thumbOffset = 0;
    private float barTop = 0f;

    private static final int INVALID_POINTER_ID = 255;
    private float cornerRadius = 21f;
    private float thumbInset = 3f;

    /**
     * Callback listener interface.
     */
    public interface OnRangeSeekBarChangeListener {

        void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue,
                                         int action, boolean clamped, Thumb pressedThumb);

    }

    /**
     * Thumb constants (min and max).
     */
    public static enum Thumb {
        MIN, MAX
    }

    public RangeSeekBarView(final Context context) {
        super(context);
    }

    /**
     * Constructor used when instantiating views in code.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param minValue The minimum value of the selectable range.
     * @param maxValue The maximum value of the selectable range.
     */
    public RangeSeekBarView(final Context context, final long minValue, final long maxValue
            ) {
        // This and the XML constructors load the thumb bitmaps and paints that onDraw uses.
        super(context);
        this.rangeMin = minValue;
        this.rangeMax = maxValue;
        setFocusable(true);
        setFocusableInTouchMode(true);
        initResources();

    }

    /**
     * Constructor used when instantiating views from XML.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public RangeSeekBarView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * Constructor used when instantiating views from XML and when inflating
     * style using default style.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     * will be applied (beyond what is included in the theme). This may either
     * be an attribute resource, whose value will be retrieved from the current
     * theme, or an explicit style resource.
     */
    public RangeSeekBarView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void drawThumb(final float screenCoord, final boolean pressed, final Canvas canvas,
            final boolean isLeft) {
        Bitmap buttonToDraw = pressed ? pressedBitmap : (isLeft ? leftThumb : rightThumb);
        // The left thumb's left edge sits at screenCoord; the right thumb is shifted so its right
        // edge does.
        float leftDelta = isLeft ? 0 : thumbWidth;
        canvas.drawBitmap(buttonToDraw, screenCoord - leftDelta, TOP_PX, bitmapPaint);
    }

    /**
     * Decides which (if either) thumb is touched.
     *
     * @param touchX the x-coordinate of the touch event
     * @return the touched thumb, or null if neither is touched
     */
    private Thumb getThumbAt(final float touchX) {
        // Scale 2 means within one full thumbWidth of each value's pixel. When both thumbs match,
        // a touch in the right half takes MIN and one in the left half takes MAX, so the picked
        // thumb can move inward.
        boolean minContains = isNearLeftThumb(touchX, normalizedMin, 2);
        boolean maxContains = isNearLeftThumb(touchX, normalizedMax, 2);
        if (minContains && maxContains) {
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        }
        return minContains ? Thumb.MIN : maxContains ? Thumb.MAX : null;
    }

    private void initResources() {
        touchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();
        leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seek_bar_left);
        // Scale the bitmap with matrix:
        int width = leftThumb.getWidth();
        int height = leftThumb.getHeight();
        int thumbWidth = PermissionUtils.dp(11.0F);
        int thumbHeight = PermissionUtils.dp(70.0F);
        float scaleW = 1f * thumbWidth / width;
        float scaleH = 1f * thumbHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        leftThumb = Bitmap.createBitmap(leftThumb, 0, 0, width, height, matrix, true);

        rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seek_bar_right);
        rightThumb = Bitmap.createBitmap(rightThumb, 0, 0, width, height, matrix, true);

        pressedBitmap = leftThumb;

        this.thumbWidth = thumbWidth;
        // Integer division, e.g. 33 px gives 16.
        thumbHalfWidth = this.thumbWidth / 2;
        int shadowColor = getContext().getResources().getColor(R.color.shadow_color);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(activeColor);
        // Sets up the paint used to draw the text on the SeekBar
        minTextPaint.setStrokeWidth(3);
        minTextPaint.setARGB(255, 51, 51, 51);
        minTextPaint.setTextSize(28);
        minTextPaint.setAntiAlias(true);
        minTextPaint.setColor(activeColor);
        minTextPaint.setTextAlign(Paint.Align.LEFT);

        maxTextPaint.setStrokeWidth(3);
        maxTextPaint.setARGB(255, 51, 51, 51);
        maxTextPaint.setTextSize(28);
        maxTextPaint.setAntiAlias(true);
        maxTextPaint.setColor(activeColor);
        maxTextPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Whether the touch lies within the given scale of half a thumb width of
     * the screen coordinate of the normalized value.
     */
    private boolean isNearLeftThumb(final float touchX, final double screenCoordMin, final double scale) {
        return Math.abs(touchX - valueToPixel(screenCoordMin)) <= thumbHalfWidth * scale;
    }

    private boolean isNearRightThumb(final float touchX, final double screenCoordMax,
            final double scale) {
        // Distance from the touch to the min thumb's right edge, which is one thumbWidth right of
        // its value pixel.
        float thumb = touchX - valueToPixel(screenCoordMax) - thumbWidth;// 左边边框
        return Math.abs(thumb) <= thumbHalfWidth * scale;
    }

    /**
     * Converts a normalized value to a screen coordinate.
     *
     * @param normalized The normalized value.
     * @return The screen coordinate of the normalized value.
     */
    private float valueToPixel(final double normalized) {
        int padding = getPaddingLeft();
        // E.g. width 1000 with no padding maps 0.3 to 300.
        return (float) (padding + normalized * (getWidth() - padding - getPaddingRight()));
    }

    private int getValueLength() {
        // Track length left after both thumbs.
        return getWidth() - thumbWidth * 2;
    }

    private long normalizedToTime(final double normalized) {
        // E.g. range 0..60000 maps 0.25 to 15000, truncated toward zero.
        return (long) (rangeMin + normalized * (rangeMax - rangeMin));
    }

    /**
     * If a pinter goes up and the last one pointer down, assign next one pointer to dragging pointer.
     *
     * @param event
     */
    private void onPointerUp(final MotionEvent event) {
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    /**
     * Converts the absolute pixel offset to a normalized offset.
     *
     * @param screenCoord The screen coordinate.
     * @param whichThumb 0 for the min thumb, 1 for the max thumb
     * @return The "normalized" coordinate value of the pixel position.
     */
    private double pixelToNormalized(final float screenCoord, final int whichThumb) {
        int width = getWidth();
        // Before layout the width is 0; returning early avoids dividing by it.
        if (width <= 0) {
            return 0;
        }
        clamped = false;
        double coord = screenCoord;
        float thumbValue = valueToPixel(normalizedMin);
        float thumbValue1 = valueToPixel(normalizedMax);
        double valueRang = rangeMax - rangeMin;
        double shootTimeFraction = (double) minShootTime / valueRang;
        // E.g. range 60000, minShootTime 5000, width 1000 and thumbWidth 33 give 0.0833 × 934 ≈
        // 77.83 px.
        thumbWidthTime = shootTimeFraction * (width - thumbWidth * 2);

        // Spans over 300000 keep four decimals. Shorter ones become floor(x + 1), e.g. 77.83 gives
        // 78.
        if (rangeMax > 1000 * 60 * 5) {
            DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
            thumbWidthTime = Double.parseDouble(df.format(thumbWidthTime));
        } else {
            thumbWidthTime = Math.round(thumbWidthTime + 0.5);
        }

        // 左侧遮罩块

        if (whichThumb == 0) {
            // 右侧"左边边缘"
            if (isNearRightThumb(screenCoord, normalizedMin, 0.5f)) {
                return normalizedMin;
            }

            // Space right of the max thumb, never negative.
            float delta = (getWidth() - thumbValue1) >= 0 ? (getWidth() - thumbValue1) : 0;

            // Furthest the min thumb may go while keeping thumbWidthTime pixels before the max
            // thumb.
            double maxThumbValue1 = getValueLength() - (delta + thumbWidthTime);
            double thumbOffset;

            // 拖动方向向右
            if (coord > thumbValue) {
                thumbOffset = (coord - thumbValue) + thumbValue;
            } else{
                // 拖动方向向左
                thumbOffset = thumbValue - (thumbValue - coord);
            }

            if (thumbOffset > maxThumbValue1) {
                // 到达末尾边界
                clamped = true;
                coord = maxThumbValue1;
            } else {
                coord = thumbOffset;
            }

            // 判断原位置
            if (coord < thumbWidth * 2 / 3) {
                coord = 0;
            }

            coord = coord - 0;

            // 分母是剩余长度
            minTimeFraction = Math.min(1d, Math.max(0d, coord / (width - thumbWidth * 2)));
            return Math.min(1d, Math.max(0d, coord / (width - 0)));
        } else {
            // right thumb 局部坐标变换成全局坐标
            if (isNearLeftThumb(screenCoord, normalizedMax, 0.5f)) {
                return normalizedMax;
            }

            // Largest allowed distance from the right edge, keeping the gap after the min thumb.
            double maxThumbValue = getValueLength() - (thumbValue + thumbWidthTime);

            if (coord > thumbValue1) {// 向右拖动
                coord = (coord - thumbValue1) + thumbValue1;
            } else if (coord <= thumbValue1) {// 向左拖动
                coord = thumbValue1 - (thumbValue1 - coord);
            }
            double cross = getWidth() - coord;

            if (cross > maxThumbValue) {// 到达末尾边界
                clamped = true;
                cross = maxThumbValue;
                coord = getWidth() - cross;
            }

            // 判断原始位置
            if (cross < thumbWidth * 2 / 3) {
                cross = 0;
                coord = getWidth();
            }
            cross = cross - 0;
            // 分子是剩余长度
            maxTimeFraction = Math.min(1d, Math.max(0d, 1.0 - cross / (width - thumbWidth * 2)));

            coord = coord - 0;
            return Math.min(1d, Math.max(0d, coord / (width - 0)));
        }
    }

    /**
     * Tracks touch events and moves the currently pressed thumb if appropriate.
     *
     * @param event The incoming touch event.
     */
    private void trackTouchEvent(final MotionEvent event) {
        // Multi-touch moves are ignored.
        if (event.getPointerCount() > 1) {
            return;
        }

        Log.e(TAG, "trackTouchEvent: " + event.getAction() + " x: " + event.getX());
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x;
        // findPointerIndex gives -1 for an unknown pointer, and getX then throws. Such events are
        // dropped.
        try {
            x = event.getX(pointerIndex);
        } catch (Exception e) {
            return;
        }
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(pixelToNormalized(x, 0));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(x, 1));
        }
    }

    /**
     * A zero-width range gives 0. The result is not clamped; the setters clamp it.
     */
    private double timeToNormalized(final long value) {
        final double dif = rangeMax - rangeMin;
        if (0 == dif) {
            return 0.0d;
        }
        return (value - rangeMin) / dif;
    }

    /**
     * Gets the end position.
     */
    public long getEndPosition() {
        return endTime;
    }

    /**
     * Gets the currently selected max value.
     *
     * @return The currently selected max value.
     */
    public long getSelectedMaxValue() {
        // Derived from maxTimeFraction, not from the thumb position.
        return normalizedToTime(maxTimeFraction);
    }

    public long getSelectedMinValue() {
        return normalizedToTime(minTimeFraction);
    }

    /**
     * Gets the start position.
     */
    public long getStartPosition() {
        return startTime;
    }

    void startDragging() {
        dragging = true;
    }

    void stopDragging() {
        dragging = false;
    }

    public void setStartEndPosition(long start, long end) {
        // Integer division by 1000; the values are only stored and returned.
        startTime = start / 1000;
        endTime = end / 1000;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        int right = getWidth() - getPaddingRight();

        float min = valueToPixel(normalizedMin);
        float max = valueToPixel(normalizedMax);

        // Shades the area outside the selection, overlapping each thumb by thumbInset.
        RectF rect = new RectF(0, getHeight(), min + leftThumb.getWidth() - thumbInset, 0);
        RectF rect1 = new RectF(max - rightThumb.getWidth() + thumbInset, getHeight(), right, 0);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        canvas.drawRoundRect(rect1, cornerRadius, cornerRadius, shadowPaint);

        float barY = barTop + PermissionUtils.dp(2) + TOP_PX;
        // Top and bottom bars of the selection, each inset 20 px from the thumb positions.
        canvas.drawRect(min + 20, TOP_PX + barTop, max - 20, barY, barPaint);
        canvas.drawRect(min + 20, getHeight() - PermissionUtils.dp(2),
                max - 20, getHeight(), barPaint);
        drawThumb(valueToPixel(normalizedMin), false, canvas, true);
        drawThumb(valueToPixel(normalizedMax), false, canvas, false);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Defaults to 300 × 120 when the parent leaves a dimension unspecified.
        int width = 300;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = 120;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable parcel) {
        // Expects the Bundle built by onSaveInstanceState, with matching keys.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
        minTimeFraction = bundle.getDouble("MIN_TIME");
        maxTimeFraction = bundle.getDouble("MAX_TIME");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        bundle.putDouble("MIN_TIME", minTimeFraction);
        bundle.putDouble("MAX_TIME", maxTimeFraction);
        return bundle;
    }

    private int activePointerId = INVALID_POINTER_ID;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // While setTouchDown(true) is in effect, all touches go to super.
        if(touchDown) return super.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
        }

        if (!isEnabled()) {
            return false;
        }

        // A range no longer than minShootTime can't be trimmed, so dragging is disabled.
        if (rangeMax <= minShootTime) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        int eXY = action & MotionEvent.ACTION_MASK;
        switch (eXY) {
            case MotionEvent.ACTION_DOWN:
                // 获取多点触摸
                final int index = event.getPointerCount() - 1;

                lastTouchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                // 判断当前选中的Thumb
                pressedThumb = getThumbAt(lastTouchX);
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                startDragging();
                trackTouchEvent(event);
                disallowParentIntercept();
                if (listener != null) {
                    // DOWN and UP are always reported; MOVE only when notifyWhileDragging is set.
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(),
                            getSelectedMaxValue(), MotionEvent.ACTION_DOWN, clamped, pressedThumb);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (dragging) {
                        trackTouchEvent(event);
                    } else {
                        float dragX = event.getX(event.findPointerIndex(activePointerId));
                        // Dragging starts only once the move exceeds touch slop.
                        if (Math.abs(dragX - lastTouchX) > touchSlop) {
                            setPressed(true);
                            Log.e(TAG, "没有拖住最大最小值");
                            invalidate();
                            startDragging();
                            trackTouchEvent(event);
                            disallowParentIntercept();
                        }
                    }
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(),
                                getSelectedMaxValue(), MotionEvent.ACTION_MOVE, clamped,
                                pressedThumb);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDragging();
                    // to cancel _pressed state (NOTE: pressed state is not
                    // shown in this
                    // lib but leaving here in case you want to.)
                    setPressed(false);
                }
                invalidate(); // see above explanation
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    trackTouchEvent(event);
                    stopDragging();
                    // to cancel _pressed state (NOTE: pressed state is not
                    // shown in this
                    // lib but leaving here in case you want to.)
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted
                    // as a tap-seek to that location.
                    startDragging();
                    trackTouchEvent(event);
                    stopDragging();
                }
                invalidate(); // see above explanation
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(),
                            getSelectedMaxValue(), MotionEvent.ACTION_UP, clamped, pressedThumb);
                }
                // Cleared so stray MOVE events after the gesture are ignored.
                pressedThumb = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                final int indexDown = event.getPointerCount() - 1;
                lastTouchX = event.getX(indexDown);
                activePointerId = event.getPointerId(indexDown);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public void setMinShootTime(final long minShootTime) {
        this.minShootTime = minShootTime;
    }

    public void setNormalizedMaxValue(final double value) {
        // Max never drops below min and stays within 0..1.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    public void setNormalizedMinValue(final double value) {
        // Min never rises above max and stays within 0..1.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Set whether the {@link RangeSeekBarView} should notify listener while the user
     * is still dragging a thumb. Default is false.
     *
     * @param flag is the notifyWhileDragging flag.
     */
    public void setNotifyWhileDragging(final boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the currently selected maximum value. The Seekbar's state (Max value
     * + interval, etc) is now changed.
     *
     * @param value The new selected maximum value.
     */

    public void setSelectedMaxValue(final long value) {
        // With a zero-width range the max goes fully right and the min fully left.
        if (0 == (rangeMax - rangeMin)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(timeToNormalized(value));
        }
        maxTimeFraction = normalizedMax;
    }

    /**
     * Sets the currently selected minimum value. The Seekbar's state (Min value
     * + interval, etc) is now changed.
     *
     * @param value The new selected minimum value.
     */
    public void setSelectedMinValue(final long value) {
        if (0 == (rangeMax - rangeMin)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(timeToNormalized(value));
        }
        minTimeFraction = normalizedMin;
    }

    public void setTouchDown(boolean touchDown) {
        this.touchDown = touchDown;
    }
}
