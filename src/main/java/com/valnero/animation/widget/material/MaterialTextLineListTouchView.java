/*
 * Overlay that turns touches into edits of the one text line the preview currently shows. The host
 * passes the drawer and the listener through setData and reports the shown line through refresh
 * whenever it changes. Touches are scaled into the 600-unit space by the view width and turned
 * back by the line's rotation, so hits are tested against the unrotated area. ACTION_DOWN decides
 * what the gesture is (an icon tap or a body drag), ACTION_MOVE moves the line's offsets while
 * dragging, and ACTION_UP reports the result to the listener. onDraw draws the selected line's
 * dashed frame and its three icons, rotated with the line.
 */
package com.valnero.animation.widget.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.valnero.animation.LineInfoListDrawer;
import com.valnero.animation.R;

/**
 * Picks and moves the running text line shown at the moment (LineInfoListDrawer). A tap on the
 * line selects it; dragging it moves it (its offsets); the frame's icons delete it (top right),
 * open its settings (top left) and edit its words and times (bottom left). Works in the 600-unit
 * space of the preview.
 */
public class MaterialTextLineListTouchView extends TouchView {

    /**
     * Callbacks for the host; each one gets this view and the line concerned.
     */
    public interface OperateListener {
        void onBeginOperateDrawUnit(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit);

        void onDrawUnitModify(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit);

        void onDrawUnitPosChange(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit);

        void onDrawUnitSelected(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit);

        void onDrawUnitDelete(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit);

        void onTextWordEdit(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit);
    }

    /**
     * Icon side length in 600-unit space; the hit test widens each icon's area by half of this on
     * every side.
     */
    private static final int ICON_SIZE = 40;
    /**
     * Gesture kinds: set on ACTION_DOWN, applied during moves for a drag and on ACTION_UP for icon
     * taps.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_BODY = 1;
    private static final int TAP_DELETE = 2;
    private static final int TAP_MODIFY = 3;
    private static final int TAP_WORD_EDIT = 4;

    private LineInfoListDrawer mDrawer;
    private OperateListener mListener;
    /**
     * The line the preview shows now, as set by refresh; only this line can be picked by tapping
     * its body.
     */
    private MaterialTextLineInfo mShownLine;
    /**
     * Always null or the shown line, because refresh drops a selection that is no longer shown.
     */
    private MaterialTextLineInfo mSelected;
    private int mDrag = DRAG_NONE;
    /**
     * Touch point, line offsets and area at ACTION_DOWN. Each move is applied from these as the
     * total since the press, not added up move by move.
     */
    private float mDownX;
    private float mDownY;
    private float mOffsetXWhenDown;
    private float mOffsetYWhenDown;
    private RectF mAreaWhenDown;
    /**
     * Icons are decoded on the first draw that needs them and then kept.
     */
    private Bitmap mDeleteIcon;
    private Bitmap mModifyIcon;
    private Bitmap mEditIcon;

    public MaterialTextLineListTouchView(Context context) {
        super(context);
    }

    public MaterialTextLineListTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTextLineListTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(LineInfoListDrawer drawer, OperateListener listener) {
        mDrawer = drawer;
        mListener = listener;
        // A new drawer starts with nothing selected.
        clearSelect();
    }

    /** Tells the view which line the preview shows now (null for none). */
    public void refresh(MaterialTextLineInfo shownLine) {
        mShownLine = shownLine;
        if (mSelected != null && mSelected != shownLine) {
            mSelected = null;
        }
        postInvalidate();
    }

    /** Selects the line shown now, if any. */
    public void setSelected() {
        mSelected = mShownLine;
        postInvalidate();
    }

    @Override
    public void clearSelect() {
        mSelected = null;
        postInvalidate();
    }

    @Override
    public DrawUnit getSelectedDrawUnit() {
        return mSelected;
    }

    /**
     * Forgets a removed line, so later touches and draws do not act on it.
     */
    public void onDrawUnitRemoved(DrawUnit drawUnit) {
        if (drawUnit != null && drawUnit == mSelected) {
            mSelected = null;
            postInvalidate();
        }
        if (drawUnit == mShownLine) {
            mShownLine = null;
        }
    }

    private static RectF iconArea(float x, float y) {
        return new RectF(x - ICON_SIZE / 2f, y - ICON_SIZE / 2f, x + ICON_SIZE / 2f, y + ICON_SIZE / 2f);
    }

    /**
     * With ICON_SIZE 40, an icon centred at (100, 50) answers to x strictly between 60 and 140 and
     * y strictly between 10 and 90.
     */
    private static boolean hit(RectF area, float x, float y) {
        // Icons answer to twice their size.
        return x > area.left - ICON_SIZE / 2f && x < area.right + ICON_SIZE / 2f
                && y > area.top - ICON_SIZE / 2f && y < area.bottom + ICON_SIZE / 2f;
    }

    /**
     * Turns a point back by the unit's rotation about its area's centre, so it can be tested
     * against the unrotated area. With no unit or no area the point comes back unchanged.
     */
    private static float[] unrotate(MaterialTextLineInfo unit, float x, float y) {
        float[] point = {x, y};
        RectF area = unit == null ? null : unit.getArea();
        if (area != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-unit.getRotateDegree(), area.centerX(), area.centerY());
            matrix.mapPoints(point);
        }
        return point;
    }

    private Bitmap icon(Bitmap cached, int resId) {
        return cached != null ? cached : BitmapFactory.decodeResource(getResources(), resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = mSelected == null ? null : mSelected.getArea();
        // There is nothing to frame until the selected line has been drawn once and so has an
        // area.
        if (area == null || getWidth() == 0) {
            return;
        }
        canvas.save();
        // Draws in 600-unit space scaled to the view width, then rotated like the line, so the
        // frame and its icons follow the line.
        float scale = getWidth() / 600f;
        canvas.scale(scale, scale);
        canvas.rotate(mSelected.getRotateDegree(), area.centerX(), area.centerY());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        paint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
        canvas.drawRect(area, paint);
        mDeleteIcon = icon(mDeleteIcon, R.drawable.pic_delete_ico);
        mModifyIcon = icon(mModifyIcon, R.drawable.sticker_edit_ico);
        mEditIcon = icon(mEditIcon, R.drawable.hand_draw_set_gesture_ico);
        canvas.drawBitmap(mDeleteIcon, null, iconArea(area.right, area.top), null);
        canvas.drawBitmap(mModifyIcon, null, iconArea(area.left, area.top), null);
        canvas.drawBitmap(mEditIcon, null, iconArea(area.left, area.bottom), null);
        drawCloseLine(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, without data, or before layout, touches pass through to the views below.
        if (isLocked() || mDrawer == null || getWidth() == 0) {
            return false;
        }
        // Both axes are divided by the width, so the 600-unit space has square units, and y can go
        // past 600 on a tall view.
        float x = event.getX() * 600f / getWidth();
        float y = event.getY() * 600f / getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDrag = DRAG_NONE;
                RectF area = mSelected == null ? null : mSelected.getArea();
                // p is tested against the selected frame's icons and q against the shown line's
                // body. The shown line may be unselected, so both are computed.
                float[] p = unrotate(mSelected, x, y);
                float[] q = unrotate(mShownLine, x, y);
                // Icons are checked before the body, so a tap on a corner icon never starts a
                // drag; icons exist only while a line is selected.
                if (area != null && hit(iconArea(area.right, area.top), p[0], p[1])) {
                    mDrag = TAP_DELETE;
                } else if (area != null && hit(iconArea(area.left, area.top), p[0], p[1])) {
                    mDrag = TAP_MODIFY;
                } else if (area != null && hit(iconArea(area.left, area.bottom), p[0], p[1])) {
                    mDrag = TAP_WORD_EDIT;
                } else if (mShownLine != null && mShownLine.isDrawUnitCanTouchable() && mShownLine.getArea() != null
                        && mShownLine.getArea().contains(q[0], q[1])) {
                    mDrag = DRAG_BODY;
                    boolean newlySelected = mSelected != mShownLine;
                    mSelected = mShownLine;
                    mDownX = x;
                    mDownY = y;
                    mOffsetXWhenDown = mSelected.getLineInfo().getOffsetX();
                    mOffsetYWhenDown = mSelected.getLineInfo().getOffsetY();
                    mAreaWhenDown = new RectF(mSelected.getArea());
                    if (mListener != null) {
                        mListener.onBeginOperateDrawUnit(this, mSelected);
                        // onBeginOperateDrawUnit fires on every body press, but onDrawUnitSelected
                        // fires only when the selection changes.
                        if (newlySelected) {
                            mListener.onDrawUnitSelected(this, mSelected);
                        }
                    }
                } else {
                    // A tap elsewhere lets the touch through to the views below.
                    return false;
                }
                postInvalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDrag == DRAG_BODY && mSelected != null) {
                    // The total movement since the press goes through computeOffsetWhenClose
                    // together with the area at the press, and the result is added to the offsets
                    // held at the press.
                    float[] offset = computeOffsetWhenClose(mAreaWhenDown, x - mDownX, y - mDownY);
                    mSelected.getLineInfo().setOffsetX(mOffsetXWhenDown + offset[0]);
                    mSelected.getLineInfo().setOffsetY(mOffsetYWhenDown + offset[1]);
                    postInvalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Icon actions fire on release as long as a line is still selected; the release
                // position is not checked against the icon.
                if (mListener != null && mSelected != null) {
                    if (mDrag == TAP_DELETE) {
                        mListener.onDrawUnitDelete(this, mSelected);
                    } else if (mDrag == TAP_MODIFY) {
                        mListener.onDrawUnitModify(this, mSelected);
                    } else if (mDrag == TAP_WORD_EDIT) {
                        mListener.onTextWordEdit(this, mSelected);
                    } else if (mDrag == DRAG_BODY && (x != mDownX || y != mDownY)) {
                        mListener.onDrawUnitPosChange(this, mSelected);
                    }
                }
                clearClosingLine();
                mDrag = DRAG_NONE;
                postInvalidate();
                return true;
            // Cancel ends the gesture without calling the listener; any offsets already moved are
            // kept.
            case MotionEvent.ACTION_CANCEL:
                clearClosingLine();
                mDrag = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }
}
