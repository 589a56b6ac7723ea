/*
 * Draws a selection frame with action icons around one selected drawable unit and turns touches
 * into selecting, dragging, rotating, scaling and icon taps. All of this happens in a logical
 * space 600 units wide, which onDraw and onTouchEvent scale to the view width. drawRect stores
 * each icon's rectangle in the unit's unrotated frame, and the hit tests rotate the touch point
 * back into that frame, so icons can only be hit once a draw has placed them. ACTION_DOWN picks a
 * mode and snapshots the unit, and ACTION_MOVE applies changes relative to that snapshot. Taps
 * wait in an ActionOnUp that runs on release and reports to the OperateListener.
 */
package com.valnero.animation.widget.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valnero.animation.R;
import com.valnero.animation.utils.PointUtils;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.BaseShape;

/**
 * Holds at most one selection, in drawUnitTouched. setData must supply the drawer and listener
 * before touches are handled, because onTouchEvent ignores events while the drawer is null and
 * calls the listener on every move.
 */
@Keep
public class MaterialTemplateTouchView extends TouchView {

    /**
     * Supplies the drawable units and picks the unit under a point. While it is null, onDraw draws
     * only the base view and onTouchEvent returns false without consuming the event.
     */
    protected MaterialDrawer mMaterialDrawer;
    /**
     * Receives every edit request and position change. It is set together with the drawer in
     * setData.
     */
    private OperateListener mOperateListener;
    /**
     * Mode values stored in dragPos. ACTION_DOWN and ACTION_POINTER_DOWN set them. ACTION_MOVE
     * acts only on BODY, ROTATE and ROTATE_TWO_FINGER; the icon modes just mark that a tap action
     * is pending.
     */
    private int DRAG_POS_NONE = -1;
    private int DRAG_POS_BODY = 0;
    private int DRAG_POS_ROTATE = 1;
    private int DRAG_POS_DELETE = 2;
    private int DRAG_POS_MODIFY = 3;
    private int DRAG_POS_WORD_EDIT = 4;
    private int DRAG_POS_REPLACE_PIC = 5;
    private int DRAG_POS_SET_TOP = 6;
    private int DRAG_POS_CROP = 7;

    private int DRAG_POS_ROTATE_TWO_FINGER = 8;

    /**
     * Current gesture mode. It is reset to DRAG_POS_NONE at every down and at every up, cancel or
     * pointer-up, so lifting either finger of a two-finger gesture ends it and later moves change
     * nothing.
     */
    private int dragPos = DRAG_POS_NONE;

    private Bitmap mDeleteIcon;
    /**
     * Icon rectangles are in logical units, in the selected unit's unrotated frame, and drawRect
     * rebuilds them on every draw. The modify, crop and word-edit rects are set to null when the
     * selected unit's type does not show that icon, which makes their hit tests return false.
     */
    private RectF mDeleteIconPos;

    private Bitmap mModifyIcon;
    private RectF mModifyIconPos;

    private Bitmap mCropIcon;
    private RectF mCropIconPos;
    private RectF mWordEditIconPos;
    private Bitmap mReplacePicIcon;
    private RectF mReplacePicIconPos;
    private Bitmap mSetTopIcon;
    private RectF mSetTopIconPos;


    private Bitmap mRotateIcon;
    private RectF mRotateIconPos;
    /**
     * Icon side length in logical units. Each icon is centred on a corner of the padded frame.
     * Most hit tests widen it by half this size on every side, giving an 80 by 80 target for the
     * value 40.
     */
    private int mIconSize = 40;
    /**
     * Selected unit, or null. Drawing, hit tests and the deferred tap actions all read it, and the
     * actions use whatever unit is selected at the moment they run.
     */
    private DrawUnit drawUnitTouched;
    /**
     * Applied in onDraw to turn on anti-aliasing and bitmap filtering for everything drawn on the
     * canvas, including the scaled icon bitmaps.
     */
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG);
    /**
     * Touch point of ACTION_DOWN in logical units. Body drags measure their displacement from it,
     * and icon rotation compares the current touch's distance from the centre against its
     * distance.
     */
    private float xWhenDown;
    private float yWhenDown;
    /**
     * Text line offsets captured at gesture start, so body drags set absolute offsets instead of
     * adding up per-move deltas.
     */
    private float lineOffsetXWhenDown;
    private float lineOffsetYWhenDown;
    /**
     * Clone of the selected unit, taken when a drag, icon rotation or two-finger gesture starts.
     * Moves and scaling are computed from its area so that repeated move events do not compound.
     */
    private DrawUnit drawUnitWhenDown;
    /**
     * Angle in whole degrees at gesture start. It is not updated during moves, so each move's
     * delta is the total turn since the gesture began, and that delta is added to degreeWhenDown.
     */
    private int lastDegreeMove;
    private float degreeWhenDown;
    /**
     * Text line scale at gesture start; each move multiplies it by the current scale ratio.
     */
    private float lineScaleWhenDown;

    /**
     * Tap action waiting for release. ACTION_DOWN clears it. A move arriving more than 200 ms
     * after it was created drops it. ACTION_UP, ACTION_CANCEL or ACTION_POINTER_UP runs it once.
     */
    private ActionOnUp mActionOnUp;

    /**
     * Finger spacing in raw view pixels when the second pointer went down. It is divided into the
     * current spacing to get the two-finger scale ratio.
     */
    private double fingersDistanceWhenPointerDown;

    public MaterialTemplateTouchView(Context context) {
        super(context);
    }

    public MaterialTemplateTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTemplateTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses pointer indices 0 and 1 in raw view pixels. The caller divides two such distances, so
     * the view-to-logical scale cancels out. The event must hold at least two pointers.
     */
    private double distanceBetweenFingers(MotionEvent event) {
        float disX = event.getX(0) - event.getX(1);
        float disY = event.getY(0) - event.getY(1);
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Maps the touch into the unit's unrotated frame by rotating it about the area centre by the
     * negative of the unit's rotation, converted to radians. It then tests the result against the
     * crop icon rect widened by half an icon per side. Coordinates are truncated to int before
     * rotating. This test assumes drawUnitTouched is non-null; the caller checks that first.
     */
    private boolean isCropIconTouched(float touchX, float touchY) {
        if (mCropIconPos == null) {
            return false;
        }
        float degree = drawUnitTouched.getRotateDegree();
        RectF drawUnitPos = drawUnitTouched.getArea();
        if (drawUnitPos == null) {
            return false;
        }
        Point point = new Point((int) touchX, (int) touchY);
        Point realPos = PointUtils.rotate(point, new Point((int) drawUnitPos.centerX(), (int) drawUnitPos.centerY()), -degree * Math.PI / 180);
        if (realPos.x < mCropIconPos.right + (double) mIconSize / 2 && realPos.x > mCropIconPos.left - (double) mIconSize / 2) {
            return realPos.y < mCropIconPos.bottom + (double) mIconSize / 2 && realPos.y > mCropIconPos.top - (double) mIconSize / 2;
        }

        return false;
    }

    /**
     * Same rotated, widened test as the crop icon, applied to the delete icon at the frame's
     * top-right corner. It assumes a unit is selected.
     */
    private boolean isDeleteIconTouched(float touchX, float touchY) {
        if (mDeleteIconPos == null) {
            return false;
        }
        float degree = drawUnitTouched.getRotateDegree();
        RectF drawUnitPos = drawUnitTouched.getArea();
        if (drawUnitPos == null) {
            return false;
        }
        Point point = new Point((int) touchX, (int) touchY);
        Point realPos = PointUtils.rotate(point, new Point((int) drawUnitPos.centerX(), (int) drawUnitPos.centerY()), -degree * Math.PI / 180);
        if (realPos.x < mDeleteIconPos.right + (double) mIconSize / 2 && realPos.x > mDeleteIconPos.left - (double) mIconSize / 2) {
            return realPos.y < mDeleteIconPos.bottom + (double) mIconSize / 2 && realPos.y > mDeleteIconPos.top - (double) mIconSize / 2;
        }

        return false;
    }

    private boolean isDrawUnitTouched(DrawUnit drawUnit, float touchX, float touchY) {
        return mMaterialDrawer.isDrawUnitTouched(drawUnit, touchX, touchY);
    }

    /**
     * Same widened, rotated test for the modify icon. drawRect places that icon at the top-left
     * only for text lines and shapes; for other units the rect is null and this returns false.
     */
    private boolean isModifyIconTouched(float touchX, float touchY) {
        if (mModifyIconPos == null) {
            return false;
        }
        float degree = drawUnitTouched.getRotateDegree();
        RectF drawUnitPos = drawUnitTouched.getArea();
        if (drawUnitPos == null) {
            return false;
        }
        Point point = new Point((int) touchX, (int) touchY);
        Point realPos = PointUtils.rotate(point, new Point((int) drawUnitPos.centerX(), (int) drawUnitPos.centerY()), -degree * Math.PI / 180);
        if (realPos.x < mModifyIconPos.right + (double) mIconSize / 2 && realPos.x > mModifyIconPos.left - (double) mIconSize / 2) {
            return realPos.y < mModifyIconPos.bottom + (double) mIconSize / 2 && realPos.y > mModifyIconPos.top - (double) mIconSize / 2;
        }

        return false;
    }

    /**
     * Unlike the widened icon tests, this one compares against the exact rect with no half-icon
     * margin. It returns false while mReplacePicIconPos is null.
     */
    private boolean isReplacePicIconTouched(float touchX, float touchY) {
        if (mReplacePicIconPos == null) {
            return false;
        }
        float degree = drawUnitTouched.getRotateDegree();
        RectF drawUnitPos = drawUnitTouched.getArea();
        if (drawUnitPos == null) {
            return false;
        }
        Point point = new Point((int) touchX, (int) touchY);
        Point realPos = PointUtils.rotate(point, new Point((int) drawUnitPos.centerX(), (int) drawUnitPos.centerY()), -degree * Math.PI / 180);
        if (realPos.x < mReplacePicIconPos.right && realPos.x > mReplacePicIconPos.left) {
            return realPos.y < mReplacePicIconPos.bottom && realPos.y > mReplacePicIconPos.top;
        }

        return false;
    }

    /**
     * Unlike most icon tests, this one guards against an empty selection itself. The rotate icon
     * sits at the bottom-right corner of the padded frame.
     */
    private boolean isRotateIconTouched(float touchX, float touchY) {
        if (mRotateIconPos == null) {
            return false;
        }
        if (drawUnitTouched == null) {
            return false;
        }
        float degree = drawUnitTouched.getRotateDegree();
        RectF drawUnitPos = drawUnitTouched.getArea();
        if (drawUnitPos == null) {
            return false;
        }
        Point point = new Point((int) touchX, (int) touchY);
        Point realPos = PointUtils.rotate(point, new Point((int) drawUnitPos.centerX(), (int) drawUnitPos.centerY()), -degree * Math.PI / 180);
        if (realPos.x < mRotateIconPos.right + (double) mIconSize / 2 && realPos.x > mRotateIconPos.left - (double) mIconSize / 2) {
            return realPos.y < mRotateIconPos.bottom + (double) mIconSize / 2 && realPos.y > mRotateIconPos.top - (double) mIconSize / 2;
        }

        return false;
    }

    /**
     * Tests the rotated touch point against the unpadded area itself, using strict bounds. A touch
     * on the edge or inside the 20-unit padding around the area is therefore not a body hit.
     */
    private boolean isSelectedDrawUnitBodyTouched(float touchX, float touchY) {
        if (drawUnitTouched == null) {
            return false;
        }
        float degree = drawUnitTouched.getRotateDegree();
        RectF drawUnitPos = drawUnitTouched.getArea();
        if (drawUnitPos == null) {
            return false;
        }
        Point point = new Point((int) touchX, (int) touchY);
        Point realPos = PointUtils.rotate(point, new Point((int) drawUnitPos.centerX(), (int) drawUnitPos.centerY()), -degree * Math.PI / 180);

        if (realPos.x < drawUnitPos.right && realPos.x > drawUnitPos.left) {
            return realPos.y < drawUnitPos.bottom && realPos.y > drawUnitPos.top;
        }

        return false;
    }

    /**
     * Exact-rect rotated test for the set-top icon at the bottom-left corner. drawRect places that
     * icon for every selected unit.
     */
    private boolean isSetTopIconTouched(float touchX, float touchY) {
        if (mSetTopIconPos == null) {
            return false;
        }
        float degree = drawUnitTouched.getRotateDegree();
        RectF drawUnitPos = drawUnitTouched.getArea();
        if (drawUnitPos == null) {
            return false;
        }
        Point point = new Point((int) touchX, (int) touchY);
        Point realPos = PointUtils.rotate(point, new Point((int) drawUnitPos.centerX(), (int) drawUnitPos.centerY()), -degree * Math.PI / 180);
        if (realPos.x < mSetTopIconPos.right && realPos.x > mSetTopIconPos.left) {
            return realPos.y < mSetTopIconPos.bottom && realPos.y > mSetTopIconPos.top;
        }

        return false;
    }

    /**
     * Widened rotated test for the word-edit label above the frame's top edge. The label exists
     * only for text lines.
     */
    private boolean isWordEditIconTouched(float touchX, float touchY) {
        if (mWordEditIconPos == null) {
            return false;
        }
        float degree = drawUnitTouched.getRotateDegree();
        RectF drawUnitPos = drawUnitTouched.getArea();
        if (drawUnitPos == null) {
            return false;
        }
        Point point = new Point((int) touchX, (int) touchY);
        Point realPos = PointUtils.rotate(point, new Point((int) drawUnitPos.centerX(), (int) drawUnitPos.centerY()), -degree * Math.PI / 180);
        if (realPos.x < mWordEditIconPos.right + (double) mIconSize / 2 && realPos.x > mWordEditIconPos.left - (double) mIconSize / 2) {
            return realPos.y < mWordEditIconPos.bottom + (double) mIconSize / 2 && realPos.y > mWordEditIconPos.top - (double) mIconSize / 2;
        }

        return false;
    }


    /**
     * Drops the selection reference and redraws. It does not call setSelected(false) on the
     * previously selected unit.
     */
    @Override
    public void clearSelect() {
        drawUnitTouched = null;
        postInvalidate();
    }

    /**
     * Called from onDraw inside the scaled canvas, so every size here is in logical units. It
     * rotates the canvas about the area centre, draws a dashed frame padded by 20 units on every
     * side, then draws icons centred on the frame's corners and stores their rects for the hit
     * tests. Example: an area from 100,100 to 300,200 gives a frame from 80,80 to 320,220 and a
     * rotate icon rect from 300,200 to 340,240.
     */
    public void drawRect(Context context, Canvas canvas) {
        if (drawUnitTouched == null) {
            return;
        }
        RectF rectF = drawUnitTouched.getArea();
        if (rectF == null) {
            return;
        }
        // save and restore bracket the rotation, so the closing line that onDraw draws afterwards
        // is not rotated.
        canvas.save();
        canvas.rotate(drawUnitTouched.getRotateDegree(), rectF.centerX(), rectF.centerY());
        RectF drawRect = new RectF();
        drawRect.left = rectF.left;
        drawRect.top = rectF.top;
        drawRect.right = rectF.right;
        drawRect.bottom = rectF.bottom;
        int offset = 20;
        drawRect.left -= offset;
        drawRect.top -= offset;
        drawRect.right += offset;
        drawRect.bottom += offset;

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setPathEffect(new DashPathEffect(
                new float[]{8, 8}, 0));
        canvas.drawRect(drawRect, paint);

        if (mRotateIcon == null) {
            // Each icon bitmap is decoded on first use and reused on later draws.
            mRotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rorate_ico);
        }
        mRotateIconPos = new RectF(drawRect.right - (float) mIconSize / 2, drawRect.bottom - (float) mIconSize / 2, drawRect.right + (float) mIconSize / 2, drawRect.bottom + (float) mIconSize / 2);
        // dstRect covers the whole bitmap and is passed as the source rectangle. drawBitmap
        // therefore scales the full icon into its logical rect whatever its pixel size.
        Rect dstRect = new Rect(0, 0, mRotateIcon.getWidth(), mRotateIcon.getHeight());
        canvas.drawBitmap(mRotateIcon, dstRect, mRotateIconPos, null);

        if (mDeleteIcon == null) {
            mDeleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_delete_ico);
        }
        mDeleteIconPos = new RectF(drawRect.right - (float) mIconSize / 2, drawRect.top - (float) mIconSize / 2, drawRect.right + (float) mIconSize / 2, drawRect.top + (float) mIconSize / 2);
        dstRect = new Rect(0, 0, mDeleteIcon.getWidth(), mDeleteIcon.getHeight());
        canvas.drawBitmap(mDeleteIcon, dstRect, mDeleteIconPos, null);

        // Text lines and shapes get the modify icon at the top-left corner. Images use the same
        // corner for the crop icon.
        if (drawUnitTouched instanceof MaterialTextLineInfo || drawUnitTouched instanceof BaseShape) {
            if (mModifyIcon == null) {
                mModifyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit_ico);
            }
            mModifyIconPos = new RectF(drawRect.left - (float) mIconSize / 2, drawRect.top - (float) mIconSize / 2, drawRect.left + (float) mIconSize / 2, drawRect.top + (float) mIconSize / 2);
            dstRect = new Rect(0, 0, mModifyIcon.getWidth(), mModifyIcon.getHeight());
            canvas.drawBitmap(mModifyIcon, dstRect, mModifyIconPos, null);
        } else {
            mModifyIconPos=null;
        }

        // Text lines get a filled label 90 units wide and 35 units tall, centred above the frame's
        // top edge and reaching 2 units below it.
        if (drawUnitTouched instanceof MaterialTextLineInfo) {
            Paint paintRect = new Paint();
            paintRect.setColor(Color.parseColor("#FD4274"));
            paintRect.setStyle(Paint.Style.FILL);
            int rectHeight = 35;
            int triangleHeight = 2;
            int rectScale = 45;
            canvas.drawRect(new RectF(drawRect.centerX() - rectScale, drawRect.top - rectHeight,
                    drawRect.centerX() + rectScale, drawRect.top + triangleHeight),
                    paintRect);

            Paint paintText = new Paint();
            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.setColor(Color.parseColor("#FFFFFF"));
            paintText.setTextSize(20);
            // drawText positions the baseline. Subtracting the mean of the font's top and bottom
            // from the label's middle therefore places the glyphs' vertical centre at that middle.
            Paint.FontMetricsInt fontMetricsInt = paintText.getFontMetricsInt();
            canvas.drawText("单字编辑", drawRect.centerX(),
                    drawRect.top - rectHeight / 2f - (fontMetricsInt.bottom + fontMetricsInt.top) / 2,
                    paintText);

            // The hit rect stops at the frame's top edge, leaving out the 2 units where the fill
            // overlaps the frame.
            mWordEditIconPos = new RectF(drawRect.centerX() - rectScale, drawRect.top - rectHeight,
                    drawRect.centerX() + rectScale, drawRect.top);
        } else {
            mWordEditIconPos = null;
        }

        if (drawUnitTouched instanceof ImgDrawUnit) {
            if (mCropIcon == null) {
                mCropIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_crop_ico);
            }
            mCropIconPos = new RectF(drawRect.left - (float) mIconSize / 2, drawRect.top - (float) mIconSize / 2, drawRect.left + (float) mIconSize / 2, drawRect.top + (float) mIconSize / 2);
            dstRect = new Rect(0, 0, mCropIcon.getWidth(), mCropIcon.getHeight());
            canvas.drawBitmap(mCropIcon, dstRect, mCropIconPos, null);
        } else {
            mCropIconPos = null;
        }

        if (mSetTopIcon == null) {
            mSetTopIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_set_top);
        }
        // Every selected unit gets the set-top icon at the bottom-left corner.
        mSetTopIconPos = new RectF(drawRect.left - (float) mIconSize / 2, drawRect.bottom - (float) mIconSize / 2, drawRect.left + (float) mIconSize / 2, drawRect.bottom + (float) mIconSize / 2);
        dstRect = new Rect(0, 0, mSetTopIcon.getWidth(), mSetTopIcon.getHeight());
        canvas.drawBitmap(mSetTopIcon, dstRect, mSetTopIconPos, null);

        canvas.restore();
    }

    /**
     * Asks the drawer which unit lies under a point given in logical units.
     */
    protected DrawUnit getDrawUnitTouched(float touchX, float touchY) {
        return mMaterialDrawer.getDrawUnitTouched(touchX, touchY);
    }

    @Override
    public DrawUnit getSelectedDrawUnit() {
        return drawUnitTouched;
    }

    /**
     * Scales the canvas so 600 logical units span its width. A 1200-pixel-wide canvas gives a
     * factor of 2, and onTouchEvent divides touches by the same factor. The frame is drawn only
     * for a selection that reports itself touchable, and the closing line is drawn in the same
     * scaled space.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMaterialDrawer == null) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        float scaleFactor = canvas.getWidth() / 600f;
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);

        if (drawUnitTouched != null && drawUnitTouched.isDrawUnitCanTouchable()) {
            drawRect(getContext(), canvas);
        }
        drawCloseLine(canvas);
        canvas.restore();
    }

    /**
     * Compares by identity. Removing any other unit leaves the selection and the view untouched.
     */
    public void onDrawUnitRemoved(DrawUnit drawUnit) {
        if (drawUnit == null) {
            return;
        }
        if (drawUnit == drawUnitTouched) {
            drawUnitTouched = null;
            postInvalidate();
        }
    }

    /**
     * Converts the primary pointer to logical units, then routes by action. Gestures it consumes
     * return true early; other cases fall through to the parent handler. It returns false without
     * consuming the event while the view is locked or before setData has been called.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLocked()) {
            return false;
        }
        if (mMaterialDrawer == null) {
            return false;
        }
        int action = event.getActionMasked();
        float touchX = event.getX();
        float touchY = event.getY();
        // Uses the view width, which matches onDraw's canvas width. For example, a width of 1200
        // turns a raw x of 300 into 150.
        float scaleFactor = getWidth() / 600f;
        touchX = touchX / scaleFactor;
        touchY = touchY / scaleFactor;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A pending tap action expires if a move arrives more than 200 ms after the press
                // began. A move at 250 ms drops it, so the release then does nothing. A press with
                // no later moves keeps its action however long it is held.
                if (mActionOnUp != null) {
                    if (System.currentTimeMillis() - mActionOnUp.getTimeMs() > 200) {
                        mActionOnUp = null;
                    }
                }
                // Displacement from the down point in logical units; only body drags use it.
                float disX = touchX - xWhenDown;
                float disY = touchY - yWhenDown;
                if (drawUnitTouched != null && dragPos == DRAG_POS_ROTATE_TWO_FINGER) {
                    //双指旋转+缩放
                    int totalDegree = (int) (PointUtils.computeDegree(event.getX(1), event.getY(1), event.getX(0), event.getY(0)) * 180 / Math.PI);
                    // The angle of the line through the two pointers is measured in raw pixels,
                    // which a uniform scale leaves unchanged. Subtracting the start angle gives
                    // the turn since the second finger went down.
                    int deltaDegree = totalDegree - lastDegreeMove;

                    float finalDegree = deltaDegree + degreeWhenDown;
                    // Snaps to the nearest multiple of 90 when within 5 degrees, working on the
                    // magnitude and then restoring the sign. For example, -93 gives direction -1,
                    // 0 whole turns and a remainder of 93; that is within 5 of 90, so the result
                    // is -90. 722 gives 2 turns and a remainder of 2, so 720. 367 stays 367.
                    int direction = 1;
                    if (finalDegree < 0) {
                        direction = -1;
                    }
                    float tempDegree = Math.abs(finalDegree);
                    float startDegree = (float) Math.floor(tempDegree / 360f);
                    float clampDegree = tempDegree % 360;
                    float preciseRange = 5;
                    if (Math.abs(clampDegree) < preciseRange) {
                        finalDegree = direction * (startDegree * 360);
                    } else if (Math.abs(clampDegree - 90) < preciseRange) {
                        finalDegree = direction * (360 * startDegree + 90);
                    } else if (Math.abs(clampDegree - 180) < preciseRange) {
                        finalDegree = direction * (360 * startDegree + 180);
                    } else if (Math.abs(clampDegree - 270) < preciseRange) {
                        finalDegree = direction * (360 * startDegree + 270);
                    } else if (Math.abs(clampDegree - 360) < preciseRange) {
                        finalDegree = direction * (360 * startDegree + 360);
                    } else {
                        finalDegree = direction * (360 * startDegree + clampDegree);
                    }
                    drawUnitTouched.setRotateDegree(finalDegree);

                    // The scale ratio is the current finger spacing over the spacing at pointer
                    // down, for example 300 / 200 = 1.5.
                    double ratio = distanceBetweenFingers(event) / fingersDistanceWhenPointerDown;
                    if (drawUnitTouched instanceof MaterialTextLineInfo) {
                        // Text lines scale their line info from the scale captured at gesture
                        // start, with a floor of 0.1, and then the drawer re-lays the text.
                        double finalRatio = ratio * lineScaleWhenDown;
                        if (finalRatio < 0.1f) {
                            finalRatio = 0.1f;
                        }
                        ((MaterialTextLineInfo) drawUnitTouched).getLineInfo().setScale((float) finalRatio);
                        mMaterialDrawer.initText(getContext());
                    } else {
                        // Other units are resized about the snapshot area's centre. A 100 by 60
                        // area centred at 200,200 with a ratio of 1.5 becomes 125,155 to 275,245.
                        if (drawUnitWhenDown != null) {
                            RectF rectF = drawUnitWhenDown.getArea();
                            float left = rectF.centerX() - (float) (rectF.width() * ratio / 2.0);
                            float top = rectF.centerY() - (float) (rectF.height() * ratio / 2.0);
                            float right = rectF.centerX() + (float) (rectF.width() * ratio / 2.0);
                            float bottom = rectF.centerY() + (float) (rectF.height() * ratio / 2.0);
                            drawUnitTouched.setArea(new RectF(left, top, right, bottom));
                        }
                    }
                } else if (drawUnitTouched != null && dragPos == DRAG_POS_ROTATE) {
                    // Icon rotation measures the touch angle about the current area's centre. For
                    // non-text units, scaling keeps that centre where the snapshot had it.
                    RectF rectF = drawUnitTouched.getArea();
                    int totalDegree = (int) (PointUtils.computeDegree(touchX,
                            touchY, rectF.centerX(),
                            rectF.centerY()) * 180 / Math.PI);
                    int deltaDegree = totalDegree - lastDegreeMove;

                    float finalDegree = deltaDegree + degreeWhenDown;
                    int direction = 1;
                    if (finalDegree < 0) {
                        direction = -1;
                    }
                    float tempDegree = Math.abs(finalDegree);
                    float startDegree = (float) Math.floor(tempDegree / 360f);
                    float clampDegree = tempDegree % 360;
                    float preciseRange = 5;
                    if (Math.abs(clampDegree) < preciseRange) {
                        finalDegree = direction * (startDegree * 360);
                    } else if (Math.abs(clampDegree - 90) < preciseRange) {
                        finalDegree = direction * (360 * startDegree + 90);
                    } else if (Math.abs(clampDegree - 180) < preciseRange) {
                        finalDegree = direction * (360 * startDegree + 180);
                    } else if (Math.abs(clampDegree - 270) < preciseRange) {
                        finalDegree = direction * (360 * startDegree + 270);
                    } else if (Math.abs(clampDegree - 360) < preciseRange) {
                        finalDegree = direction * (360 * startDegree + 360);
                    } else {
                        finalDegree = direction * (360 * startDegree + clampDegree);
                    }
                    drawUnitTouched.setRotateDegree(finalDegree);
                    // ratioWidth is the touch's current distance from the centre and ratioHeight
                    // is the down point's distance. Their quotient is the scale ratio: dragging
                    // the handle from 50 to 75 units out gives 1.5.
                    double ratioWidth = Math.sqrt((touchX - rectF.centerX()) * (touchX - rectF.centerX()) + (touchY - rectF.centerY()) * (touchY - rectF.centerY()));
                    double ratioHeight = Math.sqrt((xWhenDown - rectF.centerX()) * (xWhenDown - rectF.centerX()) + (yWhenDown - rectF.centerY()) * (yWhenDown - rectF.centerY()));
                    if (drawUnitTouched instanceof MaterialTextLineInfo) {
                        double finalRatio = ratioWidth * lineScaleWhenDown / ratioHeight;
                        if (finalRatio < 0.1f) {
                            finalRatio = 0.1f;
                        }
                        ((MaterialTextLineInfo) drawUnitTouched).getLineInfo().setScale((float) finalRatio);
                        mMaterialDrawer.initText(getContext());
                    } else {
                        if (drawUnitWhenDown != null) {
                            RectF rectFOld = drawUnitWhenDown.getArea();
                            double ratio = ratioWidth / ratioHeight;
                            float left = rectFOld.centerX() - (float) (rectFOld.width() * ratio / 2.0);
                            float top = rectFOld.centerY() - (float) (rectFOld.height() * ratio / 2.0);
                            float right = rectFOld.centerX() + (float) (rectFOld.width() * ratio / 2.0);
                            float bottom = rectFOld.centerY() + (float) (rectFOld.height() * ratio / 2.0);
                            drawUnitTouched.setArea(new RectF(left, top, right, bottom));
                        }
                    }
                } else if (dragPos == DRAG_POS_BODY) {
                    if (drawUnitWhenDown != null) {
                        RectF oldRect = drawUnitWhenDown.getArea();
                        float[] offset = computeOffsetWhenClose(oldRect, disX, disY);
                        // Text lines move through their line offsets; other units move by
                        // translating the snapshot area. For example, down at 100,100 and now at
                        // 130,90 shifts the area 30 right and 10 up when the returned offset
                        // equals the displacement.
                        if (drawUnitTouched instanceof MaterialTextLineInfo) {
                            ((MaterialTextLineInfo) drawUnitTouched).getLineInfo()
                                    .setOffsetX(lineOffsetXWhenDown + offset[0]);
                            ((MaterialTextLineInfo) drawUnitTouched).getLineInfo()
                                    .setOffsetY(lineOffsetYWhenDown + offset[1]);
                        } else {
                            if (drawUnitTouched != null) {
                                drawUnitTouched.setArea(new RectF(
                                        oldRect.left + offset[0], oldRect.top + offset[1],
                                        oldRect.right + offset[0], oldRect.bottom + offset[1]));
                            }
                        }
                    }
                }
                // Called on every move in every mode, including when nothing is selected, so the
                // listener must accept a null unit.
                mOperateListener.onDrawUnitPosChange(this, drawUnitTouched);
                if (drawUnitTouched != null) {
                    // On release, setMoving(false) is called only when a key frame is added.
                    drawUnitTouched.setMoving(true);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // On release, a unit that reports it needs a key frame gets one through
                // addKeyFrame(-1), stops moving and is reported to the listener. This happens
                // before any pending tap action runs.
                if (drawUnitTouched != null && drawUnitTouched.isNeedAddKeyFrame()) {
                    drawUnitTouched.addKeyFrame(-1);
                    drawUnitTouched.setMoving(false);
                    mOperateListener.onAddKeyFrame(this, drawUnitTouched);
                }
                // Runs the deferred tap action at most once, then clears it.
                if (mActionOnUp != null) {
                    mActionOnUp.action();
                    mActionOnUp = null;
                }
                // ACTION_POINTER_UP shares this path, so resetting the mode here also ends a
                // two-finger gesture when either finger lifts.
                dragPos = DRAG_POS_NONE;
                clearClosingLine();
                postInvalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns a body drag into rotate-and-scale only when exactly two
                // pointers are down. The hit test uses the primary pointer's position, not the new
                // finger's, and that position must lie in the selected body.
                if (dragPos == DRAG_POS_BODY) {
                    if (isSelectedDrawUnitBodyTouched(touchX, touchY)) {
                        if (event.getPointerCount() == 2) {
                            dragPos = DRAG_POS_ROTATE_TWO_FINGER;

                            // The snapshot, spacing, angle and scale are captured here so that
                            // moves measure everything from this moment.
                            drawUnitWhenDown = drawUnitTouched.clone();

                            fingersDistanceWhenPointerDown = distanceBetweenFingers(event);
                            lastDegreeMove = (int) (PointUtils.computeDegree(event.getX(1), event.getY(1), event.getX(0), event.getY(0)) * 180 / Math.PI);
                            degreeWhenDown = drawUnitTouched.getRotateDegree();

                            if (drawUnitTouched instanceof MaterialTextLineInfo) {
                                lineScaleWhenDown =
                                        ((MaterialTextLineInfo) drawUnitTouched).getLineInfo()
                                                .getScale();
                            }
                            postInvalidate();
                            return true;
                        }
                    }
                }
                break;
            // Tests run in a fixed order: rotate, delete, modify, crop, word edit, replace
            // picture, set top, body, then selecting another unit. Icons must come before the
            // body. A widened icon target is centred 20 units outside an area corner and reaches
            // 40 units each way, so it covers 20 units inside the corner, where the body test
            // would also succeed.
            case MotionEvent.ACTION_DOWN:
                xWhenDown = touchX;
                yWhenDown = touchY;
                mActionOnUp = null;
                dragPos = DRAG_POS_NONE;
                // Icon rotation starts at once. It captures a snapshot, the start angle about the
                // area centre and, for text lines, the start scale.
                if (drawUnitTouched != null && isRotateIconTouched(touchX, touchY)) {
                    dragPos = DRAG_POS_ROTATE;

                    drawUnitWhenDown = drawUnitTouched.clone();
                    RectF rectF = drawUnitTouched.getArea();
                    lastDegreeMove = (int) (PointUtils.computeDegree(touchX, touchY, rectF.centerX(), rectF.centerY()) * 180 / Math.PI);
                    degreeWhenDown = drawUnitTouched.getRotateDegree();
                    if (drawUnitTouched instanceof MaterialTextLineInfo) {
                        lineScaleWhenDown =
                                ((MaterialTextLineInfo) drawUnitTouched).getLineInfo().getScale();
                    }
                    postInvalidate();
                    return true;
                } else if (drawUnitTouched != null && isDeleteIconTouched(touchX, touchY)) {
                    // Icon taps only record the mode and defer the listener call to release. The
                    // action reads drawUnitTouched at the moment it runs.
                    dragPos = DRAG_POS_DELETE;
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            mOperateListener.onDrawUnitDelete(MaterialTemplateTouchView.this,
                                    drawUnitTouched);
                        }
                    };
                    return true;
                } else if (drawUnitTouched != null && isModifyIconTouched(touchX, touchY)) {
                    dragPos = DRAG_POS_MODIFY;
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            mOperateListener.onDrawUnitModify(MaterialTemplateTouchView.this,
                                    drawUnitTouched);
                        }
                    };
                    return true;
                } else if (drawUnitTouched != null && isCropIconTouched(touchX, touchY)) {
                    dragPos = DRAG_POS_CROP;
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            // The cast expects an image unit, which is the only case in which
                            // drawRect sets the crop rect.
                            mOperateListener.onDrawUnitCrop(MaterialTemplateTouchView.this,
                                    (ImgDrawUnit) drawUnitTouched);
                        }
                    };
                    return true;
                } else if (drawUnitTouched != null && isWordEditIconTouched(touchX, touchY)) {
                    dragPos = DRAG_POS_WORD_EDIT;
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            // The cast expects a text line, which is the only case in which
                            // drawRect sets the word-edit rect.
                            mOperateListener.onTextWordEdit(MaterialTemplateTouchView.this,
                                    (MaterialTextLineInfo) drawUnitTouched);
                        }
                    };
                    return true;
                } else if (drawUnitTouched != null && isReplacePicIconTouched(touchX, touchY)) {
                    dragPos = DRAG_POS_REPLACE_PIC;
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            mOperateListener.onReplacePic(MaterialTemplateTouchView.this,
                                    (ImgDrawUnit) drawUnitTouched);
                        }
                    };
                    return true;
                } else if (drawUnitTouched != null && isSetTopIconTouched(touchX, touchY)) {
                    dragPos = DRAG_POS_SET_TOP;
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            mOperateListener.onSetTop(MaterialTemplateTouchView.this,
                                    drawUnitTouched);
                        }
                    };
                    return true;
                } else if (isSelectedDrawUnitBodyTouched(touchX, touchY)) {
                    if (drawUnitTouched instanceof MaterialTextLineInfo) {
                        lineOffsetXWhenDown =
                                ((MaterialTextLineInfo) drawUnitTouched).getLineInfo()
                                        .getOffsetX();
                        lineOffsetYWhenDown =
                                ((MaterialTextLineInfo) drawUnitTouched).getLineInfo()
                                        .getOffsetY();
                    }
                    drawUnitWhenDown = drawUnitTouched.clone();
                    dragPos = DRAG_POS_BODY;
                    postInvalidate();
                    return true;
                } else {
                    // Otherwise the old unit is marked unselected and the drawer is asked for the
                    // unit under the touch. A different unit becomes the selection only on
                    // release, through a deferred action, so a press that is still moving after
                    // 200 ms selects nothing. Until then the old reference stays in
                    // drawUnitTouched.
                    DrawUnit selectedOld = drawUnitTouched;
                    if (selectedOld != null) {
                        selectedOld.setSelected(false);
                    }
                    DrawUnit newDrawUnitTouched = getDrawUnitTouched(touchX, touchY);
                    if (newDrawUnitTouched != null) {
                        DrawUnit finalNewDrawUnitTouched = newDrawUnitTouched;
                        if (selectedOld != newDrawUnitTouched) {
                            dragPos = DRAG_POS_NONE;
                            mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                                @Override
                                public void action() {
                                    drawUnitTouched = finalNewDrawUnitTouched;
                                    if (drawUnitTouched != null) {
                                        drawUnitTouched.setSelected(true);
                                    }
                                    postInvalidate();
                                    mOperateListener.onDrawUnitSelected(MaterialTemplateTouchView.this, drawUnitTouched);
                                }
                            };
                            return true;
                        } else {
                            // The same unit hit outside its body test is marked selected again and
                            // starts a body drag, just as a body hit would.
                            drawUnitTouched.setSelected(true);
                            if (drawUnitTouched instanceof MaterialTextLineInfo) {
                                lineOffsetXWhenDown =
                                        ((MaterialTextLineInfo) drawUnitTouched).getLineInfo()
                                                .getOffsetX();
                                lineOffsetYWhenDown =
                                        ((MaterialTextLineInfo) drawUnitTouched).getLineInfo()
                                                .getOffsetY();
                            }
                            drawUnitWhenDown = drawUnitTouched.clone();
                            dragPos = DRAG_POS_BODY;
                            postInvalidate();
                            return true;
                        }
                    } else {
                        // With nothing under the touch, the selection is cleared and the event
                        // falls through to the parent handler.
                        drawUnitTouched = null;
                        postInvalidate();
                    }
                    postInvalidate();
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passing the drawer that is already set returns early without replacing the listener. A new
     * drawer replaces both and clears the selection.
     */
    public void setData(MaterialDrawer materialDrawer, OperateListener operateListener) {
        if (materialDrawer == mMaterialDrawer) {
            return;
        }
        mMaterialDrawer = materialDrawer;
        mOperateListener = operateListener;
        clearSelect();
    }

    /**
     * Selects a unit directly and redraws, without calling setSelected on it or notifying the
     * listener.
     */
    public void setTouchedDrawUnit(DrawUnit drawUnit) {
        drawUnitTouched = drawUnit;
        postInvalidate();
    }

    /**
     * Receives edit requests and changes from the view, and every call passes the view itself.
     * onDrawUnitPosChange may receive null.
     */
    public interface OperateListener {
        void onDrawUnitDelete(MaterialTemplateTouchView materialTemplateTouchView,
                              DrawUnit drawUnit);

        void onDrawUnitModify(MaterialTemplateTouchView materialTemplateTouchView,
                              DrawUnit drawUnit);

        void onDrawUnitPosChange(MaterialTemplateTouchView materialTemplateTouchView,
                                 DrawUnit drawUnit);

        void onAddKeyFrame(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit);

        void onDrawUnitSelected(MaterialTemplateTouchView materialTemplateTouchView,
                                DrawUnit drawUnit);

        void onDrawUnitCrop(MaterialTemplateTouchView materialTemplateTouchView,
                            ImgDrawUnit drawUnit);

        void onReplacePic(MaterialTemplateTouchView materialTemplateTouchView,
                          ImgDrawUnit drawUnit);

        void onTextWordEdit(MaterialTemplateTouchView materialTemplateTouchView,
                            MaterialTextLineInfo drawUnit);

        void onSetTop(MaterialTemplateTouchView materialTemplateTouchView,
                      DrawUnit drawUnit);
    }

    /**
     * An inner, non-static class, so its actions can read the view's current selection. timeMs is
     * the creation time that the move handler compares against the 200 ms limit.
     */
    public abstract class ActionOnUp {
        private long timeMs;

        public ActionOnUp(long timeMs) {
            this.timeMs = timeMs;
        }

        public long getTimeMs() {
            return timeMs;
        }

        public abstract void action();
    }
}
