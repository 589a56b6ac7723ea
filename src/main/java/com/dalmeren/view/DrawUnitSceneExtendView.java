/*
 * Draws a horizontal timeline for one DrawUnitScene and lets the user select an item and change
 * its timing by dragging. Each row holds one unit from the story background template, one
 * DongHuaRole, or the whole PeiYin list. Time maps to x at 10 ms per pixel, with time zero at half
 * the screen width. onDraw fills itemRects, actionOwners and the two handle rects, and the touch
 * code reads them, so hit tests reflect only the last draw. A short tap is held as a PendingTouch
 * and becomes a selection on ACTION_UP, while drags are clamped against neighbours and scene
 * bounds and reported through DrawUnitChangeListener.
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

import com.dalmeren.material.DrawUnitScene;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.PeiYinDrawUnit;
import com.valnero.animation.widget.material.PeiYinListDrawUnit;
import com.valnero.animation.widget.material.img.DongHuaRoleAction;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.BaseShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Width comes from setDuration and height from the row count. Both dereference getLayoutParams(),
 * so the view must already have layout params when they are called.
 */
public class DrawUnitSceneExtendView extends View {

    /**
     * While this is null, no rows are drawn and handleTouch returns false. It is replaced through
     * setSceneAndSelection.
     */
    DrawUnitScene scene;
    /**
     * Optional; every callback site checks it for null first.
     */
    DrawUnitChangeListener changeListener;
    private Paint textPaint;
    private Paint itemPaint;
    private Paint voiceBgPaint;
    /**
     * Taken from textPaint at size 30. It is reused to centre the baseline of both textPaint and
     * labelPaint text, which share that size.
     */
    private Paint.FontMetricsInt fontMetrics;
    private long duration;
    /**
     * Row i spans from i * (unitHeight + unitSpacing) down by unitHeight pixels.
     */
    private int unitHeight;
    private int unitSpacing;
    /**
     * Maps each selectable item's id to its rect in the canvas space shifted by half the screen
     * width. It is cleared and refilled on every draw, and read by findIdAt and by the selection
     * drawing.
     */
    private HashMap<String, RectF> itemRects = new HashMap<>();
    /**
     * Maps each DongHuaRoleAction to the role that contains it. Only onDraw fills it and nothing
     * clears it, so dragging an action depends on that action having been drawn.
     */
    private HashMap<DongHuaRoleAction, DongHuaRoleDrawUnit> actionOwners = new HashMap<>();
    private Bitmap voiceIconBitmap;
    private Paint borderPaint;           // 选中边框画笔
    private Bitmap inKeyFrameBitmap;
    private Bitmap outKeyFrameBitmap;
    /**
     * Package-private so TouchSelectTask can write it. Null or empty means nothing is selected.
     */
    String selectedId;
    private Paint selectionPaint;
    private Paint labelPaint;

    /**
     * Snapshot cloned at ACTION_DOWN. Each move recomputes begin and duration from this snapshot
     * plus the total drag delta, so repeated move events do not add up.
     */
    private DrawUnit originalUnit;  // 原始状态

    // 边缘手柄的矩形（在最后一次绘制时计算，用于点击测试）
    private RectF leftHandleRect = null;
    /**
     * Both handle rects use the shifted canvas coordinates. That is why every hit test subtracts
     * half the screen width. Both are set to null when no selected item was drawn.
     */
    private RectF rightHandleRect = null;
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    /**
     * View x at ACTION_DOWN. Only the difference from later x values is used, so the half-screen
     * offset cancels out.
     */
    private float dragStartX;

    // 拖动类型
    private final int DRAG_NONE = -1;
    private final int DRAG_LEFT_EDGE = 0;
    private final int DRAG_RIGHT_EDGE = 1;
    private final int DRAG_MOVE = 2;
    /**
     * Chosen once at ACTION_DOWN and reset to DRAG_NONE on down and on up. While it is DRAG_NONE,
     * move events change nothing.
     */
    private int dragMode = DRAG_NONE;  // 当前拖动模式

    /**
     * Edge drags never shrink an item below this length, in milliseconds.
     */
    private final long MIN_DURATION = 100; // 最小持续时间（毫秒）

    /**
     * Set on the canvas at the start of onDraw, so all bitmaps are drawn filtered and
     * anti-aliased.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
            | Paint.ANTI_ALIAS_FLAG);

    private Bitmap roleIconBitmap;
    private Bitmap suCaiIconBitmap;
    private Bitmap musicIconBitmap;

    /**
     * Non-null only between a down that landed outside the handles and either the release or a
     * move that came too late.
     */
    private PendingTouch pendingTouch;

    /**
     * onUnitChanged fires on every move event of a drag, not just at the end. onUnitSelected fires
     * once per tap with the unit found at the tap point, which may be null.
     */
    public interface DrawUnitChangeListener {
        void onUnitChanged(DrawUnit unit);

        void onUnitSelected(DrawUnitScene scene, DrawUnit unit);
    }

    public DrawUnitSceneExtendView(Context context) {
        super(context);
        initPaints();
    }

    public DrawUnitSceneExtendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DrawUnitSceneExtendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Called from every constructor. The handle bitmaps are decoded here, while the row icons are
     * decoded lazily on first draw.
     */
    private void initPaints() {
        // 文字画笔
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = textPaint.getFontMetricsInt();

        // 背景画笔
        itemPaint = new Paint();
        itemPaint.setColor(Color.parseColor("#999999"));
        itemPaint.setStyle(Paint.Style.FILL);

        voiceBgPaint = new Paint();
        voiceBgPaint.setColor(Color.parseColor("#c2d2ea"));
        voiceBgPaint.setStyle(Paint.Style.FILL);

        // 边框画笔（用于选中状态）
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#FD4274"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);

        selectionPaint = new Paint();
        selectionPaint.setColor(Color.parseColor("#FD4274")); // 红色
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(8); // 边框厚度

        labelPaint = new Paint();
        labelPaint.setColor(Color.parseColor("#000000")); // 黑色
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        leftHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_left_ico);
        rightHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_right_ico);

        unitHeight = ScreenUtils.dpToPx(getContext(), 30);
        unitSpacing = ScreenUtils.dpToPx(getContext(), 5);
    }

    /**
     * 检查手指是否按在左侧拖动手柄上
     */
    private boolean isOnLeftHandle(float x, float y) {
        // onDraw translates the canvas right by half the screen width, so the same offset is
        // removed before comparing. The bounds are strict, so a touch exactly on an edge misses.
        x -= ScreenUtils.getScreenWidth(getContext()) / 2;
        if(leftHandleRect != null) {
            float left = leftHandleRect.left;
            float right = leftHandleRect.right;
            float top = leftHandleRect.top;
            float bottom = leftHandleRect.bottom;
            return x > left && x < right && y > top && y < bottom;
        }
        return false;
    }

    private boolean isOnRightHandle(float x, float y) {
        x -= ScreenUtils.getScreenWidth(getContext()) / 2;
        RectF rect = rightHandleRect;
        if (rect != null) {
            return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
        }
        return false;
    }


    /**
     * The horizontal span between the inner edges of the two handles equals the selected item's
     * rect. The vertical span is taken from the left handle.
     */
    private boolean isOnBody(float x, float y) {
        x -= ScreenUtils.getScreenWidth(getContext()) / 2;
        RectF left = leftHandleRect;
        RectF right = rightHandleRect;
        if (left != null && right != null) {
            float leftEnd = left.right;
            float rightStart = right.left;
            float top = leftHandleRect.top;
            float bottom = leftHandleRect.bottom;
            return x > leftEnd && x < rightStart && y > top && y < bottom;
        }
        return false; // 如果手柄不存在，则不允许移动
    }

    /**
     * Flattened list of units that can be selected or dragged. Each role is followed by all of its
     * actions, and the PeiYin entries are added one by one rather than as their list. Selection
     * lookups search this list.
     */
    private ArrayList<DrawUnit> getAllDrawUnits() {

        ArrayList<DrawUnit> allDrawUnits = new ArrayList<>();
        if (scene != null) {
            if (scene.isShowSuCai()) {
                allDrawUnits.addAll(scene.getStoryBgTemplate().getAllDrawUnits());
            }
            if (scene.isShowRole()) {
                ArrayList<DongHuaRoleDrawUnit> dongHuaRoles = scene.getDongHuaRoles();
                if (dongHuaRoles != null) {
                    allDrawUnits.addAll(scene.getDongHuaRoles());
                    for (int i = 0; i < dongHuaRoles.size(); i++) {
                        allDrawUnits.addAll(dongHuaRoles.get(i).getActions());
                    }
                }
            }
            if (scene.isShowPeiYin()) {
                if (scene.getPeiYinDrawUnits() != null) {
                    if (scene.getPeiYinDrawUnits().hasPeiYin()) {
                        allDrawUnits.addAll(scene.getPeiYinDrawUnits().getPeiYins());
                    }
                }
            }
        }
        return allDrawUnits;

    }

    /**
     * One entry per drawn row. Roles appear without their actions, and the whole PeiYin list
     * counts as one row.
     */
    private ArrayList<DrawUnit> getAllLineDrawUnits() {

        ArrayList<DrawUnit> allDrawUnits = new ArrayList<>();
        if (scene != null) {
            if (scene.isShowSuCai()) {
                allDrawUnits.addAll(scene.getStoryBgTemplate().getAllDrawUnits());
            }
            if (scene.isShowRole()) {
                if (scene.getDongHuaRoles() != null) {
                    allDrawUnits.addAll(scene.getDongHuaRoles());
                }
            }
            if (scene.isShowPeiYin()) {
                if (scene.getPeiYinDrawUnits() != null) {
                    allDrawUnits.add(scene.getPeiYinDrawUnits());
                }
            }
        }
        return allDrawUnits;

    }

    /**
     * Counts the same rows as getAllLineDrawUnits without building a list; used for the layout
     * height.
     */
    private int getLineDrawUnitCount() {

        int c = 0;
        if (scene != null) {
            if (scene.isShowSuCai()) {
                c += scene.getStoryBgTemplate().getAllDrawUnits().size();
            }
            if (scene.isShowRole()) {
                if (scene.getDongHuaRoles() != null) {
                    c += scene.getDongHuaRoles().size();
                }
            }
            if (scene.isShowPeiYin()) {
                if (scene.getPeiYinDrawUnits() != null) {
                    c += 1;
                }
            }
        }
        return c;
    }

    /**
     * Linear search by id over the flattened list. Returns -1 when the id is null, empty or not
     * found.
     */
    private int getSelectedDrawUnitIndex() {

        ArrayList<DrawUnit> allDrawUnits = getAllDrawUnits();
        if(TextUtils.isEmpty(selectedId)) {
            return -1;
        }
        if (allDrawUnits != null && !allDrawUnits.isEmpty()) {
            for (int i = 0; i < allDrawUnits.size(); i++) {
                if (TextUtils.equals(selectedId, allDrawUnits.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;

    }

    // 工具方法：将微秒时间转换为x坐标
    private int timeToX(long timeUs) {
        // Example: 1,500,000 µs / 10000 = 150 px, so one pixel is 10 ms. Integer division drops
        // any remainder.
        return (int) (timeUs / 10000);
    }

    /**
     * 将x坐标转换为微秒时间
     */
    private long pixelToTime(int x) {
        // Example: 25 px × 10000 = 250,000 µs. The multiplication is done in int.
        return x * 10000;
    }

    public DrawUnit getSelectedDrawUnit() {
        // 获取所有可编辑单元
        ArrayList<DrawUnit> units = getAllDrawUnits();
        int selectedIndex = getSelectedDrawUnitIndex();
        if (selectedIndex >= 0 && selectedIndex < units.size()) {
            return units.get(selectedIndex);
        }
        return null;
    }

    /**
     * 触摸事件处理方法
     *
     * @param event 触摸事件
     */
    public boolean handleTouch(MotionEvent event) {
        // 获取所有可编辑单元
        ArrayList<DrawUnit> units = getAllDrawUnits();
        if (units == null || units.isEmpty()) {
            return false;
        }

        int action = event.getAction();
        int[] loc = new int[2];
        // Raw screen coordinates minus the view's screen position give view coordinates, whatever
        // offset the event carried from its parent.
        getLocationOnScreen(loc);

        // 将屏幕坐标转换为View内的坐标
        float x = event.getRawX() - loc[0];
        float y = event.getRawY() - loc[1];

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Reset state
                dragMode = DRAG_NONE;
                pendingTouch = null;

                DrawUnit selected = getSelectedDrawUnit();
                if (selected != null) {
                    // Cloned before the hit tests so that the drag branches always clamp from the
                    // state at the start of the gesture.
                    originalUnit = selected.clone();
                } else {
                    originalUnit = null;
                }

                // Left edge
                if (isOnLeftHandle(x, y)) {
                    dragMode = DRAG_LEFT_EDGE;
                    dragStartX = x;
                    postInvalidate();
                    break;
                }
                // Right edge
                if (isOnRightHandle(x, y)) {
                    dragMode = DRAG_RIGHT_EDGE;
                    dragStartX = x;
                    postInvalidate();
                    break;
                }
                // Body - start moving
                if (isOnBody(x, y)) {
                    dragMode = DRAG_MOVE;
                    dragStartX = x;
                    postInvalidate();
                    break;
                }
                // Elsewhere - start pending selection
                pendingTouch = new TouchSelectTask(this, System.currentTimeMillis(), x, y);
                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // A move more than 300 ms after the down cancels the tap, so a slow press-and-drag
                // does not select on release. Moves within 300 ms keep the tap alive.
                if (pendingTouch != null && System.currentTimeMillis() > pendingTouch.getStartTime() + 300) {
                    pendingTouch = null;
                }
                // 拖动中
                selected = getSelectedDrawUnit();
                if (selected != null) {
                    // 计算拖动产生的时间增量
                    int deltaX = (int) (x - dragStartX);
                    long deltaTime = pixelToTime(deltaX) / 1000; // 转换为毫秒
                    // Moving the body keeps the length and shifts the item inside a window. The
                    // window is the scene range, narrowed for actions and PeiYin entries to the
                    // gap between their list neighbours.
                    if (dragMode == DRAG_MOVE) {
                        long beginTime = scene.getBeginTime(); // 最小左时间
                        long endTime = scene.getEndTime();     // 最大右时间

                        // 如果是动画动作，限制在相邻动画之间
                        if (selected instanceof DongHuaRoleAction) {
                            // Assumes the action was recorded by the last onDraw.
                            DongHuaRoleDrawUnit owner = actionOwners.get(selected);
                            ArrayList<DongHuaRoleAction> lastActs = owner.getActions();
                            // Neighbours are found by list order. The previous item's end bounds
                            // the start and the next item's begin bounds the end.
                            int index = lastActs.indexOf(selected);
                            int prevIndex = index - 1;
                            if (prevIndex >= 0 && prevIndex < lastActs.size()) {
                                beginTime = lastActs.get(prevIndex).getEndTime();
                            }
                            int nextIndex = index + 1;
                            if (nextIndex >= 0 && nextIndex < lastActs.size()) {
                                endTime = lastActs.get(nextIndex).getBeginTime();
                            }
                        } else if (selected instanceof PeiYinDrawUnit) {
                            // 如果是配音，限制在相邻配音之间
                            PeiYinListDrawUnit owner = scene.getPeiYinDrawUnits();
                            ArrayList<PeiYinDrawUnit> lastActs = owner.getPeiYins();
                            int index = lastActs.indexOf(selected);
                            int prevIndex = index - 1;
                            if (prevIndex >= 0 && prevIndex < lastActs.size()) {
                                beginTime = lastActs.get(prevIndex).getEndTime();
                            }
                            int nextIndex = index + 1;
                            if (nextIndex >= 0 && nextIndex < lastActs.size()) {
                                endTime = lastActs.get(nextIndex).getBeginTime();
                            }
                        }
                        //选中的开始时间不能小于最小左时间
                        if (originalUnit.getBeginTime() + deltaTime < beginTime) {
                            deltaTime = beginTime - originalUnit.getBeginTime();
                        }
                        //选中的结束时间不能大于最大右时间
                        if (originalUnit.getEndTime() + deltaTime > endTime) {
                            deltaTime = endTime - originalUnit.getEndTime();
                        }
                        // 更新选中的元素的开始时间
                        selected.setBeginTime(originalUnit.getBeginTime() + deltaTime);
                        // Duration is restored from the snapshot so the move changes position
                        // only.
                        selected.setDuration(originalUnit.getDuration());
                        if (changeListener != null) {
                            changeListener.onUnitChanged(selected);
                        }
                    } else if (dragMode == DRAG_LEFT_EDGE) {
                        // The begin may move only between a lower limit and the original end, both
                        // in milliseconds; the end stays fixed.
                        long beginTime = scene.getBeginTime(); // 最小左时间,毫秒为单位
                        long endTime = originalUnit.getEndTimeUs() / 1000; // 最大右时间,毫秒为单位
                        DongHuaRoleAction lastAct = null;
                        // 如果是动画动作，限制在相邻动画之间
                        if (selected instanceof DongHuaRoleAction) {
                            DongHuaRoleDrawUnit owner = actionOwners.get(selected);
                            ArrayList<DongHuaRoleAction> lastActs = owner.getActions();
                            int index = lastActs.indexOf(selected);
                            int prevIndex = index - 1;
                            if (prevIndex >= 0 && prevIndex < lastActs.size()) {
                                lastAct = lastActs.get(prevIndex);
                                // The previous action keeps at least 100 ms after its own begin,
                                // because its end is joined to this action's new begin below.
                                beginTime = (lastAct.getBeginTimeUs() + 100 * 1000) / 1000; // 保持不小于100毫秒
                            }
                        } else if (selected instanceof PeiYinDrawUnit) {
                            // 如果是配音，限制在相邻配音之间
                            PeiYinListDrawUnit owner = scene.getPeiYinDrawUnits();
                            ArrayList<PeiYinDrawUnit> lastActs = owner.getPeiYins();
                            int index = lastActs.indexOf(selected);
                            int prevIndex = index - 1;
                            if (prevIndex >= 0 && prevIndex < lastActs.size()) {
                                beginTime = (lastActs.get(prevIndex).getEndTimeUs()) / 1000;
                            }
                            // The item cannot start earlier than its end minus the audio length,
                            // so it is never stretched past its audio.
                            beginTime = Math.max(beginTime, (selected.getEndTimeUs() - ((PeiYinDrawUnit) selected).getAudioDurationUs()) / 1000);
                        }
                        //选中的开始时间不能小于最小左时间
                        if (originalUnit.getBeginTime() + deltaTime < beginTime) {
                            deltaTime = beginTime - originalUnit.getBeginTime();
                        }
                        //选中的开始时间不能大于结束时间
                        if (originalUnit.getBeginTime() + deltaTime > endTime) {
                            deltaTime = endTime - originalUnit.getBeginTime();
                        }
                        if (originalUnit.getDuration() - deltaTime < MIN_DURATION) {
                            deltaTime = originalUnit.getDuration() - MIN_DURATION;
                        }
                        // 更新选中的元素的开始时间
                        selected.setBeginTime(originalUnit.getBeginTime() + deltaTime);
                        selected.setDuration(originalUnit.getDuration() - deltaTime);
                        // Keeps the previous action ending exactly where this one now begins.
                        if (lastAct != null) {
                            lastAct.setEndTimeUs(selected.getBeginTimeUs());
                        }
                        if (changeListener != null) {
                            changeListener.onUnitChanged(selected);
                        }
                    } else if (dragMode == DRAG_RIGHT_EDGE) {
                        // This endTime is a maximum duration, not a time. With a scene end of 3000
                        // ms and a begin of 1000 ms, the item may last at most 2000 ms.
                        long endTime = scene.getEndTime() - originalUnit.getBeginTime(); // 最大持续时间
                        DongHuaRoleAction nextAct = null;
                        // 如果是动画动作，限制在相邻动画之间
                        if (selected instanceof DongHuaRoleAction) {
                            DongHuaRoleDrawUnit owner = actionOwners.get(selected);
                            ArrayList<DongHuaRoleAction> lastActs = owner.getActions();
                            int index = lastActs.indexOf(selected);
                            int nextIndex = index + 1;
                            if (nextIndex >= 0 && nextIndex < lastActs.size()) {
                                nextAct = lastActs.get(nextIndex);
                                // The next action keeps at least 100 ms before its own end,
                                // because its begin is joined to this action's new end below.
                                endTime = (nextAct.getEndTimeUs() - 100 * 1000) / 1000 - originalUnit.getBeginTime(); // 保持不小于100毫秒
                            }
                        } else if (selected instanceof PeiYinDrawUnit) {
                            // 如果是配音，限制在相邻配音之间
                            PeiYinListDrawUnit owner = scene.getPeiYinDrawUnits();
                            ArrayList<PeiYinDrawUnit> lastActs = owner.getPeiYins();
                            int index = lastActs.indexOf(selected);
                            int nextIndex = index + 1;
                            if (nextIndex >= 0 && nextIndex < lastActs.size()) {
                                endTime = (lastActs.get(nextIndex).getBeginTimeUs()) / 1000 - originalUnit.getBeginTime();
                            }
                            // The duration is also capped at the audio length.
                            endTime = Math.min(((PeiYinDrawUnit) selected).getAudioDurationUs() / 1000, endTime);
                        }
                        // Minimum length is applied first and the maximum second, so the maximum
                        // wins if both apply. Example: duration 500, maximum 2000, drag +200 px =
                        // +2000 ms gives 2500, so delta becomes 1500 and the duration 2000.
                        if (originalUnit.getDuration() + deltaTime < MIN_DURATION) {
                            deltaTime = MIN_DURATION - originalUnit.getDuration();
                        }
                        if (originalUnit.getDuration() + deltaTime > endTime) {
                            deltaTime = endTime - originalUnit.getDuration();
                        }
                        // 更新选中的元素的持续时间
                        selected.setDuration(originalUnit.getDuration() + deltaTime);
                        if (nextAct != null) {
                            // Keeps the next action beginning exactly where this one now ends.
                            nextAct.setBeginTimeUs(selected.getEndTimeUs());
                        }
                        if (changeListener != null) {
                            changeListener.onUnitChanged(selected);
                        }
                    }

                }
                // Redraws after every move, even when no drag is active.
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A tap that was not cancelled by a late move selects the item under the down
                // point.
                if (pendingTouch != null) {
                    pendingTouch.execute();
                    pendingTouch = null;
                }
                dragMode = DRAG_NONE;
                break;
        }
        return true;
    }

    /**
     * 更新布局高度
     */
    public void updateLayoutHeight() {
        // 计算总高度（行数 * 单元高度 + (行数-1) * 间隔）
        int totalRows = getLineDrawUnitCount();
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = totalRows * unitHeight + (totalRows - 1) * unitSpacing;
        setLayoutParams(params);
        postInvalidate();
    }

    // 手势处理类，实现点击与滑动的区分
    public abstract class PendingTouch {

        private long startTime;

        public PendingTouch(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return startTime;
        }

        /**
         * Run once on ACTION_UP if the tap was not cancelled.
         */
        abstract void execute();
    }

    /**
     * Clearing itemRects means taps hit nothing until the next draw refills it. The height uses
     * the same formula as updateLayoutHeight.
     */
    public void setSceneAndSelection(DrawUnitScene scene, String selectedId) {
        this.scene = scene;
        itemRects.clear();
        this.selectedId = selectedId;
        // 重新计算布局高度并重绘
        int totalRows = getLineDrawUnitCount();
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = totalRows * unitHeight + (totalRows - 1) * unitSpacing;
        setLayoutParams(params);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<DrawUnit> dus = getAllLineDrawUnits();
        // Sorting relies on DrawUnit's natural ordering, and row i follows the sorted order rather
        // than the order the lists were gathered in.
        Collections.sort(dus);
        // Cleared before the empty check, so an empty scene leaves no stale hit rects.
        itemRects.clear();
        if (dus == null || dus.isEmpty()) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        int clipWidth = ScreenUtils.getScreenWidth(getContext());
        canvas.save();
        // Puts time zero at the horizontal centre of the screen. setDuration adds a full screen
        // width, giving half a screen of space on each side of the timeline.
        canvas.translate(clipWidth / 2, 0);
        DrawUnit selected = null;
        for (int i = 0; i < dus.size(); i++) {
            canvas.save();
            DrawUnit du = dus.get(i);
            if(!TextUtils.isEmpty(selectedId)) {
                if (TextUtils.equals(du.getId(), selectedId)) {
                    selected = du;
                }
            }
            // 计算位置和尺寸
            long beginTimeMs = du.getBeginTime() * 1000;
            long endTimeMs = (du.getBeginTime() + du.getDuration()) * 1000;
            int startX = timeToX(beginTimeMs);
            int endX = timeToX(endTimeMs);
            float top = (unitHeight + unitSpacing) * i;
            float bottom = top + unitHeight;

            RectF rect = new RectF(startX, top, endX, bottom);

            // 绘制背景
            float y = rect.centerY() - (fontMetrics.bottom + fontMetrics.top) / 2;
            if (roleIconBitmap == null) {
                roleIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ico_juese_pre_xxh);
            }
            if (suCaiIconBitmap == null) {
                suCaiIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ico_sucai_pre_xxh);
            }
            if (musicIconBitmap == null) {
                musicIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ico_yinyue_pre_xxh);
            }

            // The icon is two thirds of the row height and sits 40 px left of the bar. The label
            // is right-aligned 10 px left of the icon.
            float iconSize = rect.height() * 2 / 3;
            RectF titleRect = new RectF(rect.left - 40 - iconSize, rect.centerY() - iconSize / 2,
                    rect.left - 40,
                    rect.centerY() + iconSize / 2);
            // isBg is tested first, so a background unit gets the 背景 label even if it is also one
            // of the types checked below.
            if (du.isBg()) {
                canvas.drawBitmap(suCaiIconBitmap, new Rect(0, 0, suCaiIconBitmap.getWidth(), suCaiIconBitmap.getHeight()), titleRect, null);
                canvas.drawText("背景", titleRect.left - 10, y, labelPaint);
            } else if (du instanceof ImgDrawUnit) {
                canvas.drawBitmap(suCaiIconBitmap, new Rect(0, 0, suCaiIconBitmap.getWidth(), suCaiIconBitmap.getHeight()), titleRect, null);
                canvas.drawText("素材", titleRect.left - 10, y, labelPaint);
            } else if (du instanceof BaseShape) {
                canvas.drawBitmap(suCaiIconBitmap, new Rect(0, 0, suCaiIconBitmap.getWidth(), suCaiIconBitmap.getHeight()), titleRect, null);
                canvas.drawText("形状", titleRect.left - 10, y, labelPaint);
            } else if (du instanceof MaterialTextLineInfo) {
                canvas.drawBitmap(suCaiIconBitmap, new Rect(0, 0, suCaiIconBitmap.getWidth(), suCaiIconBitmap.getHeight()), titleRect, null);
                canvas.drawText("文本", titleRect.left - 10, y, labelPaint);
            } else if (du instanceof DongHuaRoleDrawUnit) {
                canvas.drawBitmap(roleIconBitmap, new Rect(0, 0, roleIconBitmap.getWidth(), roleIconBitmap.getHeight()), titleRect, null);
                canvas.drawText(((DongHuaRoleDrawUnit) du).getName(), titleRect.left - 10, y, labelPaint);
            } else if (du instanceof PeiYinListDrawUnit) {
                canvas.drawBitmap(musicIconBitmap, new Rect(0, 0, musicIconBitmap.getWidth(), musicIconBitmap.getHeight()), titleRect, null);
                canvas.drawText("配音", titleRect.left - 10, y, labelPaint);
            }
            // Role rows and the PeiYin list row get no bar and no hit rect of their own. Their
            // actions and entries get rects in the loops below.
            if(!(du instanceof DongHuaRoleDrawUnit) && !(du instanceof PeiYinListDrawUnit)) {
                canvas.drawRoundRect(rect, 10, 10, itemPaint);
                itemRects.put(du.getId(), rect);
            }

            // 绘制文字
            if (du instanceof MaterialTextLineInfo) {
                MaterialTextLineInfo ti = (MaterialTextLineInfo) du;
                // Clipping is inset 5 px so the content stays inside the rounded bar. The clip
                // lasts until the row's restore at the end of the loop.
                canvas.clipRect(new RectF(rect.left + 5, rect.top, rect.right - 5, rect.bottom));
                canvas.drawText(ti.getLineInfo().getStr(), rect.left + 10, y, textPaint);
            } else if (du instanceof ImgDrawUnit) {
                ImgDrawUnit id = (ImgDrawUnit) du;
                canvas.clipRect(new RectF(rect.left + 5, rect.top, rect.right - 5, rect.bottom));
                // 获取图片并绘制缩略图
                Bitmap bmp = id.getBitmap(getContext(), 0, 60, 60);
                if (bmp != null) {
                    float left = rect.left + 10;
                    // Scales the thumbnail to 80% of the row height while keeping its aspect
                    // ratio. Example: a 60×30 bitmap in a 90 px row becomes 144×72.
                    float bitmapWidth = rect.height() * 0.8f * bmp.getWidth() / bmp.getHeight();
                    float bitmapHeight = rect.height() * 0.8f;
                    float top1 = rect.centerY() - bitmapHeight / 2;
                    float right = left + bitmapWidth;
                    float bottom1 = top1 + bitmapHeight;
                    canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new RectF(left, top1, right, bottom1), null);
                }
            } else if (du instanceof BaseShape) {
                BaseShape shape = (BaseShape) du;
                canvas.clipRect(new RectF(rect.left + 5, rect.top, rect.right - 5, rect.bottom));
                canvas.save();
                canvas.translate(rect.left + 10, rect.top);
                // The shape is drawn as if in a 600-unit space scaled to the row height. It is
                // then halved about the point (300, 300) of that space.
                float scale = rect.height() / 600f;
                canvas.scale(scale, scale);
                canvas.scale(0.5f, 0.5f, 300, 300);
                shape.singleDraw(canvas);
                canvas.restore();
            } else if (du instanceof PeiYinListDrawUnit) {
                PeiYinListDrawUnit id = (PeiYinListDrawUnit) du;
                ArrayList<PeiYinDrawUnit> peiYins = id.getPeiYins();
                // Each entry gets its own bar at its own times on the shared row, and its rect is
                // stored under its id so it can be tapped and dragged.
                for (int j = 0; j < peiYins.size(); j++) {
                    PeiYinDrawUnit peiYinDrawUnit = peiYins.get(j);
                    long aTimeUS = peiYinDrawUnit.getBeginTimeUs();
                    long bTimeUS = peiYinDrawUnit.getEndTimeUs();
                    // 计算x坐标
                    int aStartX = timeToX(aTimeUS);
                    int aEndX = timeToX(bTimeUS);
                    RectF actRect = new RectF(aStartX, top, aEndX, bottom);
                    canvas.save();
                    canvas.drawRoundRect(actRect, 10, 10, voiceBgPaint);
                    canvas.clipRect(actRect);
                    // 获取图片并绘制缩略图
                    if (voiceIconBitmap == null) {
                        voiceIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.text_voice);
                    }
                    RectF rectF = null;
                    float left = actRect.left;
                    float bitmapWidth = actRect.height() * 0.8f * voiceIconBitmap.getWidth() / voiceIconBitmap.getHeight();
                    float bitmapHeight = actRect.height() * 0.8f;
                    float top1 = actRect.centerY() - bitmapHeight / 2;
                    float right = left + bitmapWidth;
                    float bottom1 = top1 + bitmapHeight;
                    rectF = new RectF(left, top1, right, bottom1);
                    canvas.drawBitmap(voiceIconBitmap, new Rect(0, 0, voiceIconBitmap.getWidth(), voiceIconBitmap.getHeight()), rectF, null);
                    canvas.drawText(peiYinDrawUnit.getText(), rectF.right + 10, y, textPaint);
                    itemRects.put(peiYinDrawUnit.getId(), actRect);
                    canvas.restore();
                }
            } else if (du instanceof DongHuaRoleDrawUnit) {
                DongHuaRoleDrawUnit id = (DongHuaRoleDrawUnit) du;
                ArrayList<DongHuaRoleAction> actions = id.getActions();
                for (int j = 0; j < actions.size(); j++) {
                    DongHuaRoleAction act = actions.get(j);
                    // Records the owner for the drag clamps and the selection decoration.
                    actionOwners.put(act, id);
                    long aTimeUS = act.getBeginTimeUs();
                    long bTimeUS = act.getEndTimeUs();
                    // 计算x坐标
                    int aStartX = timeToX(aTimeUS);
                    int aEndX = timeToX(bTimeUS);
                    RectF actRect = new RectF(aStartX, top, aEndX, bottom);
                    canvas.save();
                    canvas.drawRoundRect(actRect, 10, 10, itemPaint);
                    canvas.clipRect(actRect);
                    Bitmap act_bitmap = act.getBitmap(getContext(), 0, 60, 60);
                    RectF rectF = null;
                    if (act_bitmap != null) {
                        float left = actRect.left;
                        float bitmapWidth = actRect.height() * 0.8f * act_bitmap.getWidth() / act_bitmap.getHeight();
                        float bitmapHeight = actRect.height() * 0.8f;
                        float top1 = actRect.centerY() - bitmapHeight / 2;
                        float right = left + bitmapWidth;
                        float bottom1 = top1 + bitmapHeight;
                        rectF = new RectF(left, top1, right, bottom1);
                        canvas.drawBitmap(act_bitmap, new Rect(0, 0, act_bitmap.getWidth(), act_bitmap.getHeight()), rectF, null);
                    }
                    // The name follows the thumbnail when one was drawn; otherwise it is inset 10
                    // px from the bar's left edge.
                    if (rectF != null) {
                        canvas.drawText(act.getActionName(), rectF.right, y, textPaint);
                    } else {
                        canvas.drawText(act.getActionName(), actRect.left + 10, y, textPaint);
                    }
                    itemRects.put(act.getId(), actRect);
                    canvas.restore();
                }
            }
            canvas.restore();
        }
        // Drawn after all rows so the frame and handles sit on top of every bar.
        if(!TextUtils.isEmpty(selectedId)) {
            // 绘制选中元素的边框和边缘手柄
            RectF selectedRect = itemRects.get(selectedId);
            if (selectedRect != null) {
                // Actions and PeiYin entries are not in the row list, so their unit is looked up
                // through the flattened list instead.
                if (selected == null) {
                    selected = getSelectedDrawUnit();
                }
                if (selected instanceof DongHuaRoleAction) {
                    DongHuaRoleDrawUnit owner = actionOwners.get(selected);
                    // Start-to-end time pairs in microseconds. They are drawn clipped to the
                    // owning role's span and marked 定.
                    HashMap<Long, Long> fixFrames = owner.getAllFixFrames();
                    if (fixFrames != null && fixFrames.size() > 0) {
                        int clipAStartX = timeToX(owner.getBeginTimeUs());
                        int clipAEndX = timeToX(owner.getEndTimeUs());
                        RectF actRect = new RectF(clipAStartX, selectedRect.top, clipAEndX, selectedRect.bottom);
                        canvas.save();
                        canvas.clipRect(actRect);

                        Paint paint = new Paint();
                        paint.setColor(Color.parseColor("#E7C7D2"));
                        Paint textPaint = new Paint();
                        textPaint.setColor(Color.parseColor("#FFFFFF"));
                        textPaint.setTextSize(30);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        float y1 = selectedRect.centerY() - (fontMetrics.bottom + fontMetrics.top) / 2;

                        for (Long fixAFrameTime : fixFrames.keySet()) {
                            Long fixBFrameTime = fixFrames.get(fixAFrameTime);
                            // 计算x坐标
                            int aStartX = timeToX(fixAFrameTime);
                            int aEndX = timeToX(fixBFrameTime);
                            RectF rect = new RectF(aStartX, selectedRect.top, aEndX, selectedRect.bottom);
                            canvas.drawRect(rect, paint);
                            canvas.drawText("定",  (aStartX + aEndX) / 2, y1, textPaint);
                        }
                        canvas.restore();
                    }
                }
                Rect src = new Rect(0, 0, leftHandleBitmap.getWidth(), leftHandleBitmap.getHeight());
                // Each handle is twice as wide as the bitmap scaled to the row height. Example: a
                // 20×60 bitmap on a 90 px row gives 20×2×90/60 = 60 px.
                float bitmapWidth1 = leftHandleBitmap.getWidth() * 2 * selectedRect.height() / leftHandleBitmap.getHeight();
                RectF leftHand = new RectF(selectedRect.left - bitmapWidth1, selectedRect.top, selectedRect.left, selectedRect.bottom);
                // Saved for the hit tests in handleTouch.
                leftHandleRect = leftHand;
                canvas.drawBitmap(leftHandleBitmap, src, leftHand, null);
                Rect src1 = new Rect(0, 0, rightHandleBitmap.getWidth(), rightHandleBitmap.getHeight());
                RectF rightHand = new RectF(selectedRect.right, selectedRect.top, selectedRect.right + bitmapWidth1, selectedRect.bottom);
                rightHandleRect = rightHand;
                canvas.drawBitmap(rightHandleBitmap, src1, rightHand, null);
                // The frame is inset 4 px vertically, so the 8 px stroke stays mostly within the
                // row.
                canvas.drawRect(new RectF(selectedRect.left, selectedRect.top + 4, selectedRect.right, selectedRect.bottom - 4), selectionPaint);
                canvas.save();
                if (selected != null) {
                    if(inKeyFrameBitmap == null) {
                        inKeyFrameBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_in_key_frame);
                    }
                    if(outKeyFrameBitmap == null) {
                        outKeyFrameBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_out_key_frame);
                    }
                    HashMap<Long, Boolean> kfs;
                    // An action shows its role's keyframes, not its own.
                    if (selected instanceof DongHuaRoleAction) {
                        DongHuaRoleDrawUnit owner = actionOwners.get(selected);
                        kfs = owner.getKeyFramesTime();
                    } else {
                        kfs = selected.getKeyFramesTime();
                    }
                    if (kfs != null && kfs.size() > 0) {
                        Iterator<Map.Entry<Long, Boolean>> it = kfs.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Long, Boolean> entry = it.next();
                            //为false时 表示为出点
                            Long keyFrameTime = entry.getKey();
                            Boolean type = entry.getValue();
                            // Keyframe times are in microseconds. Each icon is centred on its
                            // time.
                            int x = timeToX(keyFrameTime);
                            // 根据关键帧信息绘制关键帧图标
                            Bitmap bmp = null;
                            if (type) {
                                bmp = inKeyFrameBitmap;
                            } else {
                                bmp = outKeyFrameBitmap;
                            }
                            float height = selectedRect.height() * 0.8f;
                            float width = height * bmp.getWidth() / bmp.getHeight();

                            float top1 = selectedRect.centerY() - height / 2;
                            float left = x - width/2;
                            canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new RectF(left, top1, left + width, top1 + height), null);
                        }
                    }
                }
                canvas.restore();
            }else{
                // The selected id has no rect from this draw, so the handles are dropped and drags
                // cannot start.
                rightHandleRect = null;
                leftHandleRect = null;
            }
        }else {
            rightHandleRect = null;
            leftHandleRect = null;
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    public void setChangeListener(DrawUnitChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The duration is passed to timeToX, so it is treated as microseconds. Example: 30,000,000 µs
     * gives a width of 3000 px plus one screen width.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        int clipWidth = ScreenUtils.getScreenWidth(getContext());
        // 根据总时长计算所需宽度
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = clipWidth + timeToX(this.duration);
        setLayoutParams(params);
    }

    /**
     * 检查当前选中的绘图单元是否在指定坐标处有可拖拽的手柄或主体
     *
     * @param x View内x坐标
     * @param y View内y坐标
     * @return 如果坐标点位于手柄或主体上，返回true；否则返回false
     */
    public boolean isOnAnyHandle(float x, float y) {
        // True when the point is on the left handle, the right handle or the selected item's body;
        // always false when nothing is selected.
        return isOnLeftHandle(x, y) || isOnRightHandle(x, y) || isOnBody(x, y);
    }

    /**
     * 根据坐标查找是否点中了某个drawUnit
     */
    final String findIdAt(float x, float y) {

        x -= ScreenUtils.getScreenWidth(getContext()) / 2; // 转为滚动后的逻辑坐标系

        for (Map.Entry<String, RectF> entry : itemRects.entrySet()) {
            String key = entry.getKey();
            RectF rectF = itemRects.get(key);
            if (x >= rectF.left && x <= rectF.right &&
                    y >= rectF.top && y <= rectF.bottom) {
                return key;
            }
        }
        return null;
    }
}
