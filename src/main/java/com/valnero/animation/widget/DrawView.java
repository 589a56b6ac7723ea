/*
 * Draws the animated caption drawables for the current time and lets the user select, move,
 * rotate, scale, stretch, edit, delete or set the gesture of a caption by touch. Title styles and
 * ordinary styles are kept in two lists, drawn titles first and hit-tested titles first. onDraw
 * records where each control icon of the selected style was placed, and onTouchEvent later tests
 * touches against those positions, so a touch can only hit icons from the last drawn frame. Each
 * change is written straight into the style, which is then re-initialised, and is reported to the
 * EditListener by line id; taps on icons fire on finger-up within a 500 ms window.
 */
package com.valnero.animation.widget;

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
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.R;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.captions.handDrawAnimation.HandDrawAnimationCaptionStyleNew;
import com.valnero.animation.captions.lineRoll.MultiLineHandWriteCaptionStyle;
import com.valnero.animation.captions.lineRoll.MultiLineRollCaptionStyle;
import com.valnero.animation.textstyles.TextAnimationRotateStyle;
import com.valnero.animation.textstyles.TextAnimationVerticalStyle;
import com.valnero.animation.textstyles.horizontal.TextAnimationHorizontalStyle;
import com.valnero.animation.utils.PointUtils;

import java.util.ArrayList;

/**
 * Frames, icons and touch math all work in a logical space 600 units wide, with scale = view width
 * / 600; for a 1080-pixel-wide view the scale is 1.8, so a raw touch at x=540 becomes x=300.
 */
public class DrawView extends View {


    /**
     * Receives every selection, move, rotate, scale, edit, delete and gesture change; touch
     * handling calls it without a null check, so it must be set before the user touches the view.
     */
    private DrawPadViewPlayer.EditListener mEditListener;

    /**
     * Title captions, assigned by reference; they take priority over mStyles when a touch overlaps
     * both.
     */
    private ArrayList<CaptionStyle> mTitleStyles = null;
    private ArrayList<CaptionStyle> mStyles = null;
    // 编辑模式下选择当前编辑的样式
    private IEditMode mTouchedEditMode = null;
    /**
     * Clears the tap-pending flags 500 ms after a finger-down on the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Offsets of the selected style when the finger went down; a move adds the drag delta to these
     * rather than to the current offset.
     */
    private float mOffsetX;
    private float mOffsetY;
    /**
     * Style scale at finger-down; the new scale is this times the ratio of the current to the
     * initial distance from the draw-area centre.
     */
    private float mScaleDown;
    /**
     * Finger-down point in logical units, the origin for every drag delta and the reference
     * distance for scaling.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Touch angle in degrees around the draw-area centre at finger-down; each move compares its
     * own angle against this.
     */
    private int lastDegreeMove;
    /**
     * Rotation the style had at finger-down, to which the angle change is added.
     */
    private int degreeWhenDown;
    /**
     * Visible height of a multi-line style at finger-down, the base for the top and bottom stretch
     * handles.
     */
    private float multiLineShowHeightWhenDown;

    public static final int MODE_ANIMATE = 0;
    public static final int MODE_STATIC = 1;
    /**
     * MODE_ANIMATE draws each drawable at tUs; any other value uses its static draw.
     */
    private int mode = MODE_ANIMATE;

    /**
     * Where the snap guide lines are drawn, in logical units; set during body drags and rotations.
     */
    private int mCenterLinePosX;
    private int mCenterLinePosY;

    /**
     * postInvalidate lets this be called from a non-UI thread; the redraw happens on the UI
     * thread.
     */
    public void setMode(int mode) {
        this.mode = mode;
        postInvalidate();
    }

    /**
     * Each flag is set when the finger lands on that icon and cleared by the handler after 500 ms;
     * finger-up fires the action only if the flag is still set, so a press held longer than 500 ms
     * does nothing.
     */
    private boolean mIsPrepareClickEditIcon = false;
    private boolean mIsPrepareClickDeleteIcon = false;
    private boolean mIsPrepareClickGestureIcon = false;

    /**
     * Which part of the selected style the current gesture started on; NONE is the only negative
     * value, so dragPos > DRAG_POS_NONE means something was hit.
     */
    private int DRAG_POS_NONE = -1;
    private int DRAG_POS_TITLE = 0;
    private int DRAG_POS_TITLE_EDIT = 1;
    private int DRAG_POS_TITLE_DELETE = 2;
    private int DRAG_POS_TITLE_ROTATE = 3;
    private int DRAG_POS_TOP_EXTEND = 4;
    private int DRAG_POS_BOTTOM_EXTEND = 5;
    private int DRAG_POS_GESTURE = 6;
    private int dragPos = DRAG_POS_NONE;
    /**
     * Guide-line visibility, turned on while a move or rotation is near a snap point and turned
     * off on every down, up and cancel.
     */
    private boolean mDrawHorizontalCenterLine = false;
    private boolean mDrawVerticalCenterLine = false;
    private CallBack mCallBack;

    /**
     * Stores the list itself and does not redraw.
     */
    public void setTitleStyle(ArrayList<CaptionStyle> styles) {
        this.mTitleStyles = styles;
    }

    /**
     * Ordinary captions are matched by identity in mStyles and deleted by the line showing at the
     * current time (tUs / 1000, microseconds to milliseconds); no request is sent if no line is
     * showing or the mode is not in mStyles. Titles are deleted by their first line id with the
     * title flag true.
     */
    private void deleteCaption(IEditMode mode) {
        if (mEditListener == null) {
            return;
        }
        if (!mode.isTitle()) {
            for (CaptionStyle style : mStyles) {
                if (style == mode) {
                    String lineId = style.getLineIdByTms(tUs / 1000);
                    if (!TextUtils.isEmpty(lineId)) {
                        mEditListener.onDelete(lineId, false);
                    }
                    return;
                }
            }

        } else {

            mEditListener.onDelete(((CaptionStyle) mode).getFirstLineId(), true);

        }
    }

    /**
     * Runs across the whole 600-unit logical width at posY; the caller has already scaled the
     * canvas.
     */
    private void drawHorizontalCenterLine(Canvas canvas, int posY) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawLine(0, posY, 600, posY, paint);
    }

    /**
     * The end y is the canvas height in the 600-wide logical space; for a canvas of 1080x1920 that
     * is 1920 * 600 / 1080 ≈ 1066.7.
     */
    private void drawVerticalCenterLine(Canvas canvas, int posX) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawLine(posX, 0, posX, canvas.getHeight() * 600f / canvas.getWidth(), paint);
    }

    /**
     * Same lookup as deleteCaption: the line showing at tUs / 1000 ms for ordinary captions, the
     * first line id for titles.
     */
    private void editCaption(IEditMode mode) {
        if (mEditListener == null) {
            return;
        }
        if (!mode.isTitle()) {
            for (CaptionStyle style : mStyles) {
                if (style == mode) {
                    String lineId = style.getLineIdByTms(tUs / 1000);
                    if (!TextUtils.isEmpty(lineId)) {
                        mEditListener.onEdit(lineId, false);
                    }
                    return;
                }
            }

        } else {

            mEditListener.onEdit(((CaptionStyle) mode).getFirstLineId(), true);
        }
    }

    /**
     * Same lookup as editCaption, sending a gesture-setting request for the chosen line.
     */
    private void setGesture(IEditMode mode) {
        if (mEditListener == null) {
            return;
        }
        if (!mode.isTitle()) {
            for (CaptionStyle style : mStyles) {
                if (style == mode) {
                    String lineId = style.getLineIdByTms(tUs / 1000);
                    if (!TextUtils.isEmpty(lineId)) {
                        mEditListener.onSetGesture(lineId, false);
                    }
                    return;
                }
            }

        } else {

            mEditListener.onSetGesture(((CaptionStyle) mode).getFirstLineId(), true);
        }
    }

    /**
     * Called with the canvas already scaled to logical units and rotated about the drawable's
     * centre, so every icon rectangle stored here is in unrotated logical coordinates; the hit
     * tests undo the rotation on the touch point to compare against them.
     */
    public void drawRect(Context context, Canvas canvas, IEditMode mode) {
        RectF oldRectF = mode.getDrawArea();
        if (oldRectF == null) {
            return;
        }
        // Works on a copy so the 20-unit horizontal padding does not change the style's own draw
        // area.
        RectF rect = new RectF();
        rect.left = oldRectF.left;
        rect.top = oldRectF.top;
        rect.right = oldRectF.right;
        rect.bottom = oldRectF.bottom;

        rect.left -= 20;
        rect.right += 20;

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Dashed outline: 8 units drawn, 8 units skipped.
        paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

        canvas.drawRect(rect, paint);
        // These text animation styles get the frame only; every icon position is cleared so none
        // of the icon hit tests can succeed for them.
        if (mode instanceof TextAnimationVerticalStyle || mode instanceof TextAnimationHorizontalStyle || mode instanceof TextAnimationRotateStyle) {

            mEditIconPos = null;
            mRotateIconPos = null;
            mDeleteIconPos = null;
            mTopExtendIconPos = null;
            mBottomExtendIconPos = null;
            mGestureIconPos = null;

        } else {

            // Icon bitmaps are decoded on first use and kept for later frames.
            if (mEditIcon == null) {
                mEditIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit_ico);
            }

            if (mRotateIcon == null) {
                mRotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rorate_ico);
            }

            if (mode.isDeletable() && mDeleteIcon == null) {
                mDeleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_delete_ico);
            }

            // Edit icon is centred on the top-left corner of the padded frame; with mIconSize 40
            // it spans 20 units on each side of the corner.
            mEditIconPos = new RectF(rect.left - mIconSize / 2, rect.top - mIconSize / 2, rect.left + mIconSize / 2, rect.top + mIconSize / 2);
            canvas.drawBitmap(mEditIcon, new Rect(0, 0, mEditIcon.getWidth(), mEditIcon.getHeight()), mEditIconPos, null);

            // Rotate/scale icon sits on the bottom-right corner.
            mRotateIconPos = new RectF(rect.right - mIconSize / 2, rect.bottom - mIconSize / 2, rect.right + mIconSize / 2, rect.bottom + mIconSize / 2);
            canvas.drawBitmap(mRotateIcon, new Rect(0, 0, mRotateIcon.getWidth(), mRotateIcon.getHeight()), mRotateIconPos, null);

            // Delete icon on the top-right corner, only for deletable styles; otherwise its
            // position is nulled so a stale one cannot be hit.
            if (mode.isDeletable()) {
                mDeleteIconPos = new RectF(rect.right - mIconSize / 2, rect.top - mIconSize / 2, rect.right + mIconSize / 2, rect.top + mIconSize / 2);
                canvas.drawBitmap(mDeleteIcon, new Rect(0, 0, mDeleteIcon.getWidth(), mDeleteIcon.getHeight()), mDeleteIconPos, null);
            } else {
                mDeleteIconPos = null;
            }

            // 多行情况下，把变形拉长拉短
            if (mode instanceof MultiLineRollCaptionStyle || mode instanceof MultiLineHandWriteCaptionStyle) {
                if (mUpDownIcon == null) {
                    mUpDownIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.arrow_up_down_circle_fill);
                }
                // Stretch handles are centred on the top and bottom edges and share one bitmap.
                mTopExtendIconPos = new RectF(rect.centerX() - mIconSize / 2, rect.top - mIconSize / 2, rect.centerX() + mIconSize / 2,
                        rect.top + mIconSize / 2);
                canvas.drawBitmap(mUpDownIcon, new Rect(0, 0, mUpDownIcon.getWidth(), mUpDownIcon.getHeight()), mTopExtendIconPos, null);
                mBottomExtendIconPos = new RectF(rect.centerX() - mIconSize / 2, rect.bottom - mIconSize / 2,
                        rect.centerX() + mIconSize / 2, rect.bottom + mIconSize / 2);
                canvas.drawBitmap(mUpDownIcon, new Rect(0, 0, mUpDownIcon.getWidth(), mUpDownIcon.getHeight()), mBottomExtendIconPos, null);
            } else {
                mTopExtendIconPos = null;
                mBottomExtendIconPos = null;
            }


            // Gesture icon on the bottom-left corner, only for this hand-draw style.
            if (mode instanceof HandDrawAnimationCaptionStyleNew) {

                if (mGestureIcon == null) {
                    mGestureIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hand_draw_set_gesture_ico);
                }

                mGestureIconPos = new RectF(rect.left - mIconSize / 2, rect.bottom - mIconSize / 2, rect.left + mIconSize / 2, rect.bottom + mIconSize / 2);
                canvas.drawBitmap(mGestureIcon, new Rect(0, 0, mGestureIcon.getWidth(), mGestureIcon.getHeight()), mGestureIconPos, null);
            } else {
                mGestureIconPos = null;
            }
        }
    }

    /**
     * Icon side length in logical units; hit tests also add half of it around each icon.
     */
    private int mIconSize = 40;
    private Bitmap mEditIcon;
    private Bitmap mDeleteIcon;
    private Bitmap mRotateIcon;
    private Bitmap mUpDownIcon;
    private Bitmap mGestureIcon;

    /**
     * Icon rectangles from the most recent drawRect call; when several styles are in edit state,
     * the last one drawn leaves its positions here.
     */
    private RectF mEditIconPos;
    private RectF mDeleteIconPos;
    private RectF mRotateIconPos;
    private RectF mTopExtendIconPos;
    private RectF mBottomExtendIconPos;
    private RectF mGestureIconPos;


    /**
     * Only the currently selected style can have its stretch handle hit. The touch is rotated by
     * the negative of the style's rotation around the draw-area centre, undoing the canvas
     * rotation the icon was drawn with, then tested against the icon grown by mIconSize / 2 on
     * each side: a 40-unit icon gives an 80-unit square target.
     */
    public boolean isBottomExtendIconTouched(IEditMode mode, float x, float y) {
        if (mBottomExtendIconPos == null) {
            return false;
        }

        if (mTouchedEditMode != mode) {
            return false;
        }


        if (mode == null) {
            return false;
        }
        int degree = mode.getRotateDegree();
        RectF drawArea = mode.getDrawArea();
        if (drawArea == null) {
            return false;
        }
        Point rotated = PointUtils.rotate(new Point((int) x, (int) y),
                new Point((int) drawArea.centerX(), (int) drawArea.centerY()),
                -1 * degree * Math.PI / 180);


        if (rotated.x < mBottomExtendIconPos.right + mIconSize / 2 && rotated.x > mBottomExtendIconPos.left - mIconSize / 2) {
            if (rotated.y < mBottomExtendIconPos.bottom + mIconSize / 2 && rotated.y > mBottomExtendIconPos.top - mIconSize / 2) {
                return true;
            }
        }


        return false;
    }

    /**
     * Same rotated hit test as the stretch handle, and additionally requires the style to be
     * deletable.
     */
    public boolean isDeleteIconTouched(IEditMode mode, float x, float y) {
        if (mDeleteIconPos == null) {
            return false;
        }

        if (mTouchedEditMode != mode) {
            return false;
        }


        if (mode == null) {
            return false;
        }

        if (!mode.isDeletable()) {
            return false;
        }

        int degree = mode.getRotateDegree();
        RectF drawArea = mode.getDrawArea();
        if (drawArea == null) {
            return false;
        }
        Point rotated = PointUtils.rotate(new Point((int) x, (int) y),
                new Point((int) drawArea.centerX(), (int) drawArea.centerY()),
                -1 * degree * Math.PI / 180);


        if (rotated.x < mDeleteIconPos.right + mIconSize / 2 && rotated.x > mDeleteIconPos.left - mIconSize / 2) {
            if (rotated.y < mDeleteIconPos.bottom + mIconSize / 2 && rotated.y > mDeleteIconPos.top - mIconSize / 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rotated hit test, against the edit icon.
     */
    public boolean isEditIconTouched(IEditMode mode, float x, float y) {
        if (mEditIconPos == null) {
            return false;
        }

        if (mTouchedEditMode != mode) {
            return false;
        }


        if (mode == null) {
            return false;
        }
        int degree = mode.getRotateDegree();
        RectF drawArea = mode.getDrawArea();
        if (drawArea == null) {
            return false;
        }
        Point rotated = PointUtils.rotate(new Point((int) x, (int) y),
                new Point((int) drawArea.centerX(), (int) drawArea.centerY()),
                -1 * degree * Math.PI / 180);

        if (rotated.x < mEditIconPos.right + mIconSize / 2 && rotated.x > mEditIconPos.left - mIconSize / 2) {
            if (rotated.y < mEditIconPos.bottom + mIconSize / 2 && rotated.y > mEditIconPos.top - mIconSize / 2) {
                return true;
            }
        }


        return false;
    }


    /**
     * Unlike the icon tests this does not require the style to be selected, so it is how an
     * unselected caption gets picked; it tests the unpadded draw area after undoing the rotation.
     */
    public boolean isEnterEditMode(IEditMode mode, float x, float y) {
        if (mode.getDrawArea() == null) {
            return false;
        }
        int degree = mode.getRotateDegree();
        RectF drawArea = mode.getDrawArea();
        if (drawArea == null) {
            return false;
        }
        Point rotated = PointUtils.rotate(new Point((int) x, (int) y),
                new Point((int) drawArea.centerX(), (int) drawArea.centerY()),
                -1 * degree * Math.PI / 180);


        if (rotated.x < drawArea.right && rotated.x > drawArea.left) {
            if (rotated.y < drawArea.bottom && rotated.y > drawArea.top) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rotated hit test, against the gesture icon.
     */
    public boolean isGestureIconTouched(IEditMode mode, float x, float y) {
        if (mGestureIconPos == null) {
            return false;
        }

        if (mTouchedEditMode != mode) {
            return false;
        }


        if (mode == null) {
            return false;
        }
        int degree = mode.getRotateDegree();
        RectF drawArea = mode.getDrawArea();
        if (drawArea == null) {
            return false;
        }
        Point rotated = PointUtils.rotate(new Point((int) x, (int) y),
                new Point((int) drawArea.centerX(), (int) drawArea.centerY()),
                -1 * degree * Math.PI / 180);


        if (rotated.x < mGestureIconPos.right + mIconSize / 2 && rotated.x > mGestureIconPos.left - mIconSize / 2) {
            if (rotated.y < mGestureIconPos.bottom + mIconSize / 2 && rotated.y > mGestureIconPos.top - mIconSize / 2) {
                return true;
            }
        }


        return false;
    }


    /**
     * Same rotated hit test, against the rotate/scale icon.
     */
    public boolean isRotateIconTouched(IEditMode mode, float x, float y) {
        if (mRotateIconPos == null) {
            return false;
        }

        if (mTouchedEditMode != mode) {
            return false;
        }


        if (mode == null) {
            return false;
        }
        int degree = mode.getRotateDegree();
        RectF drawArea = mode.getDrawArea();
        if (drawArea == null) {
            return false;
        }
        Point rotated = PointUtils.rotate(new Point((int) x, (int) y),
                new Point((int) drawArea.centerX(), (int) drawArea.centerY()),
                -1 * degree * Math.PI / 180);

        if (rotated.x < mRotateIconPos.right + mIconSize / 2 && rotated.x > mRotateIconPos.left - mIconSize / 2) {
            if (rotated.y < mRotateIconPos.bottom + mIconSize / 2 && rotated.y > mRotateIconPos.top - mIconSize / 2) {
                return true;
            }
        }


        return false;
    }

    /**
     * Same rotated hit test, against the top stretch handle.
     */
    public boolean isTopExtendIconTouched(IEditMode mode, float x, float y) {
        if (mTopExtendIconPos == null) {
            return false;
        }

        if (mTouchedEditMode != mode) {
            return false;
        }


        if (mode == null) {
            return false;
        }
        int degree = mode.getRotateDegree();
        RectF drawArea = mode.getDrawArea();
        if (drawArea == null) {
            return false;
        }
        Point rotated = PointUtils.rotate(new Point((int) x, (int) y),
                new Point((int) drawArea.centerX(), (int) drawArea.centerY()),
                -1 * degree * Math.PI / 180);


        if (rotated.x < mTopExtendIconPos.right + mIconSize / 2 && rotated.x > mTopExtendIconPos.left - mIconSize / 2) {
            if (rotated.y < mTopExtendIconPos.bottom + mIconSize / 2 && rotated.y > mTopExtendIconPos.top - mIconSize / 2) {
                return true;
            }
        }


        return false;
    }

    public void setEditListener(DrawPadViewPlayer.EditListener listener) {
        mEditListener = listener;
    }

    /**
     * Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas.
     */
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Draws guide lines first, then titles, then ordinary captions. Each drawable draws itself on
     * the unscaled canvas; afterwards the canvas is scaled to logical units and rotated by the
     * drawable's angle about its destination centre so the edit frame and icons line up with it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(mDrawFilter);
        int width = getWidth();


        float scale = width / 600f;
        // Scaling is saved and restored around the guide lines so the drawables below start from
        // the unscaled canvas.
        canvas.save();
        canvas.scale(scale, scale);
        if (mDrawHorizontalCenterLine) {
            drawHorizontalCenterLine(canvas, mCenterLinePosY);
        }

        if (mDrawVerticalCenterLine) {
            drawVerticalCenterLine(canvas, mCenterLinePosX);
        }
        canvas.restore();

        if (mTitleStyles != null) {

            for (CaptionStyle style : mTitleStyles) {
                ArrayList<AnimationDrawable> list = style.getAllDrawables();
                for (AnimationDrawable drawable : list) {
                    if (drawable != null) {
                        if (mode == MODE_ANIMATE) {
                            drawable.draw(canvas, tUs);
                        } else {
                            drawable.staticDraw(canvas);
                        }
                        canvas.save();
                        canvas.scale(scale, scale);
                        AnimationDrawConfig config = drawable.getDrawConfig();
                        if (config != null && config.getDestRect() != null) {

                            RectF rectF = config.getDestRect();

                            // Rotation uses the drawable's own centre, matching the centre used by
                            // the hit tests only when the drawable's destination rectangle and the
                            // style's draw area share a centre.
                            canvas.rotate(config.getDegree(), rectF.centerX(), rectF.centerY());

                            if (style.isEdit()) {
                                drawRect(getContext(), canvas, style);
                            }

                        }
                        canvas.restore();
                    }
                }

            }

        }

        // Same drawing steps as for titles.
        if (mStyles != null && !mStyles.isEmpty()) {

            for (CaptionStyle style : mStyles) {
                ArrayList<AnimationDrawable> list = style.getAllDrawables();
                for (AnimationDrawable drawable : list) {

                    if (drawable != null) {
                        if (mode == MODE_ANIMATE) {
                            drawable.draw(canvas, tUs);
                        } else {
                            drawable.staticDraw(canvas);
                        }
                        canvas.save();
                        canvas.scale(scale, scale);
                        AnimationDrawConfig config = drawable.getDrawConfig();
                        if (config != null && config.getDestRect() != null) {
                            RectF rectF = config.getDestRect();

                            canvas.rotate(config.getDegree(), rectF.centerX(), rectF.centerY());

                            if (style.isEdit()) {
                                drawRect(getContext(), canvas, style);
                            }

                        }
                        canvas.restore();

                    }


                }

            }

        }


    }

    /**
     * Touch coordinates are divided by the scale into logical units before any hit test, so they
     * match the stored icon positions.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float rawX = event.getX();
        float rawY = event.getY();

        float scale = getWidth() / 600f;
        float x = rawX / scale;
        float y = rawY / scale;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDrawHorizontalCenterLine = false;
                mDrawVerticalCenterLine = false;

                mDownX = x;
                mDownY = y;

                dragPos = DRAG_POS_NONE;
                // Rebuilt on every down: titles before ordinary captions, each re-flagged as title
                // or not and marked deletable, which the hit tests and listener calls rely on.
                ArrayList<IEditMode> list = new ArrayList<>();
                if (mTitleStyles != null) {
                    for (CaptionStyle style : mTitleStyles) {
                        style.setIsTitle(true);
                        style.setDeletable(true);
                        list.add(style);
                    }

                }
                if (mStyles != null && !mStyles.isEmpty()) {

                    for (CaptionStyle style : mStyles) {
                        style.setIsTitle(false);
                        style.setDeletable(true);
                        list.add(style);
                    }

                }

                // For each style, controls are tried in a fixed order (edit, rotate, gesture, top
                // stretch, bottom stretch, delete, then the body), and the first style with any
                // hit ends the search, so an icon of an earlier style wins over a later style
                // beneath it.
                IEditMode clickMode = null;
                for (IEditMode mode : list) {
                    if (mode == null) {
                        continue;
                    }
                    if (isEditIconTouched(mode, x, y)) {
                        clickMode = mode;
                        mIsPrepareClickEditIcon = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIsPrepareClickEditIcon = false;
                            }
                        }, 500);

                        dragPos = DRAG_POS_TITLE_EDIT;
                        break;
                    } else {
                        if (isRotateIconTouched(mode, x, y)) {
                            RectF drawArea = mode.getDrawArea();

                            // A null draw area here ends the search with nothing selected.
                            if (drawArea == null) {
                                break;
                            }

                            // Records the starting touch angle, converted from radians to degrees,
                            // together with the rotation and scale at down, so each move applies a
                            // change relative to this moment.
                            lastDegreeMove = (int) (PointUtils.computeDegree(x, y, drawArea.centerX(), drawArea.centerY())
                                    * 180 / Math.PI);
                            degreeWhenDown = mode.getRotateDegree();
                            mScaleDown = mode.getScale();
                            clickMode = mode;
                            dragPos = DRAG_POS_TITLE_ROTATE;
                            break;
                        } else {
                            if (isGestureIconTouched(mode, x, y)) {
                                clickMode = mode;
                                mIsPrepareClickGestureIcon = true;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIsPrepareClickGestureIcon = false;
                                    }
                                }, 500);

                                dragPos = DRAG_POS_GESTURE;
                                break;
                            } else {
                                if (isTopExtendIconTouched(mode, x, y)) {
                                    clickMode = mode;
                                    dragPos = DRAG_POS_TOP_EXTEND;
                                    multiLineShowHeightWhenDown = mode.getMultiLineShowHeight();
                                    break;
                                } else {
                                    if (isBottomExtendIconTouched(mode, x, y)) {
                                        clickMode = mode;
                                        dragPos = DRAG_POS_BOTTOM_EXTEND;
                                        multiLineShowHeightWhenDown = mode.getMultiLineShowHeight();
                                        break;
                                    } else {
                                        if (isDeleteIconTouched(mode, x, y)) {
                                            clickMode = mode;
                                            mIsPrepareClickDeleteIcon = true;
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mIsPrepareClickDeleteIcon = false;
                                                }
                                            }, 500);

                                            dragPos = DRAG_POS_TITLE_DELETE;
                                            break;
                                        } else {
                                            if (isEnterEditMode(mode, x, y)) {

                                                mOffsetX = mode.getOffsetX();
                                                mOffsetY = mode.getOffsetY();
                                                clickMode = mode;
                                                dragPos = DRAG_POS_TITLE;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }


                // Only a body drag pauses playback through the callback.
                if (dragPos == DRAG_POS_TITLE) {
                    if (mCallBack != null) {
                        mCallBack.pause();
                    }
                }

                // Any hit selects the hit style: a previously selected different style is
                // deselected first, and the listener is told about each change. A touch that hits
                // nothing clears the selection.
                if (dragPos == DRAG_POS_TITLE
                        || dragPos == DRAG_POS_TITLE_EDIT
                        || dragPos == DRAG_POS_TITLE_DELETE
                        || dragPos == DRAG_POS_TITLE_ROTATE
                        || dragPos == DRAG_POS_GESTURE
                        || dragPos == DRAG_POS_TOP_EXTEND
                        || dragPos == DRAG_POS_BOTTOM_EXTEND) {
                    if (mTouchedEditMode != null && mTouchedEditMode != clickMode) {
                        mTouchedEditMode.setEdit(false);
                        mEditListener.onLineInfoSelectChange();
                    }
                    mTouchedEditMode = clickMode;
                    if (mTouchedEditMode != null) {
                        mTouchedEditMode.setEdit(true);

                        mEditListener.onLineInfoSelectChange();
                    }
                } else {
                    if (mTouchedEditMode != null) {
                        mTouchedEditMode.setEdit(false);
                        mTouchedEditMode = null;
                        mEditListener.onLineInfoSelectChange();
                    }
                }
                invalidate();
                // Returning true only when something was hit keeps this gesture's move and up
                // events coming here; otherwise the view gives them up.
                return dragPos > DRAG_POS_NONE;
            case MotionEvent.ACTION_MOVE:


                // Deltas from the finger-down point; each move recomputes from the down state
                // instead of adding up small steps.
                float dx = x - mDownX;
                float dy = y - mDownY;


                // 判断是否接近中心，接近时显示中心线
                if (dragPos == DRAG_POS_TITLE) {
                    int offsetX = (int) (mOffsetX + dx);

                    // Shows the vertical guide when the draw area's centre is within 10 units of x
                    // = 300, the middle of the 600-unit width.
                    if (mTouchedEditMode.getDrawArea() != null && Math.abs(mTouchedEditMode.getDrawArea().centerX() - 600 * 0.5f) < 10
                            ) {
                        mDrawVerticalCenterLine = true;
                    } else {
                        mDrawVerticalCenterLine = false;
                    }

                    int offsetY = (int) (mOffsetY + dy);

                    // The middle height is getHeight() * 300 / getWidth() in integer math; for a
                    // 1080x1920 view that is 576000 / 1080 = 533. The guide only appears within 10
                    // units; the offset itself is not snapped.
                    if (mTouchedEditMode.getDrawArea() != null && Math.abs(mTouchedEditMode.getDrawArea().centerY() - getHeight() * 300 / getWidth()) < 10) {
                        mDrawHorizontalCenterLine = true;
                    } else {
                        mDrawHorizontalCenterLine = false;
                    }

                    mCenterLinePosX = (int) (600 * 0.5f);
                    mCenterLinePosY = getHeight() * 300 / getWidth();


                    mTouchedEditMode.setOffsetX(offsetX);
                    mTouchedEditMode.setOffsetY(offsetY);
                    // init() is called after the new offsets are set so the style recomputes its
                    // layout before the next draw; titles report by first line id, other captions
                    // by all their line ids.
                    mTouchedEditMode.init();
                    if (mTouchedEditMode.isTitle()) {
                        mEditListener.onTitleOffsetXChange(((CaptionStyle) mTouchedEditMode).getFirstLineId(), offsetX);
                        mEditListener.onTitleOffsetYChange(((CaptionStyle) mTouchedEditMode).getFirstLineId(), offsetY);
                    } else {
                        ArrayList<String> lineIdList = ((CaptionStyle) mTouchedEditMode).getLineIdList();
                        mEditListener.onOffsetXChange(lineIdList, offsetX);
                        mEditListener.onOffsetYChange(lineIdList, offsetY);
                    }
                } else {
                    if (dragPos == DRAG_POS_TOP_EXTEND) {
                        float modeScale = mTouchedEditMode.getScale();
                        // Dragging the top handle up (negative dy) grows the height. Example: a
                        // height of 200 at down, scale 2 and dy = -30 give 200 + 60 / 2 = 230. The
                        // result is clamped to at least 60.
                        float multiLineShowHeight = multiLineShowHeightWhenDown - dy * 2 / modeScale;
                        if (multiLineShowHeight < 60) {
                            multiLineShowHeight = 60;
                        }

                        mTouchedEditMode.setMultiLineShowHeight(multiLineShowHeight);

                    } else {
                        if (dragPos == DRAG_POS_BOTTOM_EXTEND) {
                            float modeScale = mTouchedEditMode.getScale();
                            // Mirror of the top handle: dragging down grows the height by 2 * dy /
                            // scale, with the same minimum of 60.
                            float multiLineShowHeight = multiLineShowHeightWhenDown + dy * 2 / modeScale;
                            if (multiLineShowHeight < 60) {
                                multiLineShowHeight = 60;
                            }
                            mTouchedEditMode.setMultiLineShowHeight(multiLineShowHeight);
                        } else {
                            if (dragPos == DRAG_POS_TITLE_ROTATE) {
                                RectF drawArea = mTouchedEditMode.getDrawArea();
                                if (drawArea == null) {
                                    break;
                                }
                                // 计算当前触点相对中心的角度
                                int degreeMove = (int) (PointUtils.computeDegree(x, y, drawArea.centerX(), drawArea.centerY()) * 180 / Math.PI);
                                // The new angle is the down-time rotation plus how far the touch
                                // has turned around the centre. Example: rotation 30 at down,
                                // touch angle 40 at down and 122 now give 30 + 82 = 112.
                                int degreeChanged = degreeMove - lastDegreeMove;

                                int degreeNow = degreeWhenDown + degreeChanged;
                                // Folds one turn back into 0..360; a single step is enough because
                                // the down rotation and the angle change each stay within one
                                // turn.
                                if (degreeNow < 0) {
                                    degreeNow += 360;
                                } else {
                                    if (degreeNow > 360) {
                                        degreeNow -= 360;
                                    }
                                }

                                // Snaps to the nearest multiple of 90 within 5 degrees and shows
                                // the guide along the caption's axis: horizontal at 0, 180 and
                                // 360, vertical at 90 and 270. Example: 87 becomes 90 and shows
                                // the vertical guide.
                                if (Math.abs(degreeNow) < 5) {
                                    mDrawHorizontalCenterLine = true;
                                    mDrawVerticalCenterLine = false;
                                    degreeNow = 0;
                                } else {
                                    if (Math.abs(degreeNow - 90) < 5) {
                                        mDrawHorizontalCenterLine = false;
                                        mDrawVerticalCenterLine = true;
                                        degreeNow = 90;
                                    } else {

                                        if (Math.abs(degreeNow - 180) < 5) {
                                            mDrawHorizontalCenterLine = true;
                                            mDrawVerticalCenterLine = false;
                                            degreeNow = 180;
                                        } else {
                                            if (Math.abs(degreeNow - 270) < 5) {
                                                mDrawHorizontalCenterLine = false;
                                                mDrawVerticalCenterLine = true;
                                                degreeNow = 270;
                                            } else {
                                                if (Math.abs(degreeNow - 360) < 5) {
                                                    mDrawHorizontalCenterLine = true;
                                                    mDrawVerticalCenterLine = false;
                                                    degreeNow = 360;
                                                } else {
                                                    mDrawHorizontalCenterLine = false;
                                                    mDrawVerticalCenterLine = false;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Guide lines pass through the draw-area centre during rotation,
                                // not through the middle of the view.
                                mCenterLinePosX = (int) drawArea.centerX();
                                mCenterLinePosY = (int) drawArea.centerY();


                                mTouchedEditMode.setRotateDegree(degreeNow);

                                // Scale follows the distance from the centre. Example: 100 units
                                // at down, 150 now, scale 1.0 at down gives 1.5. Values below 0.1
                                // are raised to 0.1.
                                double scaleMove = Math.sqrt((x - drawArea.centerX()) * (x - drawArea.centerX()) + (y - drawArea.centerY()) * (y - drawArea.centerY()));
                                double scaleDown = Math.sqrt((mDownX - drawArea.centerX()) * (mDownX - drawArea.centerX()) + (mDownY - drawArea.centerY()) * (mDownY - drawArea.centerY()));
                                double scaleNow = mScaleDown * scaleMove / scaleDown;
                                if (scaleNow < 0.1f) {
                                    scaleNow = 0.1f;
                                }


                                mTouchedEditMode.setScale((float) scaleNow);

                                // Re-initialises after both rotation and scale are set, then
                                // reports both to the listener.
                                mTouchedEditMode.init();


                                if (mTouchedEditMode.isTitle()) {
                                    mEditListener.onTitleScaleChange(((CaptionStyle) mTouchedEditMode).getFirstLineId(), (float) scaleNow);
                                    mEditListener.onTitleRotateChange(((CaptionStyle) mTouchedEditMode).getFirstLineId(), degreeNow);
                                } else {
                                    ArrayList<String> lineIdList = ((CaptionStyle) mTouchedEditMode).getLineIdList();
                                    mEditListener.onScaleChange(lineIdList, (float) scaleNow);
                                    mEditListener.onRotateChange(lineIdList, degreeNow);
                                }

                            }
                        }
                    }

                }

                invalidate();
                break;

            // There is no break here, so CANCEL also runs the ACTION_UP handling below, but any
            // pending tap actions are dropped first.
            case MotionEvent.ACTION_CANCEL:
                mDrawVerticalCenterLine = false;
                mDrawHorizontalCenterLine = false;
                mIsPrepareClickEditIcon = false;
                mIsPrepareClickDeleteIcon = false;
                mIsPrepareClickGestureIcon = false;
            case MotionEvent.ACTION_UP:

                // Guide lines are hidden on every finger-up.
                mDrawVerticalCenterLine = false;
                mDrawHorizontalCenterLine = false;

                // The edit, delete and gesture actions fire only if the finger lifts while the
                // matching tap flag is still set; a drag that ends within 500 ms still counts as a
                // tap.
                if (mIsPrepareClickEditIcon) {
                    mIsPrepareClickEditIcon = false;
                    editCaption(mTouchedEditMode);
                }

                if (mIsPrepareClickDeleteIcon) {
                    mIsPrepareClickDeleteIcon = false;
                    if (mTouchedEditMode != null) {
                        deleteCaption(mTouchedEditMode);


                        invalidate();
                    }
                }

                if (mIsPrepareClickGestureIcon) {
                    mIsPrepareClickGestureIcon = false;
                    if (mTouchedEditMode != null) {
                        setGesture(mTouchedEditMode);
                    }
                }
                // When the selected style is an ordinary caption, the listener gets onMove on
                // every finger-up, whether or not it was moved.
                if (mEditListener != null && mStyles != null && !mStyles.isEmpty()) {
                    for (CaptionStyle style : mStyles) {
                        if (mTouchedEditMode == style) {
                            mEditListener.onMove(style);
                            break;
                        }
                    }
                }


                break;
            default:
                return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Current playback time in microseconds; the drawables are drawn at this time and the edit
     * actions look up the showing line at tUs / 1000 ms.
     */
    private long tUs;

    /**
     * Does not redraw; a later invalidate is needed for the new time to show.
     */
    public void setCurrentUs(long tUs) {
        this.tUs = tUs;
    }

    /**
     * Stores the list itself without copying or redrawing.
     */
    public void setStyle(ArrayList<CaptionStyle> styles) {
        mStyles = styles;
    }

    public void setCallback(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Notified when the user starts dragging a caption body so playback can be paused.
     */
    public interface CallBack {
        void pause();
    }
}
