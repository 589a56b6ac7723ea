package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches (it sits in a horizontal scroll view). A tap or drag picks the swatch
 * under the finger and reports its colour and x; the picked swatch is ringed while selection is
 * shown. setSelectColor selects a colour given in code: the index is -1 when the palette does not
 * hold it.
 */
public class ColorDragView extends View {

    public interface ColorChangedListener {
        void onColorChanged(int color, int x);
    }

    private static final int[] COLORS = {
            Color.WHITE, 0xFFCCCCCC, 0xFF888888, 0xFF444444, Color.BLACK,
            0xFFFF3B30, 0xFFFF9500, 0xFFFFCC00, 0xFF4CD964, 0xFF5AC8FA,
            0xFF007AFF, 0xFF5856D6, 0xFFFF2D55, 0xFFA2845E, 0xFF8E44AD,
            0xFF1ABC9C, 0xFFF1C40F, 0xFFE67E22, 0xFF2ECC71, 0xFF3498DB
    };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemSize;
    private int mIndex = -1;
    private boolean mShowSelect = true;
    private ColorChangedListener mListener;

    public ColorDragView(Context context) {
        this(context, null);
    }

    public ColorDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemSize = 36 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
        mRingPaint.setColor(0xFFFFD500);
    }

    public void setColorChangedListener(ColorChangedListener listener) {
        mListener = listener;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * The picked colour; 0 when none is picked.
     */
    public int getColor() {
        return mIndex >= 0 ? COLORS[mIndex] : 0;
    }

    /**
     * Selects color when the palette holds it (else the index becomes -1) and returns the x its
     * swatch starts at, for the scroll view to scroll to.
     */
    public int setSelectColor(int color) {
        mIndex = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                mIndex = i;
                break;
            }
        }
        invalidate();
        return mIndex >= 0 ? (int) (mIndex * mItemSize) : 0;
    }

    public void setShowSelect(boolean showSelect) {
        mShowSelect = showSelect;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (mItemSize * COLORS.length), widthMeasureSpec),
                resolveSize((int) mItemSize, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / mItemSize);
            if (index >= 0 && index < COLORS.length && (index != mIndex || action == MotionEvent.ACTION_DOWN)) {
                mIndex = index;
                mShowSelect = true;
                invalidate();
                if (mListener != null) {
                    mListener.onColorChanged(COLORS[index], (int) (index * mItemSize));
                }
            }
            if (action == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = mItemSize * 0.35f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = i * mItemSize + mItemSize / 2;
            mPaint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius, mPaint);
            if (mShowSelect && i == mIndex) {
                canvas.drawCircle(cx, cy, radius + mRingPaint.getStrokeWidth() * 1.5f, mRingPaint);
            }
        }
    }
}
