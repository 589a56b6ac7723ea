/*
 * Turns touches on a drawing surface into moves, rotations, scaling, deletion, mirroring and
 * bring-to-top of animation role units, and draws a dashed selection frame with four corner icons.
 * Both onDraw and onTouchEvent work in a fixed logical space 600 units wide, so drawn icon
 * rectangles and touch coordinates can be compared directly. On ACTION_DOWN the touch is matched
 * against the icons, then against the units supplied by DongHuaRoleDrawer. Moves are computed from
 * a clone saved at down time; taps are held in an ActionOnUp and run on lift. Results go out
 * through OperateListener, which setData must provide before touches arrive.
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
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valnero.animation.R;
import com.valnero.animation.utils.PointUtils;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;

import java.util.ArrayList;

@Keep
public class DongHuaRoleTouchView extends TouchView {
    /**
     * Gesture modes kept in dragPos; ACTION_MOVE only changes the unit in the ROTATE,
     * ROTATE_TWO_FINGER and BODY modes.
     */
    private int DRAG_POS_NONE = -1;
    private int DRAG_POS_BODY = 0;
    private int DRAG_POS_ROTATE = 1;
    private int DRAG_POS_DELETE = 2;
    private int DRAG_POS_CROP = 3;
    private int DRAG_POS_ROTATE_TWO_FINGER = 4;
    /**
     * Reset to DRAG_POS_NONE on every down and on every up, pointer-up or cancel, so a mode never
     * carries over to the next gesture.
     */
    private int dragPos = DRAG_POS_NONE;
    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering to everything drawn in
     * onDraw, which smooths the rotated frame and icons.
     */
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


    /**
     * Supplies the unit list and the unit hit tests; while it is null, onDraw draws nothing and
     * onTouchEvent returns false.
     */
    protected DongHuaRoleDrawer mRoleDrawer;

    /**
     * Finger angle in whole degrees at the start of a rotation; each move adds only the change
     * from this angle to degreeWhenDown.
     */
    private int lastDegreeMove;
    /**
     * Logical coordinates of the down point, used for the body drag offset and for the rotate-icon
     * scale ratio.
     */
    private float xWhenDown;
    private float yWhenDown;
    /**
     * Rotation of the unit when the rotation began, so turning accumulates from one fixed base
     * rather than from the last move.
     */
    private float degreeWhenDown;
    /**
     * Finger spacing in raw pixels when the second finger lands; the two-finger scale is the
     * current spacing divided by this.
     */
    private double fingersDistanceWhenPointerDown;
    private DrawUnit drawUnitWhenDown;//记录move之前的对象，手势会连续触发move，每次都要能从原始位置计算偏移
    /**
     * Changed only by a deferred ActionOnUp, setTouchedDrawUnit, onDrawUnitRemoved, clearSelect,
     * setData, or a down on empty space.
     */
    private DrawUnit drawUnitTouched;//当前控制的对象





    private Bitmap mSetTopIcon;

    private Bitmap mDeleteIcon;
    private Bitmap mMirrorIcon;//镜像
    private Bitmap mRotateIcon;
    /**
     * Icon rectangles in unrotated logical coordinates, rebuilt on each drawRect and set to null
     * when the selection has no area; a hit test returns false while its rectangle is null.
     */
    private RectF mSetTopIconPos;
    private RectF mDeleteIconPos;
    private RectF mMirrorIconPos;
    private RectF mRotateIconPos;
    /**
     * Icon edge length in logical units; the rotate, delete and mirror hit tests also add half of
     * it on each side.
     */
    private int mIconSize = 40;//按钮的大小

    /**
     * Needs a non-null drawUnitTouched; every caller checks that before calling.
     */
    private boolean isMirrorIconTouched(float x, float y) {
        if (mMirrorIconPos == null) return false;
        float rotate = drawUnitTouched.getRotateDegree();
        RectF area = drawUnitTouched.getArea();
        if (area == null) return false;
        // Rotates the touch point by minus the unit's rotation about the area centre, converted to
        // radians, so it can be compared with the unrotated icon rectangle drawn under
        // canvas.rotate.
        Point touchPoint = PointUtils.rotate(new Point((int) x, (int) y), new Point((int) area.centerX(), (int) area.centerY()), -rotate * Math.PI / 180);
        // With mIconSize 40 the icon is 40 units wide, and this test accepts a band 20 units wider
        // on each side, an 80 by 80 target.
        if (touchPoint.x < mMirrorIconPos.right + mIconSize/2 && touchPoint.x > mMirrorIconPos.left - mIconSize/2) {
            return touchPoint.y < mMirrorIconPos.bottom + mIconSize/2 && touchPoint.y > mMirrorIconPos.top - mIconSize/2;
        }
        return false;
    }

    /**
     * Unlike the other three icon tests, this one uses the icon bounds exactly, with no extra
     * margin.
     */
    private boolean isSetTopIconTouched(float x, float y) {
        if (mSetTopIconPos == null) return false;
        float rotate = drawUnitTouched.getRotateDegree();
        RectF area = drawUnitTouched.getArea();
        if (area == null) return false;
        Point touchPoint = PointUtils.rotate(new Point((int) x, (int) y), new Point((int) area.centerX(), (int) area.centerY()), -rotate * Math.PI / 180);
        if (touchPoint.x < mSetTopIconPos.right && touchPoint.x > mSetTopIconPos.left) {
            return touchPoint.y < mSetTopIconPos.bottom && touchPoint.y > mSetTopIconPos.top;
        }
        return false;
    }

    private boolean isDeleteIconTouched(float x, float y) {
        if (mDeleteIconPos == null) return false;
        float rotate = drawUnitTouched.getRotateDegree();
        RectF area = drawUnitTouched.getArea();
        if (area == null) return false;
        Point touchPoint = PointUtils.rotate(new Point((int) x, (int) y), new Point((int) area.centerX(), (int) area.centerY()), -rotate * Math.PI / 180);
        if (touchPoint.x < mDeleteIconPos.right + mIconSize/2 && touchPoint.x > mDeleteIconPos.left - mIconSize/2) {
            return touchPoint.y < mDeleteIconPos.bottom + mIconSize/2 && touchPoint.y > mDeleteIconPos.top - mIconSize/2;
        }
        return false;
    }

    /**
     * Straight-line distance between pointers 0 and 1 in raw pixels; the event must hold at least
     * two pointers.
     */
    private double distanceBetweenFingers(MotionEvent ev) {
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return Math.sqrt(x * x + y * y);
    }
    /**旋转icon**/
    private boolean isRotateIconTouched(float x, float y) {
        // Same rotate-back test as the mirror icon, against the rotate icon at the bottom-right
        // corner.
        if (mRotateIconPos == null) return false;
        float rotate = drawUnitTouched.getRotateDegree();
        RectF area = drawUnitTouched.getArea();
        if (area == null) return false;
        Point touchPoint = PointUtils.rotate(new Point((int) x, (int) y), new Point((int) area.centerX(), (int) area.centerY()), -rotate * Math.PI / 180);
        if (touchPoint.x < mRotateIconPos.right + mIconSize/2 && touchPoint.x > mRotateIconPos.left - mIconSize/2) {
            return touchPoint.y < mRotateIconPos.bottom + mIconSize/2 && touchPoint.y > mRotateIconPos.top - mIconSize/2;
        }
        return false;
    }

    /**
     * 画框框
     */
    public void drawRect(Context context, Canvas canvas) {
        // Nothing is drawn without a selection, and the icon rectangles keep their last values.
        if (drawUnitTouched == null) return;
        RectF area = drawUnitTouched.getArea();
        // Clearing the rectangles here stops taps on icons that are no longer shown from matching.
        if (area == null) {
            mRotateIconPos = null;
            mDeleteIconPos = null;
            mMirrorIconPos = null;
            mSetTopIconPos = null;
            return;
        }
        // The frame and icons are drawn unrotated inside a canvas rotated about the area centre;
        // the hit tests undo this same rotation on the touch point.
        canvas.save();
        canvas.rotate(drawUnitTouched.getRotateDegree(), area.centerX(), area.centerY());
        RectF frame = new RectF();
        float left = area.left;
        float top = area.top;
        float right = area.right;
        float bottom = area.bottom;
        // The frame stands 20 logical units outside the unit area on every side, and the icons sit
        // centred on its corners.
        frame.left = left - 20;
        frame.top = top - 20;
        frame.right = right + 20;
        frame.bottom = bottom + 20;
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        float[] greens = {8.0f, 8.0f};
        PathEffect effect = new DashPathEffect(greens, 0);
        paint.setPathEffect(effect);
        canvas.drawRect(frame, paint);
        // Each icon bitmap is decoded once, on the first drawRect that needs it, and reused on
        // later draws.
        if (mRotateIcon == null) {
            mRotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rorate_ico);
        }
        // Rotate icon on the bottom-right corner: with a frame corner at (320, 220) and mIconSize
        // 40 the rectangle is (300, 200)-(340, 240).
        mRotateIconPos = new RectF(frame.right - mIconSize/2, frame.bottom - mIconSize/2, frame.right + mIconSize/2, frame.bottom + mIconSize/2);
        canvas.drawBitmap(mRotateIcon, new Rect(0, 0, mRotateIcon.getWidth(), mRotateIcon.getHeight()), mRotateIconPos, null);

        if (mDeleteIcon == null) {
            mDeleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_delete_ico);
        }
        // Delete icon on the top-right corner, scaled from the full bitmap into the 40 by 40
        // rectangle.
        mDeleteIconPos = new RectF(frame.right - mIconSize/2, frame.top - mIconSize/2, frame.right + mIconSize/2, frame.top + mIconSize/2);
        canvas.drawBitmap(mDeleteIcon, new Rect(0, 0, mDeleteIcon.getWidth(), mDeleteIcon.getHeight()), mDeleteIconPos, null);

        if (mMirrorIcon == null) {
            mMirrorIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.make_pic_overturn_ico_nor);
        }
        // Mirror icon on the top-left corner.
        mMirrorIconPos = new RectF(frame.left - mIconSize/2, frame.top - mIconSize/2, frame.left + mIconSize/2, frame.top + mIconSize/2);
        canvas.drawBitmap(mMirrorIcon, new Rect(0, 0, mMirrorIcon.getWidth(), mMirrorIcon.getHeight()), mMirrorIconPos, null);

        if (mSetTopIcon == null) {
            mSetTopIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_set_top);
        }
        // Set-top icon on the bottom-left corner.
        mSetTopIconPos = new RectF(frame.left - mIconSize/2, frame.bottom - mIconSize/2, frame.left + mIconSize/2, frame.bottom + mIconSize/2);
        canvas.drawBitmap(mSetTopIcon, new Rect(0, 0, mSetTopIcon.getWidth(), mSetTopIcon.getHeight()), mSetTopIconPos, null);

        // Pops the rotation so later drawing in onDraw, such as drawCloseLine, is not rotated.
        canvas.restore();
    }


    /**
     * 是否触摸到了 drawUnit
     */
    private boolean isDrawUnitTouched(DrawUnit drawUnit, float x, float y) {
        // Hit testing against a unit's own shape is left to mRoleDrawer; this view only supplies
        // logical coordinates.
        return mRoleDrawer.isDrawUnitTouched(drawUnit, x, y);
    }


    /**
     * Returns whichever unit mRoleDrawer reports at the logical point, or null when the point hits
     * nothing.
     */
    protected DrawUnit getDrawUnitTouched(float x, float y) {
        return mRoleDrawer.getDrawUnitTouched(x, y);
    }

    @Override
    public DrawUnit getSelectedDrawUnit() {
        return drawUnitTouched;
    }

    public DongHuaRoleTouchView(Context context) {
        super(context);
    }

    public DongHuaRoleTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DongHuaRoleTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws nothing of its own until setData has given a drawer; the frame and the guide lines
     * share the 600-unit scaled canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRoleDrawer == null) return;
        canvas.setDrawFilter(drawFilter);
        // On a canvas 1200 pixels wide the ratio is 2, so a logical point (100, 50) is drawn at
        // pixel (200, 100).
        float ratio = canvas.getWidth() / 600f;
        canvas.save();
        canvas.scale(ratio, ratio);
        ArrayList<DongHuaRoleDrawUnit> dongHuaRoles = mRoleDrawer.getDongHuaRoles();
        // The frame is drawn only while the selected unit is still in the drawer's role list and
        // reports itself touchable.
        if (drawUnitTouched != null && dongHuaRoles != null && dongHuaRoles.indexOf(drawUnitTouched) >= 0) {
            if (drawUnitTouched.isDrawUnitCanTouchable()) {
                drawRect(getContext(), canvas);
            }
        }
        // Drawn inside the scaled canvas, so the guide lines use the same logical coordinates as
        // the units.
        drawCloseLine(canvas);
        canvas.restore();
    }

    /**
     * Drops the selection only when the removed unit is the selected one, so no frame is drawn for
     * a unit that is gone.
     */
    public void onDrawUnitRemoved(DrawUnit drawUnit) {
        if (drawUnit != null && drawUnit == drawUnitTouched) {
            drawUnitTouched = null;
            postInvalidate();
        }
    }

    /**
     * Deferred tap action made on down and run on lift; it holds its creation time for the tap
     * time limit.
     */
    private ActionOnUp mActionOnUp;
    /**
     * Set only by setData; the touch code calls it without a null check.
     */
    private OperateListener mOperateListener;


    /**
     * Coordinates are mapped to logical units first, and the order of checks on down decides which
     * gesture wins when icons and units overlap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLocked()) {
            return false;
        }
        if (mRoleDrawer == null) return false;
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        // Inverse of the onDraw scale: on a 1200-pixel-wide view a touch at pixel (200, 100)
        // becomes logical (100, 50).
        float ratio = getWidth() / 600f;
        float newX = x / ratio;
        float newY = y / ratio;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                xWhenDown = newX;
                yWhenDown = newY;
                mActionOnUp = null;
                dragPos = DRAG_POS_NONE;
                // Checked in the order rotate, delete, mirror, set-top, so where padded icon areas
                // overlap the earlier icon takes the touch.
                if (drawUnitTouched != null && isRotateIconTouched(newX, newY)) {
                    dragPos = DRAG_POS_ROTATE;
                    // The clone gives each move a fixed base size, so scaling does not compound
                    // from move to move.
                    drawUnitWhenDown = drawUnitTouched.clone();//保存下来
                    RectF area = drawUnitTouched.getArea();
                    double degree = PointUtils.computeDegree(newX, newY, area.centerX(), area.centerY());
                    // The degree conversion treats computeDegree's result as radians; pi/2 gives
                    // 90.
                    lastDegreeMove = (int) (degree * 180 / Math.PI);
                    degreeWhenDown = drawUnitTouched.getRotateDegree();
                    postInvalidate();//有旋转图标，重绘选中框
                    return true;//消费DOWN，才能收到后续的MOVE和UP
                }
                // Delete does not act on down: it only acts if the finger lifts within the tap
                // time.
                if (drawUnitTouched != null && isDeleteIconTouched(newX, newY)) {
                    dragPos = DRAG_POS_DELETE;
                    //记录下来，在UP时处理
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            // Reads drawUnitTouched when the action runs at lift, not when the
                            // touch went down.
                            mOperateListener.onDrawUnitDelete(DongHuaRoleTouchView.this, drawUnitTouched);
                        }
                    };
                    return true;
                }
                // Mirroring flips the X mirror flag on lift; dragPos stays NONE, so moves during
                // this touch change nothing.
                if (drawUnitTouched != null && isMirrorIconTouched(newX, newY)) {
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            ((DongHuaRoleDrawUnit)drawUnitTouched).setMirrorX(!((DongHuaRoleDrawUnit)drawUnitTouched).isMirrorX());
                        }
                    };
                    return true;
                }
                // Bring-to-top is passed to the listener on lift; drawUnitTouched must be a
                // DongHuaRoleDrawUnit for the cast.
                if (drawUnitTouched != null && isSetTopIconTouched(newX, newY)) {
                    mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                        @Override
                        public void action() {
                            mOperateListener.onRoleSetTop(DongHuaRoleTouchView.this,
                                    (DongHuaRoleDrawUnit)drawUnitTouched);
                        }
                    };
                    return true;
                }
                // The old selection loses its selected flag before the new hit test; it is set
                // again only by a deferred selection change.
                if (drawUnitTouched != null) {
                    drawUnitTouched.setSelected(false);
                }
                DrawUnit newDrawUnitTouched = getDrawUnitTouched(newX, newY);
                if (newDrawUnitTouched != null) {//触摸落点有DrawUnit
                    // A different unit is selected only at lift, so a long press or a drag leaves
                    // the old selection in place.
                    if (drawUnitTouched != newDrawUnitTouched) {//没有drawUnitTouched 或touched变了
                        dragPos = DRAG_POS_NONE;
                        mActionOnUp = new ActionOnUp(System.currentTimeMillis()) {
                            @Override
                            public void action() {
                                drawUnitTouched = newDrawUnitTouched;
                                if (drawUnitTouched != null) drawUnitTouched.setSelected(true);
                                postInvalidate();//有边框，重绘
                                mOperateListener.onDrawUnitSelected(DongHuaRoleTouchView.this, (DongHuaRoleDrawUnit)drawUnitTouched);
                            }
                        };
                    }
                    // Checks the current selection, not the unit just hit, so a body drag starts
                    // only on a unit that was already selected.
                    if (isDrawUnitTouched(drawUnitTouched, newX, newY)) {
                        //先保存下来，在UP之前有move时使用
                        drawUnitWhenDown = drawUnitTouched.clone();//保存下来
                        dragPos = DRAG_POS_BODY;
                        postInvalidate();//有边框，重绘
                    }
                    return true;
                } else {
                    // A down on empty space clears the selection at once and is then passed to the
                    // superclass rather than consumed.
                    drawUnitTouched = null;
                    postInvalidate();
                }
                postInvalidate();
                break;
            }
            // Two-finger mode starts only from a body drag, with exactly two pointers, while
            // pointer 0, the source of newX and newY, is still on the unit.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (dragPos == DRAG_POS_BODY && isDrawUnitTouched(drawUnitTouched, newX, newY) && event.getPointerCount() == 2) {
                    dragPos = DRAG_POS_ROTATE_TWO_FINGER;
                    drawUnitWhenDown = drawUnitTouched.clone();//保存下来
                    //计算两指形成的角度
                    double degree = PointUtils.computeDegree(event.getX(1), event.getY(1), event.getX(0), event.getY(0));
                    lastDegreeMove = (int) (degree * 180 / Math.PI);
                    degreeWhenDown = drawUnitTouched.getRotateDegree();
                    fingersDistanceWhenPointerDown = distanceBetweenFingers(event);
                    postInvalidate();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ending any pointer records a key frame for the selected unit if it asks for one,
                // then clears its moving flag.
                if (drawUnitTouched != null && drawUnitTouched.isNeedAddKeyFrame()) {
                    drawUnitTouched.addKeyFrame(-1);
                    drawUnitTouched.setMoving(false);
                    mOperateListener.onAddKeyFrame(this, drawUnitTouched);
                }
                // Deferred icon and selection actions run only if the finger lifts within 200 ms
                // of the down event. A longer press or a cancel drops them.
                if (mActionOnUp != null && action != MotionEvent.ACTION_CANCEL
                        && System.currentTimeMillis() - mActionOnUp.getTimeMs() < 200) {
                    mActionOnUp.action();
                }
                mActionOnUp = null;
                // A pointer-up also lands here, so lifting either finger ends a two-finger gesture
                // and later moves change nothing.
                dragPos = DRAG_POS_NONE;
                // Clears the guide lines that TouchView's close-offset code draws during a body
                // drag.
                clearClosingLine();
                postInvalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Offsets are measured from the down point, not from the previous move, so they do
                // not pile up rounding errors.
                float xMoveDelta = newX - xWhenDown;//手指移动的方向
                float yMoveDelta = newY - yWhenDown;
                if (drawUnitTouched != null && dragPos == DRAG_POS_ROTATE_TWO_FINGER) {
                    double degree = PointUtils.computeDegree(event.getX(1), event.getY(1), event.getX(0), event.getY(0));
                    int degreeMove = (int) (degree * 180 / Math.PI);
                    // New rotation is the base rotation plus the finger's turn since the down,
                    // e.g. base 30, angle at down 10, now 55 gives 75.
                    float degreeNew = degreeWhenDown + (degreeMove - lastDegreeMove);
                    int sign = degreeNew < 0 ? -1 : 1;
                    degreeNew = Math.abs(degreeNew);
                    float degreeNewZero = 0;
                    float degreeNew90 = 90;
                    float degreeNew180 = 180;
                    float degreeNew270 = 270;
                    float degreeNew360 = 360;
                    // Snapping works on the absolute value: -448 gives sign -1, 448, one full turn
                    // (degreeIndex 1) and a remainder of 88.
                    int degreeIndex = (int) Math.floor(degreeNew / degreeNew360);
                    degreeNew %= 360;
                    //接近0、90、180、270、360度时吸附到该角度
                    float degreeNewActual = -1f;
                    // Within 5 degrees of 0, 90, 180, 270 or 360 the remainder is set to that
                    // angle; the -448 example snaps to -(360 + 90) = -450 and 357 snaps to 360.
                    if (Math.abs(degreeNew - degreeNewZero) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNewZero);
                    } else if (Math.abs(degreeNew - degreeNew90) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew90);
                    } else if (Math.abs(degreeNew - degreeNew180) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew180);
                    } else if (Math.abs(degreeNew - degreeNew270) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew270);
                    } else if (Math.abs(degreeNew - degreeNew360) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew360);
                    } else {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew);
                    }
                    drawUnitTouched.setRotateDegree(degreeNewActual);

                    double fingersDistanceNow = distanceBetweenFingers(event);
                    // Scale is relative to the spacing when the second finger landed, e.g. 200 px
                    // then 300 px gives 1.5.
                    double scale = fingersDistanceNow / fingersDistanceWhenPointerDown;

                    // The saved area is resized around its own centre, so the unit grows or
                    // shrinks in place.
                    RectF area =  drawUnitWhenDown.getArea();
                    float scaleLeft = area.centerX() - (float) (area.width() * scale / 2.0);
                    float scaleTop = area.centerY() - (float) (area.height() * scale / 2.0);
                    float scaleRight = area.centerX() + (float) (area.width() * scale / 2.0);
                    float scaleBottom = area.centerY() + (float) (area.height() * scale / 2.0);
                    RectF newArea = new RectF(scaleLeft, scaleTop, scaleRight, scaleBottom);
                    drawUnitTouched.setArea(newArea);
                } else if (dragPos == DRAG_POS_ROTATE) {
                    // Angle and distance are measured about the centre of the unit's current area,
                    // which resizing keeps in place.
                    RectF area = drawUnitTouched.getArea();
                    double degree = PointUtils.computeDegree(newX, newY, area.centerX(), area.centerY());
                    int degreeMove = (int) (degree * 180 / Math.PI);
                    float degreeNew = degreeWhenDown + (degreeMove - lastDegreeMove);
                    int sign = degreeNew < 0 ? -1 : 1;
                    degreeNew = Math.abs(degreeNew);
                    float degreeNewZero = 0;
                    float degreeNew90 = 90;
                    float degreeNew180 = 180;
                    float degreeNew270 = 270;
                    float degreeNew360 = 360;
                    int degreeIndex = (int) Math.floor(degreeNew / degreeNew360);
                    degreeNew %= 360;
                    //接近0、90、180、270、360度时吸附到该角度
                    float degreeNewActual = -1f;
                    if (Math.abs(degreeNew - degreeNewZero) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNewZero);
                    } else if (Math.abs(degreeNew - degreeNew90) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew90);
                    } else if (Math.abs(degreeNew - degreeNew180) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew180);
                    } else if (Math.abs(degreeNew - degreeNew270) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew270);
                    } else if (Math.abs(degreeNew - degreeNew360) < 5) {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew360);
                    } else {
                        degreeNewActual = sign * ((degreeIndex) * 360 + degreeNew);
                    }
                    drawUnitTouched.setRotateDegree(degreeNewActual);

                    double distanceToCenterNow = Math.sqrt((newX - area.centerX()) * (newX - area.centerX()) + (newY - area.centerY()) * (newY - area.centerY()));
                    // Distance from the down point to the centre, in logical units; its ratio to
                    // the current distance gives the scale.
                    double distanceToCenterWhenDown = Math.sqrt((xWhenDown - area.centerX()) * (xWhenDown - area.centerX()) + (yWhenDown - area.centerY()) * (yWhenDown - area.centerY()));

                    //缩放以按下时保存的区域为基准
                    area =  drawUnitWhenDown.getArea();
                    // A down 100 units from the centre and a finger now 150 away give 1.5, so a
                    // saved 200 by 100 area becomes 300 by 150 about the same centre.
                    double scale = distanceToCenterNow / distanceToCenterWhenDown;
                    float scaleLeft = area.centerX() - (float) (area.width() * scale / 2.0);
                    float scaleTop = area.centerY() - (float) (area.height() * scale / 2.0);
                    float scaleRight = area.centerX() + (float) (area.width() * scale / 2.0);
                    float scaleBottom = area.centerY() + (float) (area.height() * scale / 2.0);
                    RectF newArea = new RectF(scaleLeft, scaleTop, scaleRight, scaleBottom);
                    drawUnitTouched.setArea(newArea);
                } else if (drawUnitTouched != null && dragPos == DRAG_POS_BODY) {
                    // The saved area is moved by the finger offset after computeOffsetWhenClose
                    // adjusts it; the size never changes in a body drag.
                    RectF area = drawUnitWhenDown.getArea();
                    float[] offset   = computeOffsetWhenClose(area, xMoveDelta, yMoveDelta);
                    float newLeft    = area.left + offset[0];
                    float newTop     = area.top + offset[1];
                    float newRight   = area.right + offset[0];
                    float newBottom  = area.bottom + offset[1];

                    RectF newArea = new RectF(newLeft, newTop, newRight, newBottom);
                    drawUnitTouched.setArea(newArea);
                }
                // The listener is called on every move, even with no drag active, and the unit it
                // gets may be null.
                mOperateListener.onDrawUnitPosChange(this, drawUnitTouched);
                if (drawUnitTouched != null) drawUnitTouched.setMoving(true);
                postInvalidate();
                break;
            }
        }
        // Events not consumed above go to TouchView, including a down on empty space and moves.
        return super.onTouchEvent(event);
    }

    /**
     * Nothing is replaced when the same drawer is passed again; the listener too changes only with
     * a new drawer, which also clears the selection.
     */
    public void setData(DongHuaRoleDrawer roleDrawer, OperateListener operateListener) {
        if (roleDrawer != mRoleDrawer) {
            mRoleDrawer = roleDrawer;
            mOperateListener = operateListener;
            clearSelect();
        }
    }

    /**
     * Only sets the selection and redraws; the unit's selected flag is not changed and the
     * listener is not told.
     */
    public void setTouchedDrawUnit(DrawUnit drawUnitTouched) {
        this.drawUnitTouched = drawUnitTouched;
        postInvalidate();
    }

    @Override
    public void clearSelect() {
        drawUnitTouched = null;
        postInvalidate();
    }

    /**
     * Inner class, so action() reads the view's fields, including drawUnitTouched, when it runs
     * rather than when it was made.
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

    /**
     * Callbacks from the touch handling; onDrawUnitDelete, onRoleSetTop and onDrawUnitSelected
     * come from deferred taps on lift, onDrawUnitPosChange from each move, onAddKeyFrame from
     * gesture end.
     */
    public interface OperateListener {
        void onDrawUnitPosChange(DongHuaRoleTouchView view, DrawUnit drawUnit);

        void onDrawUnitDelete(DongHuaRoleTouchView view, DrawUnit drawUnit);

        void onRoleSetTop(DongHuaRoleTouchView view, DongHuaRoleDrawUnit role);

        void onDrawUnitSelected(DongHuaRoleTouchView view, DongHuaRoleDrawUnit role);

        void onAddKeyFrame(DongHuaRoleTouchView view, DrawUnit drawUnit);
    }
}
