/*
 * Draws a horizontal timeline with one bar per DrawUnit, and lets the user select a bar and drag
 * its edge handles to change its begin time and duration. onDraw lays out each bar from its times
 * at 10 ms per pixel, offset by half the screen width. It also records the bar, handle and button
 * rectangles that the touch code later hit-tests, so touches only match what was last drawn.
 * handleTouch snapshots the selected unit on press and recomputes its times from that snapshot on
 * every move. Taps are deferred to a PendingTouchTask that runs on release. Edits are written
 * straight into the DrawUnit objects passed to setDrawUnits and reported through
 * DrawUnitChangeListener.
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
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.BaseShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示各图层信息和矩形
 */
public class DrawUnitListView extends View {
    /**
     * The list passed to setDrawUnits, held by reference; its order decides which units count as
     * previous and next neighbours while dragging, and drag edits change its elements in place.
     */
    private ArrayList<DrawUnit> drawUnits;
    private Paint titlePaint;
    private Paint bgPaint;
    private Paint borderPaint;
    private Paint selectedBorderPaint;
    private Paint labelPaint;  // 用于显示标签（"素材"/"形状"）
    /**
     * Metrics of titlePaint, read once and reused to centre bar text and labels vertically on the
     * view's middle line.
     */
    private Paint.FontMetricsInt fontMetrics;
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private RectF leftHandleRect;  // 左侧控制点矩形
    private RectF rightHandleRect;  // 右侧控制点矩形
    /**
     * Bounds of the 设置动画 button in the same shifted drawing coordinates as the handles; null
     * unless the selected unit is an ImgDrawUnit and showSetAnim is set.
     */
    private RectF setAnimRect;
    /**
     * Bar rectangle per unit id as last drawn, in the shifted coordinates; findUnitIdAt searches
     * it, so it is only as current as the latest onDraw.
     */
    private HashMap<String, RectF> unitRects = new HashMap<>();
    /**
     * Keyframe icons, decoded lazily on the first draw that has a drawn selected unit and kept
     * afterwards.
     */
    private Bitmap inKeyFrameBitmap;
    private Bitmap outKeyFrameBitmap;
    private boolean showSetAnim = true;
    /**
     * Total timeline length in microseconds: setDuration turns it into view width, and the right
     * drag divides it by 1000 to compare it with unit times in milliseconds.
     */
    private long duration;
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    DrawUnitChangeListener changeListener;
    /**
     * Tap action armed on ACTION_DOWN and run on ACTION_UP; it is dropped if a move arrives more
     * than 300 ms after the press.
     */
    private PendingTouchTask pendingTouch;
    /* ************************以下是拖动素材条相关代码************************ */
    private DrawUnit originalUnit;  // 拖动前的配置
    private float touchDownX;  // 按下时的x坐标
    // 拖动模式
    private final int DRAG_NONE = -1;  // 普通点击，非拖动
    private final int DRAG_LEFT = 0;  // 拖动左侧控制点，改变起始时间和时长
    private final int DRAG_RIGHT = 1;  // 拖动右侧控制点，只改变时长
    private int dragMode = DRAG_NONE;
    /**
     * Both drag modes clamp against it; in a left drag it is checked last, so it overrides the
     * neighbour limits.
     */
    private final long minDuration = 100;  // 素材的最小时长 100毫秒

    /**
     * Id of the selected unit, or null/empty for none; package-visible so SelectAtPointTask can
     * replace it. Selection is matched by id, not by list position.
     */
    String selectedId;

    public DrawUnitListView(Context context) {
        super(context);
        initPaints();
    }

    public DrawUnitListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DrawUnitListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    /**
     * Returns the id of a bar whose last drawn rectangle contains the point, or null. The point is
     * view-relative, so half the screen width is taken off x to match the translate in onDraw.
     * Edges count as inside, and where bars overlap the first match in HashMap order wins.
     */
    final String findUnitIdAt(float x, float y) {
        x -= ScreenUtils.getScreenWidth(getContext()) / 2;
        for (Map.Entry<String, RectF> unitRectEntry: this.unitRects.entrySet()) {
            String unitId = unitRectEntry.getKey();
            RectF rect = this.unitRects.get(unitId);
            if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                return unitId;
            }
        }
        return null;
    }

    /**
     * Sets up the paints and decodes the two handle bitmaps; every constructor calls it before any
     * draw.
     */
    private void initPaints() {
        // 文字矩形区域画笔
        titlePaint = new Paint();
        titlePaint.setColor(Color.parseColor("#FFFFFF"));
        titlePaint.setTextSize(30);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = titlePaint.getFontMetricsInt();
        // 文字矩形区域背景画笔
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#999999"));
        bgPaint.setStyle(Paint.Style.FILL);
        // 边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#FD4274"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        // 已选中的边框画笔
        selectedBorderPaint = new Paint();
        selectedBorderPaint.setColor(Color.parseColor("#FD4274"));
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setStrokeWidth(8);
        // 标签画笔（"素材"/"形状"）
        labelPaint = new Paint();
        labelPaint.setColor(Color.parseColor("#000000"));
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        
        // 加载控制点图标
        this.leftHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_left_ico);
        this.rightHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_right_ico);
    }
    /**
     * 检测点击位置是否在左侧控制点上
     */
    private boolean isOnLeftHandle(float x, float y) {
        // Strict bounds test against the handle rect from the last draw, after the same
        // half-screen shift; false while no handle is drawn.
        x -= ScreenUtils.getScreenWidth(getContext()) / 2;
        if (this.leftHandleRect != null) {
            float l = this.leftHandleRect.left, r = this.leftHandleRect.right, t = this.leftHandleRect.top, b = this.leftHandleRect.bottom;
            return x > l && x < r && y > t && y < b;
        }
        return false;
    }
    /**
     * 检测点击位置是否在右侧控制点上
     */
    private boolean isOnRightHandle(float x, float y) {
        // Same shifted strict test as isOnLeftHandle, against the right handle rect.
        x -= ScreenUtils.getScreenWidth(getContext()) / 2;
        if (this.rightHandleRect != null) {
            float l = this.rightHandleRect.left, r = this.rightHandleRect.right, t = this.rightHandleRect.top, b = this.rightHandleRect.bottom;
            return x > l && x < r && y > t && y < b;
        }
        return false;
    }

    /**
     * Same shifted strict test against the set-anim button rect; false when the button is not
     * drawn.
     */
    private boolean isOnSetAnimButton(float x, float y) {
        x -= ScreenUtils.getScreenWidth(getContext()) / 2;
        if (this.setAnimRect != null) {
            float l = this.setAnimRect.left, r = this.setAnimRect.right, t = this.setAnimRect.top, b = this.setAnimRect.bottom;
            return x > l && x < r && y > t && y < b;
        }
        return false;
    }

    /**
     * 检测点击位置是否在控制点上(左侧或右侧)
     */
    public boolean isOnHandle(float x, float y) {
        // Takes view-relative x and y, before the half-screen shift that each test applies itself.
        return isOnLeftHandle(x, y) || isOnRightHandle(x, y);
    }
    /**
     * Looks the selection up by id on each call; returns null when nothing is selected or the id
     * is not in the list.
     */
    public DrawUnit getSelectedDrawUnit() {
        int index = getSelectedDrawUnitIndex();
        if(index >= 0 && index < drawUnits.size()) {
            return drawUnits.get(index);
        }
        return null;
    }
    
    /**
     * 处理触摸事件
     */
    public boolean handleTouch(MotionEvent event) {
        // With no units nothing is laid out, so the event is refused and Android delivers no
        // further events of that gesture here.
        if(drawUnits == null || drawUnits.isEmpty()) return false;
        int action = event.getAction();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Raw screen position minus the view's on-screen position gives view-relative coordinates,
        // even when the event was dispatched from another view.
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        DrawUnit nextUnit = null;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 重置拖动模式
                this.dragMode = DRAG_NONE;
                this.pendingTouch = null;
                DrawUnit selectedDrawUnit = getSelectedDrawUnit();
                if(selectedDrawUnit != null) {
                    // Snapshot used as the fixed base for every move of this gesture.
                    this.originalUnit = selectedDrawUnit.clone();
                } else {
                    originalUnit = null;
                }
                // 检测点击位置
                if (isOnLeftHandle(x, y)) {
                    // 如果按住的是左侧控制点，进入左侧拖动模式
                    this.dragMode = DRAG_LEFT;
                    // The drag offset is measured from here, in view coordinates.
                    this.touchDownX = x;
                } else if (isOnRightHandle(x, y)) {
                    // 如果按住的是右侧控制点，进入右侧拖动模式
                    this.dragMode = DRAG_RIGHT;
                    this.touchDownX = x;
                } else if(isOnSetAnimButton(x, y)) {
                    // The button's action waits for release; the unit is captured now, so it is
                    // the one selected at press time.
                    this.pendingTouch = new LongPressTask(this, System.currentTimeMillis(), selectedDrawUnit);
                } else {
                    // 如果不是按住控制点，则需要对选中的素材进行切换
                    this.pendingTouch = new SelectAtPointTask(this, System.currentTimeMillis(), x, y);
                }
                this.postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // 如果按下已超过300ms，且中间有移动，则不再执行按下时的操作
                if(pendingTouch != null &&
                        System.currentTimeMillis() > pendingTouch.getStartTime() + 300) {
                    // A move within the first 300 ms keeps the task, so a slightly shaky tap still
                    // runs on release.
                    pendingTouch = null;
                }
                selectedDrawUnit = getSelectedDrawUnit();
                int selectedUnitIndex = getSelectedDrawUnitIndex();
                // Neighbours are taken by list position, not by time; with no selection the index
                // is -1, giving no previous unit and index 0 as next.
                int previousIndex = selectedUnitIndex - 1;
                int nextIndex = selectedUnitIndex + 1;
                DrawUnit previousUnit = null;
                if(previousIndex >= 0 && previousIndex < this.drawUnits.size()) {
                    previousUnit = this.drawUnits.get(previousIndex);
                }
                nextUnit = null;
                if(nextIndex >= 0 && nextIndex < this.drawUnits.size()) {
                    nextUnit = this.drawUnits.get(nextIndex);
                }
                if (selectedDrawUnit != null && this.dragMode != DRAG_NONE) {
                    // 以向右拖动为正

                    long deltaTime = pixelsToTime((int) (x - this.touchDownX)) / 1000;
                    // deltaTime is in milliseconds: pixelsToTime gives 10000 µs per pixel, and
                    // dividing by 1000 makes 10 ms per pixel, so a 25 px drag right is +250 and a
                    // drag left is negative.
                    if (this.dragMode == DRAG_LEFT) {
                        // 左侧控制点拖动：同时改变起始时间和时长，保持结束时间不变

                        // 计算贴图调整区可用最前时间：最前是素材开始或者是前一个素材的结束
                        long preBeginTime = 0;
                        // 计算贴图调整区可用最后时间：最后是素材的结束
                        long lastEndTime = this.originalUnit.getBeginTime() + this.originalUnit.getDuration();
                        // The lower bound is the previous unit's end, or 0 without one; the upper
                        // bound keeps the begin at or before the original end. E.g. begin 1000,
                        // duration 2000, previous ending 800: a 30 px drag left gives -300,
                        // clamped to -200, so begin 800 and duration 2200.
                        if(previousUnit != null) preBeginTime = previousUnit.getBeginTime() + previousUnit.getDuration();
                        if(this.originalUnit.getBeginTime() + deltaTime < preBeginTime) {
                            deltaTime = preBeginTime - this.originalUnit.getBeginTime();
                        }
                        if(this.originalUnit.getBeginTime() + deltaTime > lastEndTime) {
                            deltaTime = lastEndTime - this.originalUnit.getBeginTime();
                        }
                        // 时长最小时间限制
                        if(this.originalUnit.getDuration() - deltaTime < this.minDuration) {
                            // Checked last, so it overrides the bounds above: with begin 1000 and
                            // duration 2000, a delta of +1950 is cut to +1900, leaving begin 2900
                            // and duration 100.
                            deltaTime = this.originalUnit.getDuration() - this.minDuration;
                        }

                        // The end time, begin plus duration, stays at the original end whatever
                        // deltaTime is.
                        selectedDrawUnit.setBeginTime(this.originalUnit.getBeginTime() + deltaTime);
                        selectedDrawUnit.setDuration(this.originalUnit.getDuration() - deltaTime);

                        // Reported on every move event of a drag, even when clamping left the
                        // values unchanged.
                        if(changeListener != null) {
                            changeListener.onDrawUnitTimeChanged(selectedDrawUnit);
                        }
                    } else if (this.dragMode == DRAG_RIGHT) {
                        // 右侧控制点拖动：只改变时长，保持起始时间不变
                        long maxDuration = this.duration / 1000 - this.originalUnit.getBeginTime();
                        // Without a next unit the limit is the timeline end (duration is in µs,
                        // hence /1000); otherwise the bar may extend up to the next unit's begin.
                        if(nextUnit != null) maxDuration = nextUnit.getBeginTime() - this.originalUnit.getBeginTime();
                        // The minimum clamp runs before the maximum one, so if the room is under
                        // 100 ms the maximum wins. E.g. begin 1000, duration 500, next begins
                        // 1800: +500 is cut to +300, giving duration 800.
                        if(this.originalUnit.getDuration() + deltaTime < this.minDuration) {
                            deltaTime = this.minDuration - this.originalUnit.getDuration();
                        }
                        if(this.originalUnit.getDuration() + deltaTime > maxDuration) {
                            deltaTime = maxDuration - this.originalUnit.getDuration();
                        }
                        // Only the duration changes; the begin time keeps its original value.
                        selectedDrawUnit.setDuration(this.originalUnit.getDuration() + deltaTime);
                        if(changeListener != null) {
                            changeListener.onDrawUnitTimeChanged(selectedDrawUnit);
                        }
                    }
                }
                // 重绘界面
                this.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Runs the tap action armed on press unless a late move dropped it; a handle press
                // arms none, so releasing a handle only ends the drag.
                if(this.pendingTouch != null) {
                    this.pendingTouch.execute();
                    this.pendingTouch = null;
                }
                break;
            default:
                break;
        }
        // Every other event is consumed once there are units, keeping the gesture in this view.
        return true;
    }
    
    /**
     * Replaces the list and clears the old bar rects, so taps cannot hit bars of the previous list
     * before the next draw; handle and button rects stay until that draw. A single unit is always
     * selected, ignoring selectedId.
     */
    public void setDrawUnits(ArrayList<DrawUnit> drawUnits, String selectedId, boolean showSetAnim) {
        this.drawUnits = drawUnits;
        this.unitRects.clear();
        // 如果只有一个素材，则直接设置选中该素材
        if (drawUnits != null && drawUnits.size() == 1) {
            this.selectedId = drawUnits.get(0).getId();
        } else {
            this.selectedId = selectedId;
        }
        this.showSetAnim = showSetAnim;
        this.postInvalidate();
    }
    /**
     * Same as above, and also replaces the listener; passing null stops drag and long-press
     * reports.
     */
    public void setDrawUnits(ArrayList<DrawUnit> drawUnits, String selectedId, boolean showSetAnim, DrawUnitChangeListener changeListener) {
        this.setDrawUnits(drawUnits, selectedId, showSetAnim);
        this.changeListener = changeListener;

    }
    /**
     * 获取选中的DrawUnit在drawUnits中的索引，如果未找到返回-1
     * @return 选中的DrawUnit索引，未找到返回-1
     */
    private int getSelectedDrawUnitIndex() {
        // A null or empty id means no selection.
        if (TextUtils.isEmpty(selectedId)) {
            return -1;
        }
        if (drawUnits == null || drawUnits.isEmpty()) {
            return -1;
        }
        // The first unit with a matching id wins, so duplicate ids resolve to the earlier one.
        for (int i = 0; i < drawUnits.size(); i++) {
            if (TextUtils.equals(selectedId, drawUnits.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Converts pixels to microseconds at 10000 µs, i.e. 10 ms, per pixel; timeToPixels is the
     * inverse and drops the remainder, so 15000 µs becomes 1 px.
     */
    private long pixelsToTime(int pixels) {
        return pixels * 10000;
    }
    private int timeToPixels(long time) { return (int) (time / 10000); }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without units nothing is drawn, and the rects from earlier draws are kept.
        if (drawUnits == null || drawUnits.isEmpty()) {
            return;
        }
        canvas.setDrawFilter(this.drawFilter);
        int screenWidth = ScreenUtils.getScreenWidth(this.getContext());
        canvas.save();
        // Shifts the origin right by half the screen width so time zero sits there; every stored
        // rect is in this shifted space, which the hit tests undo.
        canvas.translate(screenWidth / 2, 0);
        int centerY = canvas.getHeight() / 2;
        // Baseline that centres text on centerY: e.g. top -28 and bottom 7 give textY = centerY +
        // 10, since integer division truncates.
        float textY = centerY - (fontMetrics.bottom + fontMetrics.top) / 2;
        DrawUnit currentSelectedDrawUnit = null;
        for (int index = 0; index < drawUnits.size(); index++) {
            canvas.save();
            DrawUnit drawUnit = drawUnits.get(index);
            if (!TextUtils.isEmpty(selectedId) && TextUtils.equals(drawUnit.getId(), selectedId)) {
                currentSelectedDrawUnit = drawUnit;
            }
            // Begin times and durations are in ms; multiplying by 1000 gives µs for timeToPixels,
            // so a begin of 2000 ms maps to x 200.
            long beginTimeInMicroSecond = drawUnit.getBeginTime() * 1000;
            long endTimeInMicroSecond = (drawUnit.getBeginTime() + drawUnit.getDuration()) * 1000;
            int beginX = this.timeToPixels(beginTimeInMicroSecond);
            int endX = this.timeToPixels(endTimeInMicroSecond);
            RectF rectF = new RectF(beginX, 0, endX, canvas.getHeight());
            // 绘制标签（"素材"或"形状"），放在矩形左侧
            if (drawUnit.isBg()) {
                // Labels are right-aligned, so their text ends 60 px left of the bar start.
                canvas.drawText("背景", rectF.left - 60, textY, labelPaint);
            } else if (drawUnit instanceof ImgDrawUnit) {
                canvas.drawText("素材", rectF.left - 60, textY, labelPaint);
            } else if (drawUnit instanceof BaseShape) {
                canvas.drawText("形状", rectF.left - 60, textY, labelPaint);
            } else if (drawUnit instanceof MaterialTextLineInfo) {
                canvas.drawText("文本", rectF.left - 60, textY, labelPaint);
            }
            // Records the hit area exactly as drawn, so taps match what the user sees.
            this.unitRects.put(drawUnit.getId(), rectF);
            canvas.drawRoundRect(rectF, 10, 10, bgPaint);
            // Inset by 5 px on each side so content stays inside the rounded corners; the
            // save/restore around each unit keeps this clip from narrowing later units.
            RectF clipRect = new RectF(rectF.left + 5, rectF.top, rectF.right - 5, rectF.bottom);
            canvas.clipRect(clipRect);
            if (drawUnit instanceof MaterialTextLineInfo) {
                MaterialTextLineInfo materialTextLine = (MaterialTextLineInfo) drawUnit;
                canvas.drawText(materialTextLine.getLineInfo().getStr(), rectF.left + 10, textY, titlePaint);
            } else if (drawUnit instanceof ImgDrawUnit) {
                ImgDrawUnit img = (ImgDrawUnit) drawUnit;
                Bitmap bitmap = img.getBitmap(this.getContext(), 0, 60, 60);
                if (bitmap != null) {
                    float realX = rectF.left + 10;
                    float w = bitmap.getWidth();
                    float h = bitmap.getHeight();
                    // The thumbnail is scaled to 80% of the view height, keeping its aspect ratio:
                    // a 60x40 bitmap in a 100 px tall view is drawn 120x80 at y 10.
                    float realHeight = canvas.getHeight() * 0.8f;
                    float realWidth = w * realHeight / h;
                    float realY = canvas.getHeight() / 2 - realHeight / 2;
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF dst = new RectF(realX, realY, realX + realWidth, realY + realHeight);
                    canvas.drawBitmap(bitmap, src, dst, null);
                }
            } else if (drawUnit instanceof BaseShape) {
                BaseShape shape = (BaseShape) drawUnit;
                canvas.save();
                canvas.translate(rectF.left + 5, 0);
                // Shapes are drawn in a 600-unit space: the first scale fits 600 units to the view
                // height, e.g. 0.2 for 120 px, and the second halves it about (300, 300), so the
                // shape sits in the middle half.
                float ratio = canvas.getHeight() / 600.0f;
                canvas.scale(ratio, ratio);
                canvas.scale(0.5f, 0.5f, 300, 300);
                shape.singleDraw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }

        // 突出显示被选中的矩形
        if (TextUtils.isEmpty(selectedId)) {
            // With no selection the handle and button rects are cleared, so the hit tests return
            // false.
            this.leftHandleRect = null;
            this.rightHandleRect = null;
            this.setAnimRect = null;
        } else {
            RectF selectedRectF = unitRects.get(selectedId);
            if (selectedRectF != null) {
                // 绘制左右控制点
                Rect leftSrc = new Rect(0, 0, leftHandleBitmap.getWidth(), leftHandleBitmap.getHeight());
                // Handle width is twice the bitmap's aspect-scaled width at full view height, e.g.
                // a 20x60 icon at 90 px height is 60 px wide; the right handle reuses this width.
                float leftWidth = leftHandleBitmap.getWidth() * 2.0f * canvas.getHeight() / leftHandleBitmap.getHeight();
                // Handles sit outside the bar, flush against its edges.
                this.leftHandleRect = new RectF(selectedRectF.left - leftWidth, 0, selectedRectF.left, canvas.getHeight());
                canvas.drawBitmap(leftHandleBitmap, leftSrc, this.leftHandleRect, null);
                Rect rightSrc = new Rect(0, 0, rightHandleBitmap.getWidth(), rightHandleBitmap.getHeight());
                this.rightHandleRect = new RectF(selectedRectF.right, 0, selectedRectF.right + leftWidth, canvas.getHeight());
                canvas.drawBitmap(rightHandleBitmap, rightSrc, this.rightHandleRect, null);
                // 列表项选中框
                RectF highlightRect = new RectF(selectedRectF.left, 4, selectedRectF.right, canvas.getHeight() - 4);
                canvas.drawRect(highlightRect, selectedBorderPaint);
                // The button exists only for an ImgDrawUnit while showSetAnim is set; otherwise
                // its rect is cleared, so taps fall through to selection.
                if(!this.showSetAnim || !(currentSelectedDrawUnit instanceof ImgDrawUnit)) {
                    this.setAnimRect = null;
                } else {
                    float setAnimButtonHeight = selectedRectF.height() / 2;
                    float setAnimButtonMarginX = 10;
                    float setAnimButtonMarginY = setAnimButtonHeight / 2;
                    float setAnimButtonWidth = 120;
                    // Placed inside the bar, 10 px from its right edge, half the bar height tall
                    // and 120 px wide.
                    this.setAnimRect = new RectF(selectedRectF.right - setAnimButtonMarginX - setAnimButtonWidth, selectedRectF.centerY() - setAnimButtonMarginY, selectedRectF.right - setAnimButtonMarginX, selectedRectF.centerY() + setAnimButtonMarginY);
                    // If the bar is narrower than 130 px the button would cross its left edge, so
                    // it moves outside, to the left of the left handle; e.g. a 100 px bar gives a
                    // left edge 30 px before the bar start.
                    if(this.setAnimRect.left < selectedRectF.left) {
                        this.setAnimRect = new RectF(this.leftHandleRect.left - setAnimButtonMarginX - setAnimButtonWidth, selectedRectF.centerY() - setAnimButtonMarginY, this.leftHandleRect.left - setAnimButtonMarginX, selectedRectF.centerY() + setAnimButtonMarginY);
                    }
                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor("#FF8913"));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(this.setAnimRect, paint);

                    paint = new Paint();
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(Color.parseColor("#FFFFFF"));
                    paint.setTextSize(25);
                    Paint.FontMetricsInt buttonTextFontMetricsInt = paint.getFontMetricsInt();
                    // Centres the label vertically in the button with the same metric offset used
                    // for textY.
                    float buttonTextY = this.setAnimRect.centerY() - (buttonTextFontMetricsInt.bottom + buttonTextFontMetricsInt.top) / 2;
                    canvas.save();
                    canvas.clipRect(this.setAnimRect);
                    canvas.drawText("设置动画", this.setAnimRect.centerX(), buttonTextY, paint);
                    canvas.restore();
                }
                // 绘制所有的关键帧，不允许越出选中框！
                canvas.save();
                // Keyframe icons are clipped to the selected bar, so frames outside its span do
                // not show.
                canvas.clipRect(selectedRectF);
                if(currentSelectedDrawUnit != null) {
                    if (this.inKeyFrameBitmap == null) {
                        this.inKeyFrameBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_in_key_frame);
                    }
                    if (this.outKeyFrameBitmap == null) {
                        this.outKeyFrameBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_out_key_frame);
                    }
                    // The map key is the keyframe time, passed straight to timeToPixels without
                    // the ×1000 applied to begin times; true selects the in-frame icon and false
                    // the out-frame one.
                    HashMap<Long, Boolean> keyFramePoints = currentSelectedDrawUnit.getKeyFramesTime();
                    if(keyFramePoints != null && keyFramePoints.size() > 0) {
                        // 遍历所有关键帧，画到画面上
                        for (Map.Entry<Long, Boolean> entry : keyFramePoints.entrySet()) {
                            Long keyFrameTime = entry.getKey();
                            Boolean isInKeyFrame = entry.getValue();
                            int keyFrameX = this.timeToPixels(keyFrameTime);
                            Bitmap keyFrameBitmap = isInKeyFrame ? this.inKeyFrameBitmap : this.outKeyFrameBitmap;
                            float realHeight = canvas.getHeight() * 0.8f;
                            float realWidth = keyFrameBitmap.getWidth() * realHeight / keyFrameBitmap.getHeight();
                            float realY = canvas.getHeight() / 2 - realHeight / 2;
                            // Each icon is centred horizontally on its keyframe position and drawn
                            // at 80% of the view height.
                            float realX = keyFrameX - realWidth / 2;
                            Rect src = new Rect(0, 0, keyFrameBitmap.getWidth(), keyFrameBitmap.getHeight());
                            RectF dst = new RectF(realX, realY, realX + realWidth, realY + realHeight);
                            canvas.drawBitmap(keyFrameBitmap, src, dst, null);
                        }
                    }
                }
                canvas.restore();
            } else {
                // The selected id is not among the drawn bars, so the rects are cleared and no
                // handle or button can be hit.
                this.leftHandleRect = null;
                this.rightHandleRect = null;
                this.setAnimRect = null;
            }
        }
        canvas.restore();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through handleTouch, which callers can also invoke directly.
        return this.handleTouch(event);
    }

    /**
     * Expects layout params to be set already. The width is the screen width plus the timeline
     * length in pixels, e.g. 10,000,000 µs gives screenWidth + 1000.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        int screenWidth = ScreenUtils.getScreenWidth(this.getContext());
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = screenWidth + timeToPixels(this.duration);
        this.setLayoutParams(params);
    }

    /**
     * Tap action deferred from ACTION_DOWN to ACTION_UP. It is an inner class, so each task is
     * bound to one view, and subclasses construct it through outer.super.
     */
    public abstract class PendingTouchTask {
        private long startTime;

        public PendingTouchTask(long startTime) {
            this.startTime = startTime;
        }
        /**
         * Press time, checked against the 300 ms cutoff in ACTION_MOVE.
         */
        public long getStartTime() {
            return startTime;
        }
        abstract void execute();
    }

    /**
     * Time changes are reported during a drag, once per move event; the long-press callback comes
     * from the set-anim button on release.
     */
    public interface DrawUnitChangeListener {
        void onDrawUnitTimeChanged(DrawUnit drawUnit);
        void onDrawUnitLongPressed(DrawUnit drawUnit);
    }
}
