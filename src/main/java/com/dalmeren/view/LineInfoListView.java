/*
 * Draws a horizontally scrollable strip of text blocks, one per LineInfo, each placed and sized
 * from its begin time and duration. The user can select a block, drag its left or right edge, or
 * tap one of two buttons shown on the selected block. onDraw shifts everything right by half the
 * screen width and records each block's rectangle, plus the handle and button rectangles, and the
 * hit-test helpers subtract the same half width to match touches, so a draw must happen before a
 * touch can hit anything. handleTouch chooses on ACTION_DOWN between a handle drag and a deferred
 * tap, rewrites the selected LineInfo on ACTION_MOVE relative to a clone taken at down time, and
 * runs the deferred tap on ACTION_UP, reporting through OnLineInfoListener.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.dalmeren.ui.R;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class LineInfoListView extends View {
    private ArrayList<LineInfo> lineInfos;
    /**
     * Block rectangles from the last onDraw, keyed by LineInfo id, in the translated coordinates;
     * setLineInfos clears them and the next draw refills them, so findKeyAt finds nothing in
     * between. A duplicate id keeps only the last block drawn.
     */
    private HashMap<String, RectF> rectsById = new HashMap<>();
    private Paint textPaint, fillPaint, labelPaint, strokePaint, highlightPaint;
    private Bitmap leftIcon, rightIcon;
    /**
     * Taken once from textPaint at size 30; onDraw uses these metrics to center every block's text
     * vertically.
     */
    private Paint.FontMetricsInt fontMetrics;
    /**
     * An empty or null id means no selection, which hides the handles and buttons on the next
     * draw.
     */
    String selectedId;
    private boolean showSetAnimation = true;
    private boolean showKeyPoint = true;
    /**
     * Set on the canvas in onDraw so shapes and scaled icons are drawn with anti-aliasing and
     * bitmap filtering.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Copy of the selected item taken on ACTION_DOWN; drags compute the new times from it plus the
     * total finger offset, so repeated move events do not add up on each other.
     */
    private LineInfo originalInfo;

    private final int DRAG_NONE = -1;
    private final int DRAG_LEFT = 0;
    private final int DRAG_RIGHT = 1;
    /**
     * Which handle the current gesture drags; reset to DRAG_NONE on each ACTION_DOWN.
     */
    private int dragMode = DRAG_NONE;
    /**
     * Set only when ACTION_DOWN hits a handle.
     */
    private float touchDownX;
    /**
     * Total length from setDuration; divided by 1000 it limits a right-edge drag when there is no
     * next item, and through timeToPixels it sizes the view width.
     */
    private long duration;

    private static final long MIN_DURATION = 100; // 最小持续时间阈值（单位：和LineInfo.getDuration()一致，取决于时间单位）
    /**
     * Tap held from ACTION_DOWN until ACTION_UP; a move event more than 300 ms after the down
     * drops it.
     */
    private PendingAction pendingAction;
    /**
     * startTime is the System.currentTimeMillis() of the down, which ACTION_MOVE compares against
     * to expire the tap.
     */
    public abstract class PendingAction {
        private long startTime;

        public PendingAction(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return startTime;
        }

        abstract void execute();
    }

    public  class SelectAction extends PendingAction {
        final float downX, downY;

        SelectAction(long startTime, float downX, float downY) {
            super(startTime);
            this.downX = downX;
            this.downY = downY;
        }

        @Override
        public void execute() {
            // Hit-tests again with the down coordinates, so a tap on empty space clears the
            // selection and the listener receives null.
            selectedId = findKeyAt(downX, downY);
            LineInfo lineInfo = getSelectedLineInfo();

            if (listener != null) {
                listener.onLineInfoSelected(lineInfo);
            }

            // The redraw moves the handles and buttons to the newly selected block; postInvalidate
            // also works off the UI thread.
            postInvalidate();
        }
    }

    public class KeyPointAction extends PendingAction {
        /**
         * Captured at ACTION_DOWN, so the listener gets the item that was selected when the button
         * was pressed.
         */
        final LineInfo info;
        KeyPointAction(long startTime, LineInfo info) {
            super(startTime);
            this.info = info;
        }

        @Override
        void execute() {
            if (listener != null) {
                listener.onKeyPointClick(info);
            }
        }
    }

    public class SetAnimationAction extends PendingAction {
        final LineInfo info;
        SetAnimationAction(long startTime, LineInfo info) {
            super(startTime);
            this.info = info;
        }

        @Override
        void execute() {
            if (listener != null) {
                listener.onSetAnimationClick(info);
            }
        }
    }


    public interface OnLineInfoListener {
        void onLineInfoSelected(LineInfo lineInfo); // 选中回调
        void onKeyPointClick(LineInfo lineInfo);    // 卡点按钮点击
        void onSetAnimationClick(LineInfo lineInfo);// 设置动画按钮点击
        void onLineInfoChanged(LineInfo lineInfo);  // 拖拽变化
    }

    /**
     * Receives selection, button and drag callbacks; when null, every callback is skipped.
     */
    LineInfoListView.OnLineInfoListener listener;

    /**
     * Rebuilt on each draw around the selected block and set to null when nothing is selected,
     * which makes the matching hit tests return false.
     */
    private RectF leftHandleRect, rightHandleRect;
    private RectF setAnimationRect;
    private RectF keyPointRect; // 卡点按钮区域

    public LineInfoListView(Context context) {
        super(context);
        initPaints();
    }

    public LineInfoListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LineInfoListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Paints and icons are created once and reused on every draw; text sizes and stroke widths are
     * raw pixels.
     */
    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics=textPaint.getFontMetricsInt();

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#999999"));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#FD4274"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#FD4274"));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(8);

        labelPaint = new Paint();
        labelPaint.setColor(Color.parseColor("#000000"));
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        leftIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_left_ico);
        rightIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_right_ico);

    }

    /**
     * Returns the id whose recorded rectangle contains the point, edges included, or null. x is
     * shifted left by half the screen width to undo the translate in onDraw; where two blocks
     * share an edge, HashMap order decides which id wins.
     */
    final String findKeyAt(float x, float y) {
        x -= (ScreenUtils.getScreenWidth(getContext())/2);
        for (String key : rectsById.keySet()) {
            RectF rect = rectsById.get(key);
            if (x>= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                return key;
            }
        }
        return null;
    }

    /**
     * True only when the point lies strictly inside the left handle from the last draw; false
     * while no handle has been drawn.
     */
    private boolean hitsLeftHandle(float x, float y) {
        x -= (ScreenUtils.getScreenWidth(getContext()) / 2);
        if (leftHandleRect != null) {
            float l = leftHandleRect.left;
            float r = leftHandleRect.right;
            float b = leftHandleRect.top;
            float t = leftHandleRect.bottom;
            return x > l && x < r && y > b && y < t;
        }
        return false;
    }

    /**
     * Null when nothing is selected or no item has the selected id.
     */
    final LineInfo getSelectedLineInfo() {
        int i = getSelectedLineInfoIndex();
        if (i >= 0 && i < lineInfos.size()) {
            return lineInfos.get(i);
        }
        return null;
    }

    /**
     * Linear search by id; returns -1 for an empty id, a null or empty list, or no match, and the
     * first index when ids repeat.
     */
    private int getSelectedLineInfoIndex() {
        if (TextUtils.isEmpty(selectedId)) {
            return -1;
        }

        if (lineInfos == null || lineInfos.isEmpty()) {
            return -1;
        }

        for (int i=0; i<lineInfos.size(); i++) {
            LineInfo info = lineInfos.get(i);
            if (TextUtils.equals(selectedId, info.getId())) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Same strict test as hitsLeftHandle, against the right handle.
     */
    private boolean hitsRightHandle(float x, float y) {
        x -= (ScreenUtils.getScreenWidth(getContext()) / 2);
        if (rightHandleRect != null) {
            float l = rightHandleRect.left;
            float r = rightHandleRect.right;
            float b = rightHandleRect.top;
            float t = rightHandleRect.bottom;
            return x > l && x < r && y > b && y < t;
        }
        return false;
    }

    /**
     * Strict test against the set-animation button, whose rect is null while showSetAnimation is
     * false.
     */
    private boolean hitsSetAnimationButton(float x, float y) {
        x -= (ScreenUtils.getScreenWidth(getContext()) / 2);
        if (setAnimationRect != null) {
            float l = setAnimationRect.left;
            float r = setAnimationRect.right;
            float b = setAnimationRect.top;
            float t = setAnimationRect.bottom;
            return x > l && x < r && y > b && y < t;
        }
        return false;
    }


    /**
     * Strict test against the key point button, whose rect is null while showKeyPoint is false.
     */
    private boolean hitsKeyPointButton(float x, float y) {
        x -= (ScreenUtils.getScreenWidth(getContext()) / 2);
        if (keyPointRect != null) {
            float l = keyPointRect.left;
            float r = keyPointRect.right;
            float b = keyPointRect.top;
            float t = keyPointRect.bottom;
            return x > l && x < r && y > b && y < t;
        }
        return false;
    }

    /**
     * Integer division truncates toward zero. onDraw multiplies times by 1000 first, so a begin
     * time of 2500 lands at 2,500,000 / 10000 = 250 px, one pixel per 10 time units.
     */
    private int timeToPixels(long time) {
        return (int) (time / 10000);
    }

    /**
     * Scale used by drags: 30 px gives 300,000, which handleTouch divides by 1000 to 300 time
     * units, the same 10 units per pixel as drawing.
     */
    private long pixelsToTime(int pixels) {
        return pixels * 10000;
    }

    /**
     * Takes the same view-relative coordinates as handleTouch, so a parent can ask whether a point
     * is on a handle.
     */
    public boolean hitsAnyHandle(float x, float y) {
        return hitsLeftHandle(x, y) || hitsRightHandle(x, y);
    }
    /**
     * 处理触摸事件，决定是拖拽还是点击
     */
    public boolean handleTouch(MotionEvent event) {
        // With no items the event is not consumed; otherwise every event is.
        if (lineInfos == null || lineInfos.isEmpty()) {
            return false;
        }

        int action = event.getAction();
        // Raw screen position minus the view's own screen location gives view-relative points even
        // when a parent forwards an event dispatched elsewhere.
        int[] location = new int[2];
        getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragMode = DRAG_NONE;
                pendingAction = null;
                LineInfo selected = getSelectedLineInfo();
                if (selected != null) {
                    // The clone is the fixed baseline for this gesture's drag math.
                    originalInfo = selected.clone();
                } else {
                    originalInfo = null;
                }

                // 优先判断手柄和按钮
                if (hitsLeftHandle(x, y)) {
                    // Handles are tested before buttons and blocks, so a handle wins where they
                    // overlap; a handle hit starts a drag and leaves no pending tap.
                    dragMode = DRAG_LEFT;
                    touchDownX = x;
                } else if (hitsRightHandle(x, y)) {
                    dragMode = DRAG_RIGHT;
                    touchDownX = x;
                } else if (hitsSetAnimationButton(x, y)) {
                    // Button taps carry the item selected at this moment and fire only on
                    // ACTION_UP.
                    pendingAction = new SetAnimationAction(System.currentTimeMillis(), selected);
                } else if (hitsKeyPointButton(x, y)) {
                    pendingAction = new KeyPointAction(System.currentTimeMillis(), selected);
                } else {
                    // 点在块上，只是选择，待定事件
                    pendingAction = new SelectAction(System.currentTimeMillis(), x, y);
                }
                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // A move more than 300 ms after the down cancels the tap; an earlier move keeps
                // it.
                if (pendingAction != null && System.currentTimeMillis() > pendingAction.getStartTime() + 300) {
                    pendingAction = null;
                }

                LineInfo selectedLineInfo = getSelectedLineInfo();
                int selectedLineInfoIndex = getSelectedLineInfoIndex();

                // Drag limits come from the neighbours in list order, not from their times.
                int leftIndex = selectedLineInfoIndex - 1;
                int rightIndex = selectedLineInfoIndex + 1;

                LineInfo leftLineInfo = (leftIndex >= 0 && leftIndex < lineInfos.size()) ? lineInfos.get(leftIndex) : null;
                LineInfo rightLineInfo = (rightIndex >= 0 && rightIndex < lineInfos.size()) ? lineInfos.get(rightIndex) : null;

                if (selectedLineInfo != null) {
                    // Offset since the handle was hit; pixelsToTime(d) / 1000 equals d * 10, so a
                    // 30 px drag is 300 time units.
                    int deltaPixels = (int) (x - touchDownX);
                    long deltaMs = pixelsToTime(deltaPixels) / 1000L;

                    if (dragMode == DRAG_LEFT) {
                        long leftBound = 0;
                        long rightBound = originalInfo.getBeginTime() + originalInfo.getDuration();

                        if (leftLineInfo != null) {
                            leftBound = leftLineInfo.getBeginTime() + leftLineInfo.getDuration();
                        }

                        // Keeps the new begin between the previous item's end (or 0) and the
                        // original end. Example: begin 1000, duration 500, previous ends at 800; a
                        // -50 px drag gives -500, raised to 800 - 1000 = -200, so the block
                        // becomes begin 800, duration 700.
                        long newDelta = Math.max(deltaMs, leftBound - originalInfo.getBeginTime());
                        newDelta = Math.min(newDelta, rightBound - originalInfo.getBeginTime());

                        // 确保新的持续时间大于最小阈值
                        long minDuration = MIN_DURATION;
                        // Applied after the range clamp: a +45 px drag (450) on duration 500 would
                        // leave 50, below MIN_DURATION, so newDelta becomes 400, giving begin 1400
                        // and duration 100.
                        if (originalInfo.getDuration() - newDelta < minDuration) {
                            newDelta = originalInfo.getDuration() - minDuration;
                        }

                        // 更新数据，临时更新selectedLineInfo
                        selectedLineInfo.setBeginTime(originalInfo.getBeginTime() + newDelta);
                        // Begin and duration shift by the same amount in opposite directions, so
                        // the right edge stays at the original end.
                        selectedLineInfo.setDuration(originalInfo.getDuration() - newDelta);

                        // 通知外部
                        if (listener != null) {
                            // Fired on every move event of a drag, with the live item that was
                            // just changed.
                            listener.onLineInfoChanged(selectedLineInfo);
                        }
                    } else if (dragMode == DRAG_RIGHT) {
                        // Without a next item the longest allowed duration runs from the original
                        // begin to duration/1000; a next item's begin replaces that limit.
                        long rightBound =  (duration/1000) - originalInfo.getBeginTime();

                        if (rightLineInfo != null) {
                            rightBound = rightLineInfo.getBeginTime() - originalInfo.getBeginTime();
                        }

                        long newDelta = deltaMs;

                        // 确保持续时间不低于最小阈值
                        long minDuration =MIN_DURATION;
                        // The minimum is checked first and the maximum second, so when the two
                        // conflict the maximum wins.
                        if (originalInfo.getDuration() + newDelta < minDuration) {
                            newDelta = minDuration - originalInfo.getDuration();
                        }
                        // Example: begin 1000, duration 500, next begins at 1800, so rightBound is
                        // 800; a +50 px drag (500) would give 1000, so newDelta becomes 300 and
                        // the block ends exactly at 1800.
                        if (originalInfo.getDuration() + newDelta > rightBound) {
                            newDelta = rightBound-originalInfo.getDuration() ;
                        }

                        // 更新数据，临时更新selectedLineInfo
                        selectedLineInfo.setDuration(originalInfo.getDuration() + newDelta);

                        if (listener != null){
                            listener.onLineInfoChanged(selectedLineInfo);
                        }
                    }
                }
                // Redraws on every move so blocks, handles and buttons follow the changed times.
                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:
                if (pendingAction != null) {
                    // A tap not cancelled by a late move fires here and is cleared so it runs
                    // once.
                    pendingAction.execute();
                    pendingAction = null;
                }
                break;
        }
        return true;
    }

    /**
     * Keeps the caller's list by reference, so drags change these same LineInfo objects in place.
     * With exactly one item that item is selected whatever selectedId says. Handle and button
     * rectangles stay until the next draw.
     */
    public void setLineInfos(ArrayList<LineInfo> lineInfos, String selectedId, boolean showSetAnimation, boolean showKeyPoint) {
        this.lineInfos = lineInfos;
        rectsById.clear();

        if (lineInfos != null && lineInfos.size() == 1) {
            this.selectedId = lineInfos.get(0).getId();
        } else {
            this.selectedId = selectedId;
        }

        this.showSetAnimation = showSetAnimation;
        this.showKeyPoint = showKeyPoint;
        postInvalidate();
    }
    // 设置数据的同时设置回调
    public void setLineInfosWithListener(ArrayList<LineInfo> lineInfos, String selectedId, boolean showSetAnimation, boolean showKeyPoint, LineInfoListView.OnLineInfoListener listener) {
        setLineInfos(lineInfos, selectedId, showSetAnimation, showKeyPoint);
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For a null or empty list nothing is drawn and the handle and button rectangles keep
        // their previous values.
        if (lineInfos != null && !lineInfos.isEmpty()) {
            canvas.setDrawFilter(drawFilter);

            final int cWidth = ScreenUtils.getScreenWidth(getContext());
            canvas.save();
            // Time zero is drawn half a screen width in from the view's left edge; every hit test
            // subtracts the same amount.
            canvas.translate(cWidth / 2, 0);

            int y = canvas.getHeight() / 2;
            // Subtracting the mean of the negative top and the bottom puts the text's vertical
            // middle on the center line.
            float baseline = y - (fontMetrics.bottom + fontMetrics.top) / 2;

            for (int i = 0; i < lineInfos.size(); i++) {
                canvas.save();
                LineInfo lineInfo = lineInfos.get(i);
                // Times are multiplied by 1000 here and divided by 10000 in timeToPixels.
                long beginTime = lineInfo.getBeginTime()*1000;
                long endTime = (lineInfo.getBeginTime() + lineInfo.getDuration())*1000;

                int x0 = timeToPixels(beginTime);
                int x1 = timeToPixels(endTime);
                RectF rectF = new RectF(x0, 0, x1, canvas.getHeight());

                if (lineInfos.size() == 1) {
                    // With one item, a right-aligned label ends 60 px left of the block.
                    canvas.drawText("文本", rectF.left - 60, baseline, labelPaint);
                }

                // Refreshed every frame; findKeyAt reads these when a pending select runs on
                // ACTION_UP.
                rectsById.put(lineInfo.getId(), rectF);
                canvas.drawRoundRect(rectF, 10, 10, fillPaint);

                // A clip inset 5 px per side keeps long text inside the block; the restore below
                // removes it before the next item.
                canvas.clipRect(new RectF(rectF.left + 5, rectF.top, rectF.right - 5, rectF.bottom));
                canvas.drawText(lineInfo.getStr(), rectF.left + 10, baseline, textPaint);

                canvas.restore();
            }

            if (!TextUtils.isEmpty(selectedId)) {
                RectF selectedRectF = rectsById.get(selectedId);
                if (selectedRectF != null) {

                    Rect srcLeft = new Rect(0, 0, leftIcon.getWidth(), leftIcon.getHeight());
                    // Scales the icon to the full view height and doubles its width for that
                    // scale: a 20x40 icon in a 100 px tall view becomes 20 * 2 * 100 / 40 = 100 px
                    // wide. Both handles use the left icon's size.
                    float imgWidth = leftIcon.getWidth() * 2f * (float) canvas.getHeight() / (float) leftIcon.getHeight();
                    // Handles sit outside the block, touching its left and right edges.
                    leftHandleRect = new RectF(selectedRectF.left - imgWidth, 0, selectedRectF.left, canvas.getHeight());
                    canvas.drawBitmap(leftIcon, srcLeft, leftHandleRect, null);

                    Rect srcRight = new Rect(0, 0, rightIcon.getWidth(), rightIcon.getHeight());
                    rightHandleRect = new RectF(selectedRectF.right, 0, selectedRectF.right + imgWidth, canvas.getHeight());
                    canvas.drawBitmap(rightIcon, srcRight, rightHandleRect, null);

                    // Inset 4 px top and bottom so half of the 8 px stroke does not fall outside
                    // the view.
                    RectF strokedRect = new RectF(selectedRectF.left, 0 + 4, selectedRectF.right, canvas.getHeight() - 4);
                    canvas.drawRect(strokedRect, highlightPaint);

                    if (showSetAnimation) {
                        // The button is 120 px wide and half the block height tall, centered
                        // vertically, with its right edge 10 px inside the block.
                        float textHeight = selectedRectF.height() / 2;
                        float btnHeight = textHeight / 2;
                        float btnWith = 120;
                        setAnimationRect = new RectF(selectedRectF.right - 10 - btnWith, selectedRectF.centerY() -btnHeight, selectedRectF.right - 10, selectedRectF.centerY()+ btnHeight);
                        // A block narrower than 130 px cannot hold the button, so it moves to 10
                        // px left of the left handle.
                        if(setAnimationRect.left < selectedRectF.left){
                            setAnimationRect = new RectF(leftHandleRect.left - 10 - btnWith, selectedRectF.centerY() -btnHeight, leftHandleRect.left - 10, selectedRectF.centerY()+ btnHeight);
                        }
                        Paint p = new Paint();
                        p.setColor(Color.parseColor("#FF8913"));
                        p.setStyle(Paint.Style.FILL);
                        canvas.drawRect(setAnimationRect, p);

                        Paint tp = new Paint();
                        tp.setTextAlign(Paint.Align.CENTER);
                        tp.setColor(Color.parseColor("#FFFFFF"));
                        tp.setTextSize(25);
                        Paint.FontMetricsInt fm = tp.getFontMetricsInt();
                        float textX = setAnimationRect.centerX();
                        // Same vertical centering as the block text, using this paint's own
                        // metrics.
                        float baselinetext = setAnimationRect.centerY() - (fm.bottom + fm.top) / 2;
                        canvas.save();
                        canvas.clipRect(setAnimationRect);
                        canvas.drawText("设置动画", textX, baselinetext, tp);
                        canvas.restore();
                    } else {
                        // Nulled so hitsSetAnimationButton fails while the button is hidden.
                        setAnimationRect = null;
                    }

                    // 卡点按钮
                    if (showKeyPoint) {
                        float textHeight = selectedRectF.height() / 2;
                        float btnHeight = textHeight / 2;
                        float btnWith = 120;
                        // Placed 10 px left of the set-animation button, and moved left of the
                        // left handle if it overlaps the handle horizontally. Example: a block
                        // spanning 0 to 200 puts set-animation at 70 to 190 and this at -60 to 60,
                        // which overlaps a handle ending at 0, so it moves left of the handle.
                        if(setAnimationRect != null){
                            keyPointRect = new RectF(setAnimationRect.left - 10 - btnWith, selectedRectF.centerY() -btnHeight, setAnimationRect.left - 10, selectedRectF.centerY()+ btnHeight);
                            if( !(keyPointRect.right < leftHandleRect.left) && !(keyPointRect.left > leftHandleRect.right)){
                                keyPointRect = new RectF(leftHandleRect.left - 10 - btnWith, selectedRectF.centerY() -btnHeight, leftHandleRect.left - 10, selectedRectF.centerY()+ btnHeight);
                            }
                        }else {
                            // Without the set-animation button it takes that button's place under
                            // the same fit rule.
                            keyPointRect = new RectF(selectedRectF.right - 10 - btnWith, selectedRectF.centerY() -btnHeight, selectedRectF.right - 10, selectedRectF.centerY()+ btnHeight);
                            if(keyPointRect.left < selectedRectF.left){
                                keyPointRect = new RectF(leftHandleRect.left - 10 - btnWith, selectedRectF.centerY() -btnHeight, leftHandleRect.left - 10, selectedRectF.centerY()+ btnHeight);
                            }
                        }

                        Paint p2 = new Paint();
                        p2.setColor(Color.parseColor("#008888"));
                        p2.setStyle(Paint.Style.FILL);
                        canvas.drawRect(keyPointRect, p2);

                        Paint tp2 = new Paint();
                        tp2.setTextAlign(Paint.Align.CENTER);
                        tp2.setColor(Color.parseColor("#FFFFFF"));
                        tp2.setTextSize(25);
                        Paint.FontMetricsInt fm2 = tp2.getFontMetricsInt();
                        float textX2 =keyPointRect.centerX();
                        float baseline2 = keyPointRect.centerY() - (fm2.bottom + fm2.top) / 2;
                        canvas.save();
                        canvas.clipRect(keyPointRect);
                        canvas.drawText("卡点", textX2, baseline2, tp2);
                        canvas.restore();
                    } else {
                        keyPointRect = null;
                    }

                } else {
                    // The selected id matches no drawn block, so every handle and button rectangle
                    // is cleared and touches cannot hit rectangles from an earlier selection.
                    leftHandleRect = null;
                    rightHandleRect = null;
                    setAnimationRect = null;
                    keyPointRect = null;
                }
            } else {
                leftHandleRect = null;
                rightHandleRect = null;
                setAnimationRect = null;
                keyPointRect = null;
            }

            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * Widens the view to one screen width plus the timeline length at drawing scale, leaving half
     * a screen of margin on each side. Layout params must already exist. Example: 50,000,000 adds
     * 5000 px.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        int cWidth = ScreenUtils.getScreenWidth(getContext());
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = cWidth + timeToPixels(this.duration);
        setLayoutParams(layoutParams);
    }
}
