/*
 * Time maps to x as the padding plus 50 density-scaled pixels a second, and all drawing and touch
 * handling goes through that one mapping. The length from setTotal (or computeSize) and the
 * padding should therefore be set before frames load or items are touched. Items live in a map
 * keyed by id. The add, set, update and remove methods only change that map and the checked id,
 * and onDraw paints the items in map order over the frames. A background thread fills a frame
 * array slot by slot and posts redraws; until an array exists, drawing falls back to blocks sized
 * by scene. A touch near a handle of the checked item takes the gesture from the parent and
 * rewrites that item's range as the finger moves, held between its neighbours.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.vecore.VirtualVideo;
import com.vecore.models.Scene;
import com.dalrivio.publik.ui.SubtitleThumbNailListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.pelvovik.model.SubInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The time line strip of the sticker, subtitle, OSD, collage, effect and cover panels: the video's
 * frames (or its scenes as blocks while no frame is loaded) and, over them, the panel's items, each a
 * time range (ms) with an id and a text. The checked item shows two handles; dragging a handle moves
 * that end, and the listener hears the item's new range. The strip is padded by half the parent's
 * width on both sides so that its start and end can reach the centre line of the scroll view.
 */
public class ThumbNailLines extends View {

    /** Pixels of strip a second of video takes. */
    private static final float DP_PER_SECOND = 50f;
    /**
     * Handle width in dp, scaled by density in getSelectedBmpWidth; computeSize also uses it as
     * the padding, and the touch slop is 1.5 times it.
     */
    private static final float HANDLE_DP = 12f;
    /** The shortest range an item can be dragged to (ms). */
    private static final int MIN_ITEM = 100;

    /**
     * Insertion-ordered, so putting an id that already exists replaces its item but keeps the
     * first position; later entries draw over earlier ones.
     */
    private final Map<Integer, SubInfo> items = new LinkedHashMap<>();
    /**
     * Shared by the frame placeholders, scene blocks, item bars, handles and progress line; each
     * use sets its colour first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by drawFrames and the item loop; every use sets all four sides, so nothing carries
     * over between steps.
     */
    private final RectF rect = new RectF();
    private final float density;
    private List<Scene> sceneList = new ArrayList<>();
    private VirtualVideo virtualVideo;
    private TimelineHorizontalScrollView scrollView;
    private SubtitleThumbNailListener listener;
    /**
     * Replaced as a whole by startLoad and filled by its thread; null makes drawFrames fall back
     * to scene blocks.
     */
    private Bitmap[] frames;
    /**
     * A loading thread keeps going only while it is still this thread, so a new load or cancelLoad
     * retires the old thread even if it misses the interrupt.
     */
    private volatile Thread loader;
    private volatile boolean loading;
    /**
     * Strip length in ms; the strip's width in pixels follows from it through getThumbWidth.
     */
    private int duration;
    /**
     * Play position in ms; drawn only in play or cover mode.
     */
    private int progress;
    /**
     * Pixels before and after the strip; starts at half the screen width.
     */
    private int padding;
    /**
     * -1 means no item is checked.
     */
    private int checkedId = -1;
    private int editId = -1;
    /** 0: no handle pressed, 1: the left one, 2: the right one. */
    private int pressedThumb = 0;
    private boolean touching = false;
    /**
     * False makes onTouchEvent decline every gesture.
     */
    private boolean canTouch = true;
    /**
     * False keeps the checked item's handles from being hit.
     */
    private boolean moveItem = true;
    private boolean enableAnim = true;
    private boolean enableRepeat = false;
    private boolean canFastMove = true;
    private boolean needOverall = false;
    private boolean playMode = false;
    /**
     * Measures 36 dp high instead of 50.
     */
    private boolean smallMode = false;
    private boolean coverMode = false;
    /**
     * Finger x and item range at touch down; each move is measured from these, so rounding in
     * dxToTime does not add up over many events.
     */
    private float downX;
    private int downStart, downEnd;

    public ThumbNailLines(Context context) {
        this(context, null);
    }

    public ThumbNailLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Default padding of half the screen width; setLinePadding or computeSize replaces it.
        padding = context.getResources().getDisplayMetrics().widthPixels / 2;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
    }

    // ---- size and time ----

    /** The play position (ms) that the panels hand on as the video plays or seeks: marked; the strip keeps its length. */
    public void setDuration(int position) {
        setProgress(position);
    }

    /** The strip's length (ms), set when a panel lays the strip out. */
    public void setTotal(int duration) {
        // Negative lengths become 0. The scroll view gets the new length and width because its
        // range follows them, and requestLayout is needed because the measured width does.
        this.duration = Math.max(0, duration);
        if (scrollView != null) {
            scrollView.setDuration(this.duration);
            scrollView.setLineWidth(getThumbWidth());
        }
        requestLayout();
        invalidate();
    }

    /** Width (px) of the whole duration, the padding left out. */
    public int getThumbWidth() {
        // Example: 12,000 ms at density 2 gives 12 × 50 × 2 = 1,200 px, truncated to whole pixels.
        return (int) (duration / 1000f * DP_PER_SECOND * density);
    }

    /** The space before and after the strip, so that both ends can reach the centre line. */
    public void setLinePadding(int padding) {
        this.padding = Math.max(0, padding);
        requestLayout();
    }

    public int getpadding() {
        return padding;
    }

    /** Width of the handle drawn at each end of the checked item. */
    public int getSelectedBmpWidth() {
        // Example: density 3 gives 36 px.
        return (int) (HANDLE_DP * density);
    }

    /** The strip's width and height for a duration, the strip then laid out in a parent of 2 * half width. */
    public int[] computeSize(int duration, int halfParentWidth) {
        // The parent's margins centre the strip here: only the handles need room.
        padding = getSelectedBmpWidth();
        // Called after the padding change so the layout it requests measures with the new padding.
        setTotal(duration);
        // Example: 10,000 ms at density 2 gives 1,000 + 2 × 24 = 1,048 px wide and 100 px high.
        return new int[]{getThumbWidth() + 2 * padding, (int) (50 * density)};
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setScrollView(TimelineHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        if (scrollView != null) {
            scrollView.setDuration(duration);
            scrollView.setLineWidth(getThumbWidth());
        }
    }

    private float timeToX(int time) {
        // Example: duration 10,000 ms over 1,000 px with padding 540 puts 2,500 ms at 790. A zero
        // length maps every time to the padding and avoids dividing by zero.
        return duration <= 0 ? padding : padding + time * (float) getThumbWidth() / duration;
    }

    private int dxToTime(float dx) {
        int width = getThumbWidth();
        // Converts a pixel distance to a signed ms distance, not a position. Example: 1,000 px for
        // 10,000 ms turns dx −37 into −370. A zero width gives 0.
        return width <= 0 ? 0 : Math.round(dx * duration / width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is ignored: the view is always the strip plus padding on both sides.
        int width = getThumbWidth() + 2 * padding;
        int height = resolveSize((int) ((smallMode ? 36 : 50) * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    // ---- scenes and frames ----

    public void setSceneList(List<Scene> scenes) {
        // Copied so later changes to the caller's list do not reach the drawing; null becomes an
        // empty list so drawFrames can iterate.
        sceneList = scenes == null ? new ArrayList<>() : new ArrayList<>(scenes);
        invalidate();
    }

    public void setVirtualVideo(VirtualVideo video) {
        // Only startLoad reads this; setting a video starts no load.
        virtualVideo = video;
    }

    /** Loads a frame every strip height from the video, in the background. */
    public void startLoad() {
        // Runs before the checks so an earlier thread stops even when this call loads nothing; on
        // early return the old array stays on screen.
        cancelLoad();
        final VirtualVideo video = virtualVideo;
        // Frames are square, as wide as the view is high, or 50 dp before layout, and at least 1
        // px.
        final int frameWidth = Math.max(1, getHeight() > 0 ? getHeight() : (int) (50 * density));
        // Example: width 1,250 px with 100 px frames gives ceil(12.5) = 13 slots; drawFrames then
        // spreads 13 slots over 1,250 px, about 96 px each.
        final int count = Math.max(1, (int) Math.ceil(getThumbWidth() / (double) frameWidth));
        if (video == null || duration <= 0) {
            return;
        }
        final Bitmap[] loaded = new Bitmap[count];
        // Installed before the thread starts, so unloaded slots draw as grey placeholders at once.
        frames = loaded;
        loading = true;
        loader = new Thread(() -> {
            // Stops between frames once cancelLoad clears the flag or a newer load replaces this
            // thread.
            for (int i = 0; i < count && loading && loader == Thread.currentThread(); i++) {
                Bitmap bmp = Bitmap.createBitmap(frameWidth, frameWidth, Bitmap.Config.ARGB_8888);
                // Centre of slot i in seconds. Example: frames 100 px, width 1,200 px, length
                // 12,000 ms: slot 0 is at 0.5 s and slot 3 at 3.5 s.
                float time = (i + 0.5f) * frameWidth * duration / (float) Math.max(1, getThumbWidth()) / 1000f;
                // A failed snapshot leaves the slot null, and it stays grey.
                if (video.getSnapshot(getContext(), time, bmp)) {
                    loaded[i] = bmp;
                    // postInvalidate because this runs off the UI thread.
                    postInvalidate();
                }
            }
            // Only the current loader clears the flag, so a retired thread finishing late cannot
            // end a newer load.
            if (loader == Thread.currentThread()) {
                loading = false;
            }
        }, "thumbnail-lines");
        loader.start();
    }

    public void refreshFrames() {
        startLoad();
    }

    public void reloadThumbs() {
        startLoad();
    }

    public void cancelLoad() {
        loading = false;
        if (loader != null) {
            // Nulling the field also makes the thread's identity check fail at its next frame.
            loader.interrupt();
            loader = null;
        }
    }

    public void recycle(boolean clearItems) {
        cancelLoad();
        // Without frames, onDraw shows scene blocks until the next load.
        frames = null;
        if (clearItems) {
            items.clear();
            checkedId = -1;
        }
        invalidate();
    }

    public void recycle() {
        recycle(false);
    }

    public void release(boolean clearItems) {
        recycle(clearItems);
    }

    // ---- items ----

    public SubInfo addItem(int start, int end, String text, int id) {
        // A new SubInfo each call; an existing id is replaced but keeps its map position.
        SubInfo info = new SubInfo(start, end, id);
        info.setStr(text);
        items.put(id, info);
        invalidate();
        return info;
    }

    public SubInfo addRect(int start, int end, String text, int id) {
        return addItem(start, end, text, id);
    }

    public SubInfo addSub(int start, int end, String text, int id) {
        return addItem(start, end, text, id);
    }

    public SubInfo addRange(int start, int end, String text, int id) {
        return addItem(start, end, text, id);
    }

    public void setItems(List<SubInfo> list) {
        items.clear();
        if (list != null) {
            for (SubInfo info : list) {
                // With duplicate ids, the last item wins and keeps the position of the first; a
                // null list leaves the strip empty.
                items.put(info.getId(), info);
            }
        }
        invalidate();
    }

    public void setSubInfos(List<SubInfo> list) {
        setItems(list);
    }

    public void setSubData(List<SubInfo> list) {
        setItems(list);
    }

    public void prepareData(List<SubInfo> list) {
        setItems(list);
    }

    public void removeItem(int id) {
        items.remove(id);
        // Needed because a checked id with no item would make onDraw skip every item unless
        // needOverall is set.
        if (checkedId == id) {
            checkedId = -1;
        }
        invalidate();
    }

    public void removeById(int id) {
        removeItem(id);
    }

    public void removeRange(int id) {
        removeItem(id);
    }

    public void removeSub(int id) {
        removeItem(id);
    }

    public void onItemRemoved() {
        // Clears the checked and edit ids only; the map is left as it is.
        checkedId = -1;
        editId = -1;
        invalidate();
    }

    public void clearItems() {
        items.clear();
        checkedId = -1;
        invalidate();
    }

    public void clearAll() {
        clearItems();
    }

    /** The item's new range, or null when there is no item with that id. */
    public SubInfo updateItem(int id, int start, int end) {
        SubInfo info = items.get(id);
        // An unknown id changes nothing and returns null.
        if (info != null) {
            info.setTimeLine(start, end);
            invalidate();
        }
        return info;
    }

    public SubInfo updateTime(int id, int start, int end) {
        return updateItem(id, start, end);
    }

    public SubInfo setItemTime(int id, int start, int end) {
        return updateItem(id, start, end);
    }

    public SubInfo updateItemTime(int id, int start, int end) {
        return updateItem(id, start, end);
    }

    public SubInfo updateItemRange(int id, int start, int end) {
        return updateItem(id, start, end);
    }

    public SubInfo updateRange(int id, int start, int end) {
        return updateItem(id, start, end);
    }

    public SubInfo updateSub(int id, int start, int end) {
        return updateItem(id, start, end);
    }

    public SubInfo resetItemRange(int id, int start, int end) {
        return updateItem(id, start, end);
    }

    public void updateItemText(int id, String text) {
        SubInfo info = items.get(id);
        if (info != null) {
            info.setStr(text);
            invalidate();
        }
    }

    public void updateText(int id, String text) {
        updateItemText(id, text);
    }

    public void setItemText(int id, String text) {
        updateItemText(id, text);
    }

    /** {start, end} of the item, or null. */
    public int[] getRange(int id) {
        SubInfo info = items.get(id);
        // A new array each call, so the caller may change it freely.
        return info == null ? null : new int[]{info.getTimelinefrom(), info.getTimelineTo()};
    }

    public int[] getTimeRange(int id) {
        return getRange(id);
    }

    /**
     * Whether a new item may start at time: inside the trimmed part of the video (trimStart from the
     * start, trimEnd from the end) and not inside another item.
     */
    public boolean canAddAt(int time, int duration, int width, int trimStart, int trimEnd) {
        // Example: duration 10,000, trimStart 500, trimEnd 1,000 allow 500 to 8,900, leaving room
        // for the 100 ms shortest item. The duration is the argument, not the strip's.
        if (time < trimStart || time > duration - trimEnd - MIN_ITEM || width <= 0) {
            return false;
        }
        for (SubInfo info : items.values()) {
            // Ranges are half-open: a time equal to an item's end is allowed, one equal to its
            // start is not.
            if (time >= info.getTimelinefrom() && time < info.getTimelineTo()) {
                return false;
            }
        }
        return true;
    }

    // ---- checked item ----

    public void checkItem(int id, boolean scroll) {
        // An unknown id, or -1, leaves nothing checked.
        checkedId = items.containsKey(id) ? id : -1;
        if (scroll && checkedId != -1) {
            scrollToItem(id);
        }
        invalidate();
    }

    public void checkById(int id, boolean scroll) {
        checkItem(id, scroll);
    }

    public void selectItem(int id) {
        checkItem(id, false);
    }

    public void selectSub(int id) {
        checkItem(id, false);
    }

    public void selectRange(int id) {
        checkItem(id, false);
    }

    public void focusRange(int id) {
        checkItem(id, true);
    }

    public void setCheckedId(int id) {
        checkItem(id, false);
    }

    public void setCurrentItem(int id) {
        checkItem(id, false);
    }

    /** The item being edited; its handles can be dragged. */
    public void setEditItem(int id) {
        // Kept even when the id is unknown, though checkItem then leaves nothing checked.
        editId = id;
        checkItem(id, false);
    }

    public void clearChecked() {
        checkedId = -1;
        editId = -1;
        invalidate();
    }

    public void clearCurrent() {
        clearChecked();
    }

    public void clearSelection() {
        clearChecked();
    }

    /** Scrolls the time line so that the item's start is at the centre. */
    public void scrollToItem(int id) {
        SubInfo info = items.get(id);
        if (info != null && scrollView != null) {
            // Taking away the padding leaves the start's offset into the strip. Example: 2,500 ms
            // on a 10,000 ms, 1,000 px strip scrolls to 250.
            scrollView.appScrollTo((int) timeToX(info.getTimelinefrom()) - padding, true);
        }
    }

    // ---- state and modes ----

    public int getPressedThumb() {
        return pressedThumb;
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean isThumbTouching() {
        return touching;
    }

    public boolean isIdle() {
        return !touching && pressedThumb == 0;
    }

    public boolean isThumbIdle() {
        return isIdle();
    }

    public void resetState() {
        // Clears the drag state without calling the listener or releasing the parent's intercept.
        pressedThumb = 0;
        touching = false;
        invalidate();
    }

    public void setCantouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setMoveItem(boolean moveItem) {
        this.moveItem = moveItem;
    }

    public void setEnableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    /** Items may overlap each other. */
    public void setEnableRepeat(boolean enableRepeat) {
        this.enableRepeat = enableRepeat;
    }

    public void setCanFastMove(boolean canFastMove) {
        this.canFastMove = canFastMove;
    }

    /** Draws every item, not only the checked one. */
    public void setNeedOverall(boolean needOverall) {
        this.needOverall = needOverall;
        invalidate();
    }

    public void enablePlayMode() {
        playMode = true;
        invalidate();
    }

    public void setSmallMode() {
        // One-way; requestLayout because the height changes.
        smallMode = true;
        requestLayout();
    }

    public void showCover() {
        // One-way: the progress line stays drawn from then on.
        coverMode = true;
        invalidate();
    }

    public void updateCover() {
        invalidate();
    }

    public void setSubtitleThumbNailListener(SubtitleThumbNailListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        invalidate();
    }

    public void refreshItems() {
        invalidate();
    }

    public void invalidateItems() {
        invalidate();
    }

    /** Ends the drag in progress; the items keep their ranges. */
    public void saveChanges() {
        resetState();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getThumbWidth();
        drawFrames(canvas, width, height);
        float handle = getSelectedBmpWidth();
        for (SubInfo info : items.values()) {
            boolean checked = info.getId() == checkedId;
            // With an item checked and needOverall off, only the checked item draws; with nothing
            // checked, all draw.
            if (!checked && !needOverall && checkedId != -1) {
                continue;
            }
            // Bars cover the middle 70% of the height, from start x to end x.
            rect.set(timeToX(info.getTimelinefrom()), height * 0.15f, timeToX(info.getTimelineTo()), height * 0.85f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(checked ? 0x99FF6A00 : 0x663F8CFF);
            canvas.drawRect(rect, paint);
            if (checked) {
                paint.setColor(0xFFFF6A00);
                // Handles sit outside the range on each side, so they leave its ends visible;
                // computeSize's handle-wide padding gives them room at the strip ends.
                canvas.drawRect(rect.left - handle, rect.top, rect.left, rect.bottom, paint);
                canvas.drawRect(rect.right, rect.top, rect.right + handle, rect.bottom, paint);
            }
            String text = info.getStr();
            if (!TextUtils.isEmpty(text)) {
                // The clip cuts text longer than the bar at its edges; save and restore lift the
                // clip before the next item.
                canvas.save();
                canvas.clipRect(rect);
                // The baseline at centre plus a third of the text size roughly centres the text
                // vertically.
                canvas.drawText(text, rect.left + 4 * density, rect.centerY() + textPaint.getTextSize() / 3, textPaint);
                canvas.restore();
            }
        }
        if (playMode || coverMode) {
            paint.setColor(Color.WHITE);
            float x = timeToX(progress);
            // A line two density-pixels wide, centred on the play position.
            canvas.drawRect(x - density, 0, x + density, height, paint);
        }
    }

    private void drawFrames(Canvas canvas, int width, int height) {
        // Read once so that an array swapped in by startLoad during the draw is not mixed with the
        // old one.
        Bitmap[] loaded = frames;
        paint.setStyle(Paint.Style.FILL);
        if (loaded != null && loaded.length > 0) {
            // Slots are spread evenly over the strip, whatever the bitmaps' own size.
            float frameWidth = width / (float) loaded.length;
            for (int i = 0; i < loaded.length; i++) {
                rect.set(padding + i * frameWidth, 0, padding + (i + 1) * frameWidth, height);
                // Unloaded, failed or recycled slots draw grey.
                if (loaded[i] != null && !loaded[i].isRecycled()) {
                    canvas.drawBitmap(loaded[i], null, rect, null);
                } else {
                    paint.setColor(0xFF333333);
                    canvas.drawRect(rect, paint);
                }
            }
            return;
        }
        // No frames yet: one block a scene, sized by its duration.
        float total = 0;
        for (Scene scene : sceneList) {
            // Negative scene durations count as 0; only their shares matter, not their unit.
            total += Math.max(0f, scene.getDuration());
        }
        float left = padding;
        // No scenes, or none with a length: one grey block over the whole strip.
        if (total <= 0) {
            paint.setColor(0xFF333333);
            canvas.drawRect(padding, 0, padding + width, height, paint);
            return;
        }
        for (int i = 0; i < sceneList.size(); i++) {
            // Example: scenes of 2, 3 and 5 units over 1,000 px give blocks of 200, 300 and 500
            // px.
            float w = width * Math.max(0f, sceneList.get(i).getDuration()) / total;
            paint.setColor(i % 2 == 0 ? 0xFF3A3A3A : 0xFF4A4A4A);
            canvas.drawRect(left, 0, left + w, height, paint);
            left += w;
        }
    }

    // ---- dragging the checked item's ends ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the down event means the rest of that gesture does not come here.
        if (!canTouch) {
            return false;
        }
        // Looked up on every event; null when nothing is checked.
        SubInfo info = items.get(checkedId);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                pressedThumb = 0;
                if (info != null && moveItem) {
                    // Example: at density 2 the handle is 24 px, so a touch within 36 px of an end
                    // counts.
                    float slop = getSelectedBmpWidth() * 1.5f;
                    float left = timeToX(info.getTimelinefrom());
                    float right = timeToX(info.getTimelineTo());
                    // The left end is tested first, so on a short item where both ends are in
                    // reach, the left one wins.
                    if (Math.abs(event.getX() - left) <= slop) {
                        pressedThumb = 1;
                    } else if (Math.abs(event.getX() - right) <= slop) {
                        pressedThumb = 2;
                    }
                    downX = event.getX();
                    downStart = info.getTimelinefrom();
                    downEnd = info.getTimelineTo();
                }
                // Called on every accepted down, even one that hits no handle.
                if (listener != null) {
                    listener.onDown();
                }
                if (pressedThumb == 0) {
                    // Returning false leaves the gesture to the parent, so the time line still
                    // scrolls.
                    touching = false;
                    return false;
                }
                // Keeps the scroll view from taking the drag once a handle is held.
                disallowParent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (info != null && pressedThumb != 0) {
                    int delta = dxToTime(event.getX() - downX);
                    int start = downStart, end = downEnd;
                    if (pressedThumb == 1) {
                        // Example: range 2,000–5,000 with the item before ending at 1,500:
                        // dragging 800 ms left gives 1,200, held at 1,500; dragging 3,500 ms right
                        // gives 5,500, held at 4,900.
                        start = clamp(downStart + delta, lowerBound(info), downEnd - MIN_ITEM);
                    } else {
                        // The end stays at least 100 ms after the start and no later than the next
                        // item's start or the strip's length.
                        end = clamp(downEnd + delta, downStart + MIN_ITEM, upperBound(info));
                    }
                    // The item changes in place on every move, and the listener hears each
                    // intermediate range.
                    info.setTimeLine(start, end);
                    if (listener != null) {
                        listener.onMove(info.getId(), start, end);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives the parent back its intercept, whether the gesture ended or was cancelled.
                disallowParent(false);
                pressedThumb = 0;
                touching = false;
                if (listener != null) {
                    listener.onTouchUp();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Without repeat, an item's start stops at the end of the item before it. */
    private int lowerBound(SubInfo moving) {
        int bound = 0;
        if (!enableRepeat) {
            for (SubInfo info : items.values()) {
                // Only items that end at or before the moving item's current start count;
                // overlapping items are ignored. With repeat on, the bound is 0.
                if (info != moving && info.getTimelineTo() <= moving.getTimelinefrom()) {
                    bound = Math.max(bound, info.getTimelineTo());
                }
            }
        }
        return bound;
    }

    /** Without repeat, an item's end stops at the start of the item after it. */
    private int upperBound(SubInfo moving) {
        // Starts at the strip's length, so with repeat on the end may reach the strip's end.
        int bound = duration;
        if (!enableRepeat) {
            for (SubInfo info : items.values()) {
                if (info != moving && info.getTimelinefrom() >= moving.getTimelineTo()) {
                    bound = Math.min(bound, info.getTimelinefrom());
                }
            }
        }
        return bound;
    }

    private static int clamp(int value, int min, int max) {
        // When the bounds cross, min wins.
        return Math.max(min, Math.min(max, value));
    }

    private void disallowParent(boolean disallow) {
        ViewParent parent = getParent();
        // Null when the view is not attached.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loader so it no longer posts redraws to a view that has left the window.
        cancelLoad();
        super.onDetachedFromWindow();
    }
}
