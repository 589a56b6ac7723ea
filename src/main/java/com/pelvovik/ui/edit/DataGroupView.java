/*
 * Turns the ParamHandler's items for its current mode into TimeDataInfo blocks, lays them out as
 * rectangles whose x comes from time and whose y comes from level, and handles touches on them.
 * start() rebuilds dataList and restores the selection. index is the single selection shared by
 * drawing, the keyframe button, delete() and touch handling. On ACTION_DOWN a touch on the
 * selected block grabs its left end, right end or body. ACTION_MOVE turns the finger's x offset
 * into a time offset and clamps it, and ACTION_UP either reports the change through onUp or treats
 * a short unmoved touch as a tap that selects or edits a block. Without a listener the duration
 * limit falls back to Integer.MAX_VALUE.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataEffect;
import com.pelvovik.model.timedata.TimeDataExtWord;
import com.pelvovik.model.timedata.TimeDataFilter;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataMOInfo;
import com.pelvovik.model.timedata.TimeDataParticle;
import com.pelvovik.model.timedata.TimeDataSound;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.model.timedata.TimeDataWordTemplate;
import com.vecore.VirtualVideo;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;
import app.media.TimelineConstants;

/**
 * The editor's data track: one block per caption, sticker, mosaic, sound, picture-in-picture, effect, filter, particle ... of the current mode, laid out
 * by time and level. A tap selects a block (listener.onIndex); dragging a selected block moves it,
 * dragging its ends trims it (listener.onUp when released).
 */
public class DataGroupView extends View {

    /**
     * Host callbacks: the view reads the duration and the playhead through them, and reports
     * selection, edit requests, seeks, trims and the start and end of a drag back.
     */
    public interface OnThumbNailListener {
        void changeWidth(int width);

        int getCurrentPosition();

        int getDuration();

        VirtualVideo getEditorVideo();

        List<Scene> getSceneList();

        ThumbHorizontalScrollView getScroll();

        int getXiaoBtnH();

        void maxLevel(boolean hide);

        void onChangeLevel();

        void onChangeTrim(boolean isOut);

        void onEdit(TimeDataInfo info);

        void onFastMove();

        /** The block at index (-1: none) was selected: its data type and the id of its item. */
        void onIndex(int index, int type, int id);

        void onMaxTime(int dxTime);

        void onSeekTo(int time, boolean autoSeek);

        void onUp(int type);

        void saveDraft(int type);

        void saveStep(int type);

        void setIndex(int index);

        void onHandle(boolean handle);
    }

    /**
     * Touch slop in pixels. A down within 30 px of the selected block's left or right edge grabs
     * that end, and an up within 30 px of the down x counts as a tap.
     */
    private static final int HANDLE = 30;

    /**
     * Blocks of the current mode in build order. index points into this list, and tap() hit-tests
     * it in this order, so the first matching block wins.
     */
    private final List<TimeDataInfo<Object>> dataList = new ArrayList<>();
    private OnThumbNailListener listener;
    private ParamHandler paramHandler;
    private ImageView btnKeyframe;
    private int keyAddRes, keyDeleteRes;
    /**
     * Position of the selected block in dataList, or -1 for none; setIndex() turns any
     * out-of-range value into -1.
     */
    private int index = -1;
    /**
     * Vertical offset added to every block's top and to the measured height; setStartY() resets it
     * to 0.
     */
    private int startY;
    private boolean canMove = true, canTrim = true;
    /**
     * Which part of the selected block the current gesture holds. TOUCH_STATUE_UP means the
     * gesture drives nothing and may end as a tap.
     */
    private int touchStatue = TimeDataInfo.TOUCH_STATUE_UP;
    private float downX;
    /**
     * The block's timeline range at ACTION_DOWN. Every move is computed from these values plus the
     * total finger offset, not from the previous move, so rounding does not pile up.
     */
    private int downStart, downEnd;
    /**
     * Set once a move produces a non-zero time offset; on release it decides between reporting
     * onUp and handling a tap.
     */
    private boolean moved;

    public DataGroupView(Context context) {
        this(context, null);
    }

    public DataGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
    }

    public void setBtnKeyframe(ImageView button) {
        btnKeyframe = button;
    }

    public void setKeyFrame(int addRes, int deleteRes) {
        keyAddRes = addRes;
        keyDeleteRes = deleteRes;
    }

    /** Rebuilds the blocks of the handler's current mode; data (if given) is selected. */
    @SuppressWarnings("unchecked")
    public void start(ParamHandler handler, TimeDataInfo data) {
        paramHandler = handler;
        // The selection is remembered by id before the list is cleared, because the rebuilt blocks
        // are new objects whose positions may differ. data's id takes priority over the current
        // selection.
        int selectedId = data != null ? data.getId() : getCurrentData() != null ? getCurrentData().getId() : -1;
        dataList.clear();
        index = -1;
        // With no handler the list stays empty, apart from data when it is given.
        if (handler != null) {
            int mode = handler.getCurrentMode();
            Context c = getContext();
            if (mode == 3) {
                int i = 0;
                // Each kind numbers its own items from 0, so the position passed to each block
                // restarts for every source list.
                for (Object w : handler.getWordInfoExts()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataExtWord(c, (com.pelvovik.model.WordInfoExt) w, i++));
                i = 0;
                for (Object s : handler.getStickerInfos()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataSticker(c, (com.pelvovik.model.StickerInfo) s, i++));
                i = 0;
                for (Object t : handler.getWordTemplateInfos()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataWordTemplate(c, (com.pelvovik.model.WordTemplateInfo) t, i++));
            } else if (mode == 9) {
                int i = 0;
                for (Object m : handler.getMosaicInfos()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataMOInfo(c, (com.pelvovik.model.MOInfo) m, "", i++, 9));
            } else if (mode == 4) {
                int i = 0;
                for (SoundInfo s : handler.getSoundList()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataSound(c, s, i++));
            } else if (mode == 5) {
                int i = 0;
                for (CollageInfo p : handler.getCollageList()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataCollage(c, p, i++));
            } else if (mode == 7) {
                // A filter (type 7) or an adjustment (toning, type 35).
                int i = 0;
                for (FilterInfo f : handler.getFilterList()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataFilter(c, f, TimelineConstants.DEFAULT_COLOR, f.getName(), f.getToningName(), i++, f.getMediaParamImp() != null ? 35 : 7));
            } else if (mode == 6) {
                int i = 0;
                for (ExtEffectInfo e : handler.getEffectList()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataEffect(c, e, i++));
            }
            // This check is separate from the chain above, so mode 6 gets both effect and particle
            // blocks, while mode 16 gets particles only.
            if (mode == 6 || mode == 16) {
                // The effect menu adds the particles too (tab 6, type 16 opens their row).
                int i = 0;
                for (ParticleInfo p : handler.getParticleList()) dataList.add((TimeDataInfo<Object>) (TimeDataInfo<?>) new TimeDataParticle(c, p, i++));
            }
        }
        // A given item not found among the rebuilt blocks is appended so it can still be shown and
        // selected.
        if (data != null && findById(data.getId()) < 0) {
            dataList.add((TimeDataInfo<Object>) data);
        }
        // A new item keeps level -1 (the top first): it gets a level of its own above the others,
        // written back to the item, rather than a row above the track where no tap reaches it.
        int top = 0;
        for (TimeDataInfo<Object> item : dataList) top = Math.max(top, item.getLevel() + 1);
        // Example: existing levels 0 and 2 plus two items at -1 give top 3, so the new items get
        // levels 3 and 4 in list order.
        for (TimeDataInfo<Object> item : dataList) {
            if (item.getLevel() < 0) {
                item.setLevel(top);
                item.setRealLevel(top++);
            }
        }
        // The blocks work on the screen (playhead, video) through the handler's listener.
        ParamHandler.EditorListener editor = handler == null ? null : handler.getListener();
        for (TimeDataInfo<Object> item : dataList) item.setListener(editor);
        // notify is false here, so a rebuild restores the selection without calling onIndex.
        if (selectedId != -1) setSelectId(selectedId, false);
        // Layout is requested because the highest level, and with it the measured height, may have
        // changed.
        requestLayout();
        invalidate();
    }

    /**
     * Linear search that returns the first block with this id, or -1 when there is none, including
     * on an empty list.
     */
    private int findById(int id) {
        for (int i = 0; i < dataList.size(); i++) if (dataList.get(i).getId() == id) return i;
        return -1;
    }

    /** Re-reads the blocks from the handler (after their item changed) and keeps index selected. */
    public void update(int index) {
        // start() with null data first restores the selection by id; the setIndex call then
        // overrides it by position.
        start(paramHandler, null);
        setIndex(index);
    }

    /** The ending was added: the timeline grew, so the blocks are laid out again. */
    public void setEnding() {
        requestLayout();
        invalidate();
    }

    /**
     * Drops the blocks and the selection without redrawing or touching the handler's data.
     */
    public void recycler() {
        dataList.clear();
        index = -1;
    }

    /** Selects the block of the item with this id; true when there is one. */
    public boolean setSelectId(int id) {
        return setSelectId(id, true);
    }

    /**
     * onIndex fires only when notify is set and the selection actually changed. An unknown id
     * clears the selection and reports index -1 and type -1 along with the id that was passed.
     */
    public boolean setSelectId(int id, boolean notify) {
        int old = index;
        int found = findById(id);
        setIndex(found);
        if (notify && listener != null && found != old) {
            listener.onIndex(found, found >= 0 ? dataList.get(found).getType() : -1, id);
        }
        return found >= 0;
    }

    public void setIndex(int index) {
        // Any out-of-range value, such as one past the end after a removal, becomes -1, so
        // getCurrentData() stays inside the list; each block's selected flag is then rewritten.
        this.index = index >= 0 && index < dataList.size() ? index : -1;
        for (int i = 0; i < dataList.size(); i++) dataList.get(i).setSelected(i == this.index);
        refreshKeyButton();
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    public TimeDataInfo<Object> getCurrentData() {
        return index >= 0 && index < dataList.size() ? dataList.get(index) : null;
    }

    /** Replaces the block with that id (or adds it) and selects it. */
    @SuppressWarnings("unchecked")
    public void setDataItem(TimeDataInfo info, int id) {
        // The block is found by the id argument, then selected by info's own id.
        int at = findById(id);
        if (at >= 0) dataList.set(at, (TimeDataInfo<Object>) info);
        else dataList.add((TimeDataInfo<Object>) info);
        setSelectId(info.getId(), false);
    }

    public void setStartY() {
        startY = 0;
        invalidate();
    }

    /**
     * Both flags are read only on ACTION_DOWN, so changing them mid-gesture leaves the current
     * grab as it is.
     */
    public void setMove(boolean move, boolean trim) {
        canMove = move;
        canTrim = trim;
    }

    /**
     * Deletes the selected block and its item from the handler's data; returns what its delete()
     * reports, -1 when none is selected.
     */
    public int delete() {
        TimeDataInfo<Object> cur = getCurrentData();
        if (cur == null) return -1;
        // The block's delete() runs and its data is removed from the handler while index still
        // points at it. dataList.remove(index) has to come before setIndex(-1), which resets
        // index.
        int mode = cur.delete();
        if (paramHandler != null) paramHandler.removeData(cur.getData());
        dataList.remove(index);
        setIndex(-1);
        return mode;
    }

    /**
     * Clamps [start, end] of the block at index so it stays within the timeline and off the blocks
     * of its level; isStart tells which end was set last (the other end keeps its place). Returns
     * {start, end, left x, right x}, the x of the block drawn for it.
     */
    public int[] judgmentCorrect(boolean isStart, int index, int start, int end) {
        // Neighbours are searched around the end that stays fixed. Example: duration 10000,
        // isStart true, start -200, end 3000, and a same-level block ending at 1000. start becomes
        // 0, then getNear gives lo 1000, so the result is {1000, 3000, x(1000), x(3000)}.
        int duration = listener != null ? listener.getDuration() : Integer.MAX_VALUE;
        start = Math.max(0, start);
        end = Math.min(duration, end);
        if (index >= 0 && index < dataList.size()) {
            int[] near = getNear(index, isStart ? end : start);
            if (isStart) start = Math.max(start, near[0]);
            else end = Math.min(end, near[1]);
        }
        // If the clamps cross the ends, the edited end is pulled onto the fixed one, which gives a
        // zero-length block rather than a reversed one.
        if (end < start) {
            if (isStart) start = end; else end = start;
        }
        return new int[]{start, end, (int) timeToX(start), (int) timeToX(end)};
    }

    /** The free range around time on the level of the block at index: {end of the block before, start of the block after}. */
    public int[] getNear(int index, int time) {
        // Only other blocks on the same level count. One ending at or before time raises lo, one
        // starting at or after time lowers hi, and one spanning time is skipped. Example: time
        // 5000 with blocks [0,2000] and [7000,9000] gives {2000, 7000}.
        int lo = 0;
        int hi = listener != null ? listener.getDuration() : Integer.MAX_VALUE;
        TimeDataInfo<Object> self = index >= 0 && index < dataList.size() ? dataList.get(index) : null;
        int level = self != null ? self.getLevel() : 0;
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo<Object> d = dataList.get(i);
            if (i == index || d.getLevel() != level) continue;
            if (d.getTimelineEnd() <= time) lo = Math.max(lo, d.getTimelineEnd());
            else if (d.getTimelineStart() >= time) hi = Math.min(hi, d.getTimelineStart());
        }
        return new int[]{lo, hi};
    }

    /**
     * Moves the selected block's current keyframe to time, then brings the keyframe button's image
     * in line with the playhead.
     */
    public void freshKeyframe(int time) {
        TimeDataInfo<Object> cur = getCurrentData();
        if (cur != null) cur.setCurrentKeyframe(time);
        refreshKeyButton();
        invalidate();
    }

    /**
     * Shows the delete image when the selected block reports a keyframe at the playhead, otherwise
     * the add image. With no selection the button keeps its last image, and a resource of 0 leaves
     * it unchanged.
     */
    private void refreshKeyButton() {
        if (btnKeyframe == null) return;
        TimeDataInfo<Object> cur = getCurrentData();
        if (cur == null) return;
        int time = listener != null ? listener.getCurrentPosition() : 0;
        int res = cur.isFreshKeyframe(time) ? keyDeleteRes : keyAddRes;
        if (res != 0) btnKeyframe.setImageResource(res);
    }

    /**
     * Half the screen width is added before time 0, so a block at time 0 starts that far in from
     * the view's left edge.
     */
    private float padding() {
        return getResources().getDisplayMetrics().widthPixels / 2f;
    }

    /**
     * x = padding + seconds / scale * baseWidth; for example, with scale 1 and baseWidth 100, 2500
     * ms lands 250 px past the padding.
     */
    private float timeToX(int ms) {
        return padding() + ms / 1000f / TimelineConstants.scale * TimelineConstants.baseWidth;
    }

    /**
     * The inverse of timeToX without the padding, because it converts a distance rather than a
     * position. It rounds to whole milliseconds, so a very small drag gives 0.
     */
    private int dxToTime(float dx) {
        return Math.round(dx / TimelineConstants.baseWidth * TimelineConstants.scale * 1000);
    }

    /**
     * Each level is a row LEVEL_HEIGHT tall below startY, and the block fills it except for the
     * bottom 4 px, which separate the rows.
     */
    private RectF rectOf(TimeDataInfo<Object> d) {
        float top = startY + d.getLevel() * TimelineConstants.LEVEL_HEIGHT;
        return new RectF(timeToX(d.getTimelineStart()), top, timeToX(d.getTimelineEnd()), top + TimelineConstants.LEVEL_HEIGHT - 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one row is measured even with no blocks, and the height grows with the highest
        // level.
        int levels = 1;
        for (TimeDataInfo<Object> d : dataList) levels = Math.max(levels, d.getLevel() + 1);
        int h = resolveSize(startY + levels * TimelineConstants.LEVEL_HEIGHT, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The selected block is skipped here and drawn last, so it sits on top of any block it
        // overlaps.
        for (int i = 0; i < dataList.size(); i++) {
            if (i != index) dataList.get(i).draw(canvas, rectOf(dataList.get(i)));
        }
        TimeDataInfo<Object> cur = getCurrentData();
        if (cur != null) cur.draw(canvas, rectOf(cur));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TimeDataInfo<Object> cur = getCurrentData();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                moved = false;
                touchStatue = TimeDataInfo.TOUCH_STATUE_UP;
                if (cur != null) {
                    RectF r = rectOf(cur);
                    // A grab needs a down inside the selected block's row. The edges are checked
                    // before the body, so within HANDLE px of an end trimming wins over moving,
                    // and since the edge tests use x only they reach up to HANDLE px outside the
                    // block.
                    if (event.getY() >= r.top && event.getY() <= r.bottom) {
                        if (canTrim && Math.abs(downX - r.left) < HANDLE) touchStatue = TimeDataInfo.TOUCH_STATUE_LEFT;
                        else if (canTrim && Math.abs(downX - r.right) < HANDLE) touchStatue = TimeDataInfo.TOUCH_STATUE_RIGHT;
                        else if (canMove && r.contains(downX, event.getY())) touchStatue = TimeDataInfo.TOUCH_STATUE_MOVE;
                    }
                    // The range is saved on every down that has a selection; ACTION_MOVE uses it
                    // only when something was grabbed.
                    downStart = cur.getTimelineStart();
                    downEnd = cur.getTimelineEnd();
                    cur.setTouchStatue(touchStatue);
                }
                if (touchStatue != TimeDataInfo.TOUCH_STATUE_UP) {
                    // Once a block is grabbed the parent is asked not to intercept, so the
                    // surrounding scroll does not take over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null) listener.onHandle(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves with no selection or no grab are consumed and ignored.
                if (cur == null || touchStatue == TimeDataInfo.TOUCH_STATUE_UP) return true;
                int dt = dxToTime(event.getX() - downX);
                if (dt != 0) moved = true;
                int[] t;
                if (touchStatue == TimeDataInfo.TOUCH_STATUE_LEFT) {
                    t = judgmentCorrect(true, index, downStart + dt, downEnd);
                } else if (touchStatue == TimeDataInfo.TOUCH_STATUE_RIGHT) {
                    t = judgmentCorrect(false, index, downStart, downEnd + dt);
                } else {
                    // A move keeps the length and clamps the start only to [0, duration - len].
                    // Example: len 2000, duration 10000 and a drag to 9000 give start 8000 and end
                    // 10000.
                    int len = downEnd - downStart;
                    int duration = listener != null ? listener.getDuration() : Integer.MAX_VALUE;
                    int s = Math.max(0, Math.min(downStart + dt, duration - len));
                    t = new int[]{s, s + len};
                }
                cur.setTimeLine(t[0], t[1]);
                if (listener != null) {
                    // The preview seeks to the edge being dragged: the end for a right trim, the
                    // start otherwise; the trim callback says which end.
                    listener.onSeekTo(touchStatue == TimeDataInfo.TOUCH_STATUE_RIGHT ? t[1] : t[0], false);
                    if (touchStatue != TimeDataInfo.TOUCH_STATUE_MOVE) listener.onChangeTrim(touchStatue == TimeDataInfo.TOUCH_STATUE_RIGHT);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (cur != null) cur.setTouchStatue(TimeDataInfo.TOUCH_STATUE_UP);
                if (listener != null) listener.onHandle(false);
                // A gesture that grabbed a block and moved it reports onUp with the block's type
                // and stops there. A grab that never moved falls through to tap handling.
                if (touchStatue != TimeDataInfo.TOUCH_STATUE_UP && moved) {
                    touchStatue = TimeDataInfo.TOUCH_STATUE_UP;
                    if (listener != null) listener.onUp(cur.getType());
                    return true;
                }
                touchStatue = TimeDataInfo.TOUCH_STATUE_UP;
                // Only a real ACTION_UP within HANDLE px of the down x counts as a tap; a cancel
                // never does.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < HANDLE) {
                    tap(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The first block whose rectangle holds the point is hit. Tapping the selected block again
     * asks to edit it instead of reselecting it, and a tap on empty space clears the selection and
     * reports -1 for index, type and id.
     */
    private void tap(float x, float y) {
        int hit = -1;
        for (int i = 0; i < dataList.size(); i++) {
            if (rectOf(dataList.get(i)).contains(x, y)) {
                hit = i;
                break;
            }
        }
        int old = index;
        if (hit != -1 && hit == old) {
            if (listener != null) listener.onEdit(dataList.get(hit));
            return;
        }
        setIndex(hit);
        if (listener != null) {
            listener.setIndex(hit);
            listener.onIndex(hit, hit >= 0 ? dataList.get(hit).getType() : -1, hit >= 0 ? dataList.get(hit).getId() : -1);
        }
    }
}
