package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.LocationInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * The frame over all captions of the preview: each caption's rect is drawn dashed, the checked
 * one solid with its buttons (delete top left, edit top right, align bottom left, turn and scale
 * bottom right). Touching a caption checks it; dragging moves it; a tap on an unchecked caption
 * shows it checked (onChangeShow); a tap inside the checked caption reports where (onClickOther,
 * with the part chosen by setOtherIndex). Rects are in pixels of the preview.
 */
public class EditAllDragView extends View {

    public interface OnDragListener {
        float getWidth();

        float getHeight();

        /** The checked caption moved, turned or scaled; true when the change was not snapped. */
        boolean onRectChange(LocationInfo locationInfo);

        /** The align button: 0 left, 1 centre, 2 right, in turn. */
        void onAlign(int align);

        /** The delete button of the checked caption (0 a word, 1 a template). */
        void onDelete(int type);

        void onEdit(int id);

        void onTouchDown(int id);

        void onTouchUp();

        void onChangeShow(LocationInfo loc);

        /** A tap inside the checked caption, at (x, y) as fractions of the preview. */
        void onClickOther(int index, float picX, float picY);
    }

    private final ArrayList<LocationInfo> mData = new ArrayList<>();
    private OnDragListener mListener;
    private LocationInfo mChecked;
    /** The id of the checked caption (-1: none). */
    public int wordId = -1;
    /** The first caption is to be checked as soon as there is one (a new page shown). */
    private boolean mCheckFirst;
    private int mOtherIndex = -1;
    private boolean mIsSticker;
    private int mAlign = 1;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCheckedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mButtonRadius;

    private static final int NONE = 0, MOVE = 1, TURN = 2;
    private int mMode = NONE;
    private boolean mMoved;
    private boolean mNewCheck;
    private float mLastX, mLastY, mDownX, mDownY;
    private float mStartDistance, mStartFingerAngle, mStartAngle;
    private final RectF mStartRect = new RectF();

    public EditAllDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtonRadius = CoreUtils.dpToPixel(10);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(CoreUtils.dpToPixel(1));
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
        mCheckedPaint.setStyle(Paint.Style.STROKE);
        mCheckedPaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        mCheckedPaint.setColor(Color.WHITE);
        mButtonPaint.setColor(Color.rgb(255, 214, 0));
    }

    public void setListener(OnDragListener listener) {
        mListener = listener;
    }

    public void setData(ArrayList<LocationInfo> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        LocationInfo checked = mChecked;
        mChecked = null;
        if (checked != null) {
            setCheckedIndex(checked.getId());
        } else if (mCheckFirst) {
            setCheckedPosition();
        }
        invalidate();
    }

    /** Checks the first caption once captions are there (the first page). */
    public void setCheckedStart() {
        mChecked = null;
        setCheckedPosition();
    }

    /** Checks the first caption of the data now shown (a page turned, added or deleted). */
    public void setCheckedPosition() {
        mChecked = mData.isEmpty() ? null : mData.get(0);
        mCheckFirst = mChecked == null;
        wordId = mChecked == null ? -1 : mChecked.getId();
        invalidate();
    }

    /** A sticker is among the items at this time (the frame then leaves the stickers their touches). */
    public void setIsSticker(boolean isSticker) {
        mIsSticker = isSticker;
    }

    /** Checks the caption with this id (none when it is not among the data). */
    public void setCheckedIndex(int id) {
        mChecked = null;
        for (LocationInfo info : mData) {
            if (info.getId() == id) {
                mChecked = info;
            }
        }
        wordId = mChecked == null ? -1 : mChecked.getId();
        invalidate();
    }

    /** The part of the checked template being edited (-1: none). */
    public void setOtherIndex(int index) {
        mOtherIndex = index;
        invalidate();
    }

    /** Moves the checked caption to the rect (px) without telling the listener (a snap). */
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        if (mChecked != null) {
            mChecked.getShowRectF().set(left, top, right, bottom);
            invalidate();
        }
    }

    /** The checked caption's centre (px); the view's centre when none is checked. */
    public PointF getCenter() {
        if (mChecked == null) {
            return new PointF(getWidth() / 2f, getHeight() / 2f);
        }
        return new PointF(mChecked.getShowRectF().centerX(), mChecked.getShowRectF().centerY());
    }

    public void recycler() {
        mData.clear();
        mChecked = null;
        mListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LocationInfo info : mData) {
            RectF r = info.getShowRectF();
            canvas.save();
            canvas.rotate(info.getShowAngle(), r.centerX(), r.centerY());
            if (info == mChecked) {
                canvas.drawRect(r, mCheckedPaint);
                canvas.drawCircle(r.left, r.top, mButtonRadius, mButtonPaint);
                canvas.drawCircle(r.right, r.top, mButtonRadius, mButtonPaint);
                canvas.drawCircle(r.left, r.bottom, mButtonRadius, mButtonPaint);
                canvas.drawCircle(r.right, r.bottom, mButtonRadius, mButtonPaint);
            } else {
                canvas.drawRect(r, mLinePaint);
            }
            canvas.restore();
        }
    }

    private static PointF unturned(LocationInfo info, float x, float y) {
        RectF r = info.getShowRectF();
        double rad = Math.toRadians(-info.getShowAngle());
        float dx = x - r.centerX(), dy = y - r.centerY();
        return new PointF((float) (r.centerX() + dx * Math.cos(rad) - dy * Math.sin(rad)),
                (float) (r.centerY() + dx * Math.sin(rad) + dy * Math.cos(rad)));
    }

    private LocationInfo hit(float x, float y) {
        for (int i = mData.size() - 1; i >= 0; i--) {
            PointF p = unturned(mData.get(i), x, y);
            if (mData.get(i).getShowRectF().contains(p.x, p.y)) {
                return mData.get(i);
            }
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                mMode = NONE;
                if (mChecked != null) {
                    RectF r = mChecked.getShowRectF();
                    PointF p = unturned(mChecked, x, y);
                    float reach = mButtonRadius * 2f;
                    if (Math.hypot(p.x - r.left, p.y - r.top) <= reach) {
                        mListener.onDelete(mChecked.getType());
                        return true;
                    }
                    if (Math.hypot(p.x - r.right, p.y - r.top) <= reach) {
                        mListener.onEdit(mChecked.getId());
                        return true;
                    }
                    if (Math.hypot(p.x - r.left, p.y - r.bottom) <= reach) {
                        mAlign = (mAlign + 1) % 3;
                        mListener.onAlign(mAlign);
                        return true;
                    }
                    if (Math.hypot(p.x - r.right, p.y - r.bottom) <= reach) {
                        mMode = TURN;
                        mStartRect.set(r);
                        mStartAngle = mChecked.getShowAngle();
                        mStartDistance = (float) Math.hypot(x - r.centerX(), y - r.centerY());
                        mStartFingerAngle = (float) Math.toDegrees(Math.atan2(y - r.centerY(), x - r.centerX()));
                        mListener.onTouchDown(mChecked.getId());
                        return true;
                    }
                }
                LocationInfo target = hit(x, y);
                if (target == null) {
                    return false;
                }
                mNewCheck = target != mChecked;
                if (target != mChecked) {
                    mChecked = target;
                    wordId = target.getId();
                    target.setShow(true);
                    mListener.onChangeShow(target);
                }
                mMode = MOVE;
                mListener.onTouchDown(target.getId());
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mChecked == null || mMode == NONE) {
                    return false;
                }
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) < mButtonRadius / 2f) {
                    return true;
                }
                mMoved = true;
                RectF r = mChecked.getShowRectF();
                if (mMode == MOVE) {
                    r.offset(x - mLastX, y - mLastY);
                } else if (mStartDistance > 0) {
                    float scale = (float) Math.hypot(x - mStartRect.centerX(), y - mStartRect.centerY()) / mStartDistance;
                    float halfW = mStartRect.width() * scale / 2, halfH = mStartRect.height() * scale / 2;
                    r.set(mStartRect.centerX() - halfW, mStartRect.centerY() - halfH,
                            mStartRect.centerX() + halfW, mStartRect.centerY() + halfH);
                    float finger = (float) Math.toDegrees(Math.atan2(y - mStartRect.centerY(), x - mStartRect.centerX()));
                    mChecked.setShowAngle(mStartAngle + finger - mStartFingerAngle);
                }
                mLastX = x;
                mLastY = y;
                mListener.onRectChange(mChecked);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved && !mNewCheck && mMode == MOVE && mChecked != null) {
                    mListener.onClickOther(mOtherIndex, x / Math.max(1, getWidth()), y / Math.max(1, getHeight()));
                }
                if (mMode != NONE) {
                    mListener.onTouchUp();
                }
                mMode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mMode != NONE) {
                    mListener.onTouchUp();
                }
                mMode = NONE;
                return true;
            default:
                return false;
        }
    }
}
