/*
 * Draws from the RulerInfo it is handed: evenly spaced grid lines first, then one dashed guide per
 * DottedInfo at its fraction of the height or width. A touch-down picks a guide within reach,
 * moves set that guide's value in place, and the end of the gesture passes the whole RulerInfo to
 * the listener. With the ruler hidden or locked, the view takes no touches.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.ruler.DottedInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.ruler.RulerType;
import com.vecore.base.lib.utils.CoreUtils;

/**
 * The ruler over the preview: a grid of horizontalNum x verticalNum cells and the user's guide
 * lines (dotted, at fractions of the preview). While the ruler is not locked, a guide line is
 * dragged to a new place and the listener hears the changed ruler.
 */
public class RulerView extends View {

    public interface OnRulerListener {
        void onRulerChanged(RulerInfo rulerInfo);
    }

    private RulerInfo mRulerInfo;
    private OnRulerListener mListener;
    /**
     * The guide grabbed in the current gesture, or null when the touch-down found none.
     */
    private DottedInfo mDragging;

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How far from a guide (12 dp, in px) a touch-down may land and still grab it.
     */
    private final int mTouchReach;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchReach = CoreUtils.dpToPixel(12);
        mGridPaint.setColor(Color.argb(120, 255, 255, 255));
        mGridPaint.setStrokeWidth(1);
        mGuidePaint.setColor(Color.rgb(0, 200, 255));
        mGuidePaint.setStrokeWidth(CoreUtils.dpToPixel(1));
        // Dashes of 12 px with gaps of 8 px.
        mGuidePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setRulerInfo(RulerInfo rulerInfo) {
        mRulerInfo = rulerInfo;
        invalidate();
    }

    public void setListener(OnRulerListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRulerInfo == null || !mRulerInfo.isVisible()) {
            return;
        }
        int w = getWidth(), h = getHeight();
        // verticalNum columns need verticalNum - 1 inner lines; e.g. 3 on a 900 px width draws x =
        // 300 and 600. A count of 1 or less draws none.
        for (int i = 1; i < mRulerInfo.getVerticalNum(); i++) {
            float x = w * i / (float) mRulerInfo.getVerticalNum();
            canvas.drawLine(x, 0, x, h, mGridPaint);
        }
        for (int i = 1; i < mRulerInfo.getHorizontalNum(); i++) {
            float y = h * i / (float) mRulerInfo.getHorizontalNum();
            canvas.drawLine(0, y, w, y, mGridPaint);
        }
        for (DottedInfo dotted : mRulerInfo.getDottedList()) {
            // A HORIZONTAL guide's value is a fraction of the height; any other type is read as a
            // fraction of the width.
            if (dotted.getType() == RulerType.HORIZONTAL) {
                float y = dotted.getValue() * h;
                canvas.drawLine(0, y, w, y, mGuidePaint);
            } else {
                float x = dotted.getValue() * w;
                canvas.drawLine(x, 0, x, h, mGuidePaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRulerInfo == null || !mRulerInfo.isVisible() || mRulerInfo.isLocking() || getWidth() == 0 || getHeight() == 0) {
            // Returning false leaves the touches to the views beneath and to the parent.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = null;
                // The first guide in list order that lies within reach is grabbed, not the nearest
                // one.
                for (DottedInfo dotted : mRulerInfo.getDottedList()) {
                    float distance = dotted.getType() == RulerType.HORIZONTAL
                            ? Math.abs(dotted.getValue() * getHeight() - y) : Math.abs(dotted.getValue() * getWidth() - x);
                    if (distance <= mTouchReach) {
                        mDragging = dotted;
                        break;
                    }
                }
                // The view takes the gesture only when a guide was hit; otherwise the rest of the
                // gesture never reaches it.
                return mDragging != null;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == null) {
                    return false;
                }
                float value = mDragging.getType() == RulerType.HORIZONTAL ? y / getHeight() : x / getWidth();
                // Clamped to 0 to 1, so a guide dragged past an edge stays on that edge. The
                // DottedInfo from getDottedList is changed directly and redrawn, but the listener
                // is not told yet.
                mDragging.setValue(Math.max(0f, Math.min(1f, value)));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears once per drag, at lift or cancel, and receives the whole
                // RulerInfo.
                if (mDragging != null && mListener != null) {
                    mListener.onRulerChanged(mRulerInfo);
                }
                mDragging = null;
                return true;
            default:
                return false;
        }
    }
}
