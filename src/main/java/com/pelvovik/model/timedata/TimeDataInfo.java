package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;

import app.edit.data.ParamHandler;

/**
 * One block on an edit track (a caption, sticker, filter, particle...): its range on the timeline
 * (ms), level, colour and name, and how it draws itself in the rect the track gives it. A
 * subclass wraps the data object (T) and writes the edited range back into it in apply, and reads
 * it back in restore.
 */
public abstract class TimeDataInfo<T> {

    /**
     * No finger on the block / dragging its body / dragging its left or right edge.
     */
    public static final int TOUCH_STATUE_UP = 0;
    public static final int TOUCH_STATUE_MOVE = 1;
    public static final int TOUCH_STATUE_LEFT = 2;
    public static final int TOUCH_STATUE_RIGHT = 3;
    /**
     * A playhead this close (ms) to a keyframe is on it.
     */
    public static final int KEYFRAME_RANGE = 50;
    /**
     * Half the side of a keyframe mark (px).
     */
    private static final int KEYFRAME_RADIUS = 12;

    protected final Context mContext;
    protected int mId;
    protected String mName;
    protected String mToningName;
    /**
     * Length of the block (ms).
     */
    protected int mTime;
    protected int mIndex;
    protected int mType;
    protected int mColor = Color.GRAY;
    protected int mLevel;
    protected Bitmap mBitmap;
    protected Bitmap mVolumeBmp;
    protected boolean mIsExtractWord;
    protected boolean mSelected;
    protected int mTouchStatue = TOUCH_STATUE_UP;
    protected ParamHandler.EditorListener mListener;
    /**
     * Where the block is drawn this frame; set by draw.
     */
    protected final RectF mDrawRectF = new RectF();
    /**
     * The selected keyframe's mark; empty (width 0) when none is selected.
     */
    protected final RectF mCurrentKeyRectF = new RectF();
    protected final Rect mTextRect = new Rect();
    protected final Paint mDataPaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private final Paint mKeyPaint = new Paint();
    private final Paint mBgPaint = new Paint();

    private int mTimelineStart;
    private int mTimelineEnd;

    public TimeDataInfo(Context context) {
        mContext = context;
        mDataPaint.setAntiAlias(true);
        mDataPaint.setColor(Color.WHITE);
        mDataPaint.setTextSize(24);
        mFramePaint.setAntiAlias(true);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4);
        mKeyPaint.setAntiAlias(true);
        mKeyPaint.setColor(Color.YELLOW);
        mBgPaint.setAntiAlias(true);
        if (context != null) {
            mVolumeBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_volume);
        }
    }

    // ---- what a kind of block does with its data ----

    public abstract void setRealLevel(int level);

    /**
     * Writes the edited range (and, with realTime, the level) into the data and the player.
     */
    public abstract void apply(boolean realTime);

    public abstract int getOldStart();

    public abstract int getOldEnd();

    public abstract int getOldLevel();

    /**
     * Reads range and level back from the data, dropping unapplied edits.
     */
    public abstract void restore();

    public abstract TimeDataInfo<T> copy();

    public abstract T getData();

    public abstract void onDrawData(Canvas canvas);

    public abstract void onDrawOther(Canvas canvas);

    /**
     * Drops the selection; a subclass returns the kind of its data (DataGroupView.delete removes
     * the data from the edit data).
     */
    public int delete() {
        setSelected(false);
        return 0;
    }

    /**
     * Splits the block at the playhead; false when this kind cannot be split.
     */
    public boolean split() {
        return false;
    }

    /**
     * Adds a copy at the playhead, ending by maxEnd when that is above 0; false when none was
     * added.
     */
    public boolean onCopy(int maxEnd) {
        return false;
    }

    /**
     * Whether the playhead has left the selected keyframe (or reached another one).
     */
    public boolean isFreshKeyframe(int currentTime) {
        return false;
    }

    public boolean isCanMove() {
        return true;
    }

    public boolean isDrawHand() {
        return true;
    }

    // ---- state ----

    public void setListener(ParamHandler.EditorListener listener) {
        mListener = listener;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getType() {
        return mType;
    }

    public int getColor() {
        return mColor;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
        if (!selected) {
            mCurrentKeyRectF.setEmpty();
        }
    }

    public int getTouchStatue() {
        return mTouchStatue;
    }

    public void setTouchStatue(int touchStatue) {
        mTouchStatue = touchStatue;
    }

    /** Whether the item is a word recognised from the audio. */
    public boolean getIsExtractWord() {
        return mIsExtractWord;
    }

    /** The latest end the item may be dragged to, ms; 0 for none. */
    public int getTimeMax() {
        return 0;
    }

    /** Moves the drawn box at once (px), before the timeline draws it again. */
    public void setShowRectF(int left, int top, int right, int bottom) {
        mDrawRectF.set(left, top, right, bottom);
    }

    public void setTimeLine(int start, int end) {
        mTimelineStart = start;
        mTimelineEnd = end;
    }

    public int getTimelineStart() {
        return mTimelineStart;
    }

    public int getTimelineEnd() {
        return mTimelineEnd;
    }

    public int getDuration() {
        return mTimelineEnd - mTimelineStart;
    }

    // ---- drawing ----

    /**
     * Draws the block in rect: its colour, then the kind's own content, then what goes above it
     * (frame, keyframes).
     */
    public void draw(Canvas canvas, RectF rect) {
        mDrawRectF.set(rect);
        mBgPaint.setColor(mColor);
        canvas.drawRoundRect(mDrawRectF, 8, 8, mBgPaint);
        onDrawData(canvas);
        onDrawOther(canvas);
    }

    /**
     * The name, left aligned and centred vertically, cut to the block's width.
     */
    protected void drawName(Canvas canvas) {
        if (TextUtils.isEmpty(mName)) {
            return;
        }
        String text = TextUtils.isEmpty(mToningName) ? mName : mName + " " + mToningName;
        mDataPaint.getTextBounds(text, 0, text.length(), mTextRect);
        Paint.FontMetrics fm = mDataPaint.getFontMetrics();
        float y = mDrawRectF.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.save();
        canvas.clipRect(mDrawRectF);
        canvas.drawText(text, mDrawRectF.left + 10, y, mDataPaint);
        canvas.restore();
    }

    /**
     * The block's picture at its left end, as high as the block, then the name after it.
     */
    protected void drawBitmap(Canvas canvas) {
        float left = mDrawRectF.left;
        if (mBitmap != null && !mBitmap.isRecycled() && mBitmap.getHeight() > 0) {
            float h = mDrawRectF.height();
            float w = h * mBitmap.getWidth() / mBitmap.getHeight();
            RectF dst = new RectF(left, mDrawRectF.top, Math.min(left + w, mDrawRectF.right), mDrawRectF.bottom);
            canvas.drawBitmap(mBitmap, null, dst, null);
        }
        drawName(canvas);
    }

    /**
     * The frame of a selected block.
     */
    protected void drawFrame(Canvas canvas) {
        float half = mFramePaint.getStrokeWidth() / 2;
        canvas.drawRect(mDrawRectF.left + half, mDrawRectF.top + half, mDrawRectF.right - half,
                mDrawRectF.bottom - half, mFramePaint);
    }

    /**
     * A keyframe mark (diamond) at timeline time (ms), at the bottom of the block.
     */
    protected void drawKeyframeItem(Canvas canvas, int time, int index) {
        float x = calculationX(time);
        float y = mDrawRectF.bottom - KEYFRAME_RADIUS;
        canvas.save();
        canvas.rotate(45, x, y);
        float r = KEYFRAME_RADIUS * 0.7f;
        boolean current = mCurrentKeyRectF.width() > 0 && Math.abs(mCurrentKeyRectF.centerX() - x) < 1;
        mKeyPaint.setColor(current ? Color.RED : Color.YELLOW);
        canvas.drawRect(x - r, y - r, x + r, y + r, mKeyPaint);
        canvas.restore();
    }

    /**
     * Selects the keyframe mark at timeline time (ms), or none with a negative time.
     */
    public void setCurrentKeyframe(int time) {
        if (time < 0) {
            mCurrentKeyRectF.setEmpty();
            return;
        }
        float x = calculationX(time);
        mCurrentKeyRectF.set(x - KEYFRAME_RADIUS, mDrawRectF.bottom - KEYFRAME_RADIUS * 2,
                x + KEYFRAME_RADIUS, mDrawRectF.bottom);
    }

    /**
     * The timeline time (ms) at x in the drawn block.
     */
    protected int calculationTime(int x) {
        float width = mDrawRectF.width();
        if (width <= 0) {
            return mTimelineStart;
        }
        return Math.round(mTimelineStart + (x - mDrawRectF.left) / width * (mTimelineEnd - mTimelineStart));
    }

    private float calculationX(int time) {
        int duration = mTimelineEnd - mTimelineStart;
        if (duration <= 0) {
            return mDrawRectF.left;
        }
        return mDrawRectF.left + (time - mTimelineStart) * mDrawRectF.width() / duration;
    }

    /**
     * Whether a keyframe at keyTime is under the playhead at time (both ms, same origin).
     */
    protected boolean judgeKey(int keyTime, int time) {
        return Math.abs(keyTime - time) <= KEYFRAME_RANGE;
    }
}
