/*
 * Draws the timeline's main track and turns touches on it into the owner's callbacks. The scene
 * list is kept here and changed by the owner's calls (set, add, delete, replace, split, sort).
 * Every layout question, such as where a scene starts or which scene or junction lies under x, is
 * answered by walking the shown list (the scenes plus any ending). That walk gives each item a
 * width in proportion to its duration over lineWidth. Drawing asks cached() for each visible
 * slot's frame; a miss queues a read on one background thread, which stores the bitmap and posts a
 * redraw, so frames fill in over several draws. A long press sets dragFrom, moves update dragTo,
 * and the lift reorders the list and tells the listener.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvovik.R;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionLiteObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import app.edit.callback.PositionListener;
import app.media.TimelineConstants;

/**
 * The main track of the timeline: the scenes side by side, each as frames of its media, one a
 * THUMB_WIDTH slot. The line starts half a screen from the left (so that time 0 lies under the
 * middle when the scroller is at 0) and fills the group's width less a screen. A tap chooses a
 * scene (or, on the mark between two scenes, their transition); a long press picks a scene up and
 * dropping it on another's place reorders them. Where the owner draws the cover on the canvas
 * (isCanvasCover), a cover tile stands just before the line; a tap on it edits the cover. The
 * listener is told each of these. Frames are read in the background and kept in a cache.
 */
public class ThumbNailLineGroup extends FrameLayout {

    /** What the timeline's owner answers and is told. */
    public interface OnThumbNailListener {
        ArrayList<Float> getTimeList();

        /**
         * When true, and the line is not plain and has scenes, a cover tile is drawn before the
         * line and taps on it go to onClickCover.
         */
        boolean isCanvasCover();

        void onMute(boolean isMute);

        /**
         * Its path, when set, gives the cover tile's picture; otherwise the tile shows the first
         * scene's first frame.
         */
        CaptionLiteObject getCover();

        MediaObject getEnding();

        void onLoad(int index, boolean all);

        /**
         * Called on every drag lift, after any onLongSort: isMoveLeft is to < from, and index is
         * the scene's final place.
         */
        void onLongUp(boolean isMoveLeft, int index);

        void onSaveMediaStep(String path, int index);

        /**
         * Called when a long press lands on a scene; returning true keeps the drag from starting.
         */
        boolean onLongBegin(int index);

        /**
         * Given i for the junction between scene i and scene i + 1.
         */
        void onTransition(int index);

        void onSaveDraft(int step);

        /**
         * Called on lift after the local list has already been reordered: from is where the scene
         * was, to is where it now is.
         */
        void onLongSort(int from, int to);

        void onSeekTo(int time);

        /**
         * Called for a tap on the ending tile, which follows the scenes once addEnding has set
         * one.
         */
        void onEnding();

        void onClickCover();

        boolean isShowMenu();

        /**
         * Called for a tap on a scene, after that scene has been made the chosen one.
         */
        void onScene(int index);

        void registerPositionListener(PositionListener listener);

        void unregisterPositionListener(PositionListener listener);

        int getIndexStartTime(int index);

        /**
         * Read by sortEnd to refill the line after a reorder.
         */
        List<Scene> getSceneList();

        ThumbHorizontalScrollView getScroll();
    }

    /**
     * The cache limit is in bytes, since sizeOf counts each bitmap's byte size: 16 MiB.
     */
    private static final int CACHE_BYTES = 16 * 1024 * 1024;

    private final List<Scene> scenes = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Keys with a read queued or running, so one key is never read twice at once. It has its own
     * lock because drawing adds keys and the loader thread removes them.
     */
    private final Set<String> loading = new HashSet<>();
    private final GestureDetector gestureDetector;
    /**
     * One thread, so reads run one after another in the order drawing asked for them; it is
     * replaced, not reused, after shutdownNow.
     */
    private ExecutorService loader = Executors.newSingleThreadExecutor();
    private OnThumbNailListener listener;
    private ImageView keyframeButton;
    private int keyAddRes;
    private Scene ending;
    private int screenWidth = TimelineConstants.SCREEN_WIDTH;
    /**
     * The chosen scene, or -1 for none; it gets the select frame and shows the key frame button.
     */
    private int index = -1;
    private boolean base;
    private boolean hideHandle;
    private boolean tips;
    /**
     * Scene indices of a long-press drag, both -1 when none is under way; the scene at dragTo is
     * also drawn framed.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public ThumbNailLineGroup(Context context) {
        this(context, null);
    }

    public ThumbNailLineGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setFilterBitmap(true);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(2 * density);
        selectPaint.setColor(0xFFFFC107);
        emptyPaint.setColor(0xFF333333);
        markPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        // onDown returns true so the detector keeps receiving the gesture and can report taps and
        // long presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLong(e.getX());
            }
        });
    }

    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
    }

    /** The plain form (trim screens): frames only, no selection or handles. */
    public void setBase(boolean base) {
        this.base = base;
        invalidate();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        invalidate();
    }

    public void setHideHandle(boolean hide) {
        hideHandle = hide;
        invalidate();
    }

    /** Shows the scenes' lengths over them. */
    public void setTips(boolean tips) {
        this.tips = tips;
        invalidate();
    }

    /** The button that adds or deletes a key frame: shown while a scene is chosen. */
    public void setBtnKeyframe(ImageView button) {
        keyframeButton = button;
        updateKeyframeButton();
    }

    /** The key frame button's images: add a key frame, delete one. */
    public void setKeyFrame(int addRes, int deleteRes) {
        keyAddRes = addRes;
        updateKeyframeButton();
    }

    /** A muted video's frames are drawn dimmed. */
    public void setMute(boolean mute) {
        // Alpha 128 of 255 draws every frame, the cover tile included, at half opacity.
        framePaint.setAlpha(mute ? 128 : 255);
        invalidate();
    }

    private void updateKeyframeButton() {
        if (keyframeButton != null) {
            // The button shows only on the full line with a chosen index inside the list, so
            // clearing or shrinking the list hides it.
            keyframeButton.setVisibility(!base && index >= 0 && index < scenes.size() ? VISIBLE : GONE);
            if (keyAddRes != 0) {
                keyframeButton.setImageResource(keyAddRes);
            }
        }
    }


    // ---- scenes

    public void setSceneList(List<Scene> list) {
        scenes.clear();
        if (list != null) {
            scenes.addAll(list);
        }
        // A chosen index past the new list's end would point at nothing, so the choice is cleared;
        // a smaller index is kept even if it now names another scene.
        if (index >= scenes.size()) {
            index = -1;
        }
        updateKeyframeButton();
        invalidate();
    }

    public void addSceneList(ArrayList<Scene> list, int at) {
        // The position is clamped into 0..size, so an out-of-range index appends or prepends
        // instead of throwing.
        at = Math.max(0, Math.min(scenes.size(), at));
        scenes.addAll(at, list);
        invalidate();
    }

    public void addScene(int at, Scene scene) {
        at = Math.max(0, Math.min(scenes.size(), at));
        scenes.add(at, scene);
        invalidate();
    }

    public void delete(int at) {
        if (at >= 0 && at < scenes.size()) {
            scenes.remove(at);
            // Only a choice now past the end is cleared; a chosen index after the removed scene is
            // not shifted down.
            if (index >= scenes.size()) {
                index = -1;
            }
            updateKeyframeButton();
            invalidate();
        }
    }

    public void replace(int at, Scene scene) {
        if (at >= 0 && at < scenes.size()) {
            scenes.set(at, scene);
            invalidate();
        }
    }

    /** The scene was split in two: the second part follows it. */
    public void split(Scene scene, Scene second, boolean animated) {
        // The list is searched by equality; a scene not in it leaves the line unchanged.
        int at = scenes.indexOf(scene);
        if (at < 0) {
            return;
        }
        scenes.add(at + 1, second);
        invalidate();
    }

    /** Back to the scene list before the last change (undo). */
    public void undoReduction(ArrayList<Scene> list) {
        setSceneList(list);
    }

    public void addEnding(Scene scene) {
        ending = scene;
        invalidate();
    }

    public void removeEnding() {
        ending = null;
        invalidate();
    }

    /** A reorder has been applied by the owner: the line shows its scene list again. */
    public void sortEnd() {
        // The drag is cleared first so the redraw shows no drag frame; the owner's list then
        // replaces the local one, which endDrag had already reordered.
        dragFrom = dragTo = -1;
        if (listener != null && listener.getSceneList() != null) {
            setSceneList(listener.getSceneList());
        } else {
            invalidate();
        }
    }

    public void setIndex(int index) {
        this.index = index;
        updateKeyframeButton();
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    /** Half a screen: the room before the line starts, px. */
    public int getTrimLeftLength() {
        return screenWidth / 2;
    }

    // ---- refresh

    public void refresh() {
        invalidate();
        startLoadPicture(0);
    }

    public void refreshView() {
        refresh();
    }

    /** The line's width changed: frames are placed and read again. */
    public void zoomChange() {
        refresh();
    }

    /** The scene's key frames changed. */
    public void freshKeyframe(int sceneIndex) {
        invalidate();
    }

    /** The draft's cover changed. */
    public void freshCoverBitmap() {
        invalidate();
    }

    public void startLoadPicture(List<Scene> list) {
        setSceneList(list);
        startLoadPicture(0);
    }

    /** Reads the frames of the part in view (mode tells why; all read the same). */
    public void startLoadPicture(int mode) {
        // Nothing is read here. The redraw asks for each visible slot's frame, and frames not yet
        // cached are queued at that point.
        postInvalidate();
    }

    /** The timeline was moved by a seek: the frames in view are read. */
    public void startLoadPictureSeek() {
        postInvalidate();
    }

    /** Drops the frames read and stops reading. */
    public void recycler() {
        // shutdownNow interrupts the running read and drops the queued ones, and a fresh executor
        // lets later draws queue reads again. Clearing loading lets those keys be queued anew, and
        // emptying the cache makes every frame be read again.
        loader.shutdownNow();
        loader = Executors.newSingleThreadExecutor();
        synchronized (loading) {
            loading.clear();
        }
        cache.evictAll();
    }

    // ---- geometry

    private int lineStart() {
        return screenWidth / 2;
    }

    /**
     * Half a screen of room sits before and after the line, so the line spans the group's width
     * less one screen; it is 0 while the group is narrower than that.
     */
    private int lineWidth() {
        return Math.max(0, getWidth() - screenWidth);
    }

    private List<Scene> shown() {
        // A copy, so the ending appended here never enters scenes; in this list, index
        // scenes.size() is the ending.
        List<Scene> list = new ArrayList<>(scenes);
        if (ending != null) {
            list.add(ending);
        }
        return list;
    }

    private float totalSeconds(List<Scene> list) {
        float total = 0;
        for (Scene scene : list) {
            // Negative durations count as zero so the total cannot go below zero.
            total += Math.max(0f, scene.getDuration());
        }
        return total;
    }

    /** Whether the line shows the cover tile (one slot, ending a fifth of a slot before the line). */
    private boolean hasCover() {
        return !base && listener != null && listener.isCanvasCover() && !scenes.isEmpty();
    }

    private float coverRight() {
        // The cover tile's right edge sits a fifth of a slot before the line; onTap and onDraw
        // both place the tile from it.
        return lineStart() - TimelineConstants.THUMB_WIDTH / 5f;
    }

    /** The scene under x, or -1. */
    private int sceneAt(float x) {
        List<Scene> list = shown();
        float total = totalSeconds(list);
        if (total <= 0 || lineWidth() <= 0) {
            return -1;
        }
        float left = lineStart();
        for (int i = 0; i < list.size(); i++) {
            // Each item takes its share of the line by duration. Example: durations 2 and 3 on a
            // 1000 px line starting at 540 give scene 0 the span 540 to 940 and scene 1 the span
            // 940 to 1540, so x = 950 returns 1.
            float right = left + list.get(i).getDuration() / total * lineWidth();
            if (x >= left && x < right) {
                return i;
            }
            left = right;
        }
        return -1;
    }

    /** The junction (transition of scene i to i + 1) near x, or -1. */
    private int junctionAt(float x) {
        // The total includes the ending so the boundaries match the widths onDraw uses, but only
        // junctions between scenes are tested, never the one before the ending.
        float total = totalSeconds(shown());
        if (total <= 0 || base) {
            return -1;
        }
        // A tap within a fifth of a slot on either side of a boundary counts as a tap on the
        // junction.
        float slop = TimelineConstants.THUMB_WIDTH / 5f;
        float left = lineStart();
        for (int i = 0; i < scenes.size() - 1; i++) {
            left += scenes.get(i).getDuration() / total * lineWidth();
            if (Math.abs(x - left) <= slop) {
                return i;
            }
        }
        return -1;
    }

    // ---- touches

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first and calls onTap or onLong. A long press sets
        // dragFrom, so the later moves of the same gesture take the branch below.
        gestureDetector.onTouchEvent(event);
        if (dragFrom >= 0) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    int at = sceneAt(event.getX());
                    // The ending's place (index scenes.size()) is never a target, so a scene
                    // cannot be dropped after it.
                    if (at >= 0 && at < scenes.size()) {
                        dragTo = at;
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    endDrag();
                    return true;
                default:
                    return true;
            }
        }
        // Every event is consumed so the detector always gets whole gestures.
        return true;
    }

    private void onTap(float x) {
        if (base || listener == null) {
            return;
        }
        // The cover is tested first, then junctions, then scenes, so a tap near a boundary picks
        // the transition rather than the scene under it.
        if (hasCover() && x < coverRight() && x >= coverRight() - TimelineConstants.THUMB_WIDTH) {
            listener.onClickCover();
            return;
        }
        int junction = junctionAt(x);
        if (junction >= 0) {
            listener.onTransition(junction);
            return;
        }
        int at = sceneAt(x);
        // sceneAt counts the ending after the scenes, so an index of scenes.size() means the
        // ending tile.
        if (at >= scenes.size()) {
            listener.onEnding();
        } else if (at >= 0) {
            setIndex(at);
            listener.onScene(at);
        }
    }

    private void onLong(float x) {
        if (base || listener == null) {
            return;
        }
        int at = sceneAt(x);
        if (at < 0 || at >= scenes.size()) {
            return;
        }
        if (listener.onLongBegin(at)) {
            return;
        }
        // Both ends start on the pressed scene, so a lift with no move makes from equal to and
        // reorders nothing.
        dragFrom = dragTo = at;
        // The parent is asked not to intercept, so the drag's horizontal moves are not taken as a
        // scroll.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    private void endDrag() {
        int from = dragFrom, to = dragTo;
        dragFrom = dragTo = -1;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        if (listener != null) {
            if (from >= 0 && to >= 0 && from != to) {
                // The local list is reordered before the listener hears of it, so any redraw
                // before sortEnd already shows the new order.
                Scene moved = scenes.remove(from);
                scenes.add(to, moved);
                listener.onLongSort(from, to);
            }
            listener.onLongUp(to < from, to >= 0 ? to : from);
        }
        invalidate();
    }

    // ---- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Scene> list = shown();
        float total = totalSeconds(list);
        int width = lineWidth();
        if (total <= 0 || width <= 0) {
            return;
        }
        int slot = TimelineConstants.THUMB_WIDTH;
        float top = 0, bottom = getHeight();
        // The parent's scroll and width give the visible window, widened by one slot on each side.
        // Slots outside it are skipped, and their frames are never requested. Without a parent the
        // window is unbounded.
        View scroller = (View) getParent();
        float viewLeft = scroller != null ? scroller.getScrollX() - slot : Float.NEGATIVE_INFINITY;
        float viewRight = scroller != null ? scroller.getScrollX() + scroller.getWidth() + slot : Float.POSITIVE_INFINITY;
        if (hasCover()) {
            CaptionLiteObject cover = listener.getCover();
            // The cover's own picture is preferred; without a path, the tile shows scene 0's first
            // frame.
            Bitmap picture = cover != null && cover.getPath() != null ? pictureOf(cover.getPath()) : frameOf(scenes.get(0), 0);
            dst.set(coverRight() - slot, top, coverRight(), bottom);
            if (picture != null) {
                src.set(0, 0, picture.getWidth(), picture.getHeight());
                canvas.drawBitmap(picture, src, dst, framePaint);
            } else {
                canvas.drawRect(dst, emptyPaint);
            }
            canvas.drawText(getContext().getString(R.string.edit_menu_cover), dst.left + 4, bottom - 4, textPaint);
        }
        float left = lineStart();
        for (int i = 0; i < list.size(); i++) {
            Scene scene = list.get(i);
            float sceneWidth = scene.getDuration() / total * width;
            float right = left + sceneWidth;
            int save = canvas.save();
            // Clipping keeps a scene's last slot, which may run past its right edge, from covering
            // the next scene.
            canvas.clipRect(left, top, right, bottom);
            for (float x = left; x < right; x += slot) {
                if (x + slot < viewLeft || x > viewRight) {
                    continue;
                }
                // The slot's left edge, mapped back to seconds into the scene, picks the slot's
                // frame.
                float sceneTime = (x - left) / sceneWidth * scene.getDuration();
                Bitmap frame = frameOf(scene, sceneTime);
                dst.set(x, top, x + slot, bottom);
                if (frame != null) {
                    src.set(0, 0, frame.getWidth(), frame.getHeight());
                    canvas.drawBitmap(frame, src, dst, framePaint);
                } else {
                    canvas.drawRect(dst, emptyPaint);
                }
            }
            canvas.restoreToCount(save);
            if (tips) {
                canvas.drawText(String.format(java.util.Locale.US, "%.1fs", scene.getDuration()),
                        left + 4, bottom - 4, textPaint);
            }
            // Marks sit only on boundaries between scenes, which are the same places where
            // junctionAt answers taps.
            if (!base && i < scenes.size() - 1) {
                float half = slot / 10f;
                // A square one fifth of a slot wide, centred vertically on the boundary.
                canvas.drawRect(right - half, (bottom - half * 2) / 2, right + half, (bottom + half * 2) / 2, markPaint);
            }
            if (!base && !hideHandle && (i == index || i == dragTo)) {
                canvas.drawRect(left, top, right, bottom, selectPaint);
            }
            left = right;
        }
    }

    /** The frame of the scene at sceneTime (s), or null while it is being read. */
    private Bitmap frameOf(Scene scene, float sceneTime) {
        List<MediaObject> media = scene.getAllMedia();
        if (media == null || media.isEmpty() || media.get(0).getMediaPath() == null) {
            return null;
        }
        final MediaObject mo = media.get(0);
        final boolean image = mo.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        // The media time is trimStart plus sceneTime scaled by speed (at least 0.01), in ms,
        // rounded down to 500 ms steps so nearby slots share a cache key. Example: trimStart 2,
        // sceneTime 1.3 and speed 1 give 3300 ms, which is stored as 3000.
        final long timeMs = image ? 0 : (long) ((mo.getTrimStart() + sceneTime * Math.max(0.01f, mo.getSpeed())) * 1000)
                / 500 * 500;
        final int size = TimelineConstants.THUMB_WIDTH;
        // The key is path plus time, so scenes using the same media at the same time share one
        // bitmap.
        return cached(mo.getMediaPath() + "@" + timeMs,
                () -> image ? decodeImage(mo.getMediaPath(), size) : decodeVideo(mo.getMediaPath(), timeMs, size));
    }

    /** The cover's picture, or null while it is being read. */
    private Bitmap pictureOf(String path) {
        return cached(path, () -> decodeImage(path, TimelineConstants.THUMB_WIDTH));
    }

    /** The picture kept under key, or null while read reads it in the background. */
    private Bitmap cached(String key, Supplier<Bitmap> read) {
        Bitmap cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        synchronized (loading) {
            // add returns false for a key already queued or being read, and such a key returns
            // null without starting a second job.
            if (!loading.add(key)) {
                return null;
            }
        }
        loader.execute(() -> {
            Bitmap bitmap = read.get();
            // A failed read stores nothing and still clears its key, so the next draw queues it
            // again.
            if (bitmap != null) {
                cache.put(key, bitmap);
                // The redraw is posted from the loader thread; the next draw then finds the new
                // bitmap in the cache.
                postInvalidate();
            }
            synchronized (loading) {
                loading.remove(key);
            }
        });
        return null;
    }

    private static Bitmap decodeImage(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles while both sides at the next step stay at least size, so
        // sampling never cuts the shorter side below size. Example with size 100: a 4000x3000
        // photo stops at 16, which decodes to 250x187.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeVideo(String path, long timeMs, int size) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime takes microseconds, hence the factor 1000; OPTION_CLOSEST_SYNC
            // returns the sync frame nearest to that time.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            int w = frame.getWidth(), h = frame.getHeight();
            // The frame is scaled so its shorter side equals size; frames already at or under size
            // are returned as they are.
            float scale = size / (float) Math.max(1, Math.min(w, h));
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
                // createScaledBitmap can hand back the same bitmap, and that one must not be
                // recycled.
                if (scaled != frame) {
                    frame.recycle();
                }
                return scaled;
            }
            return frame;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // release sits in finally so the retriever is freed on every path; it declares
                // IOException on some API levels, so that and runtime errors are both ignored.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The executor is replaced so reads can resume after the view is attached again; unlike
        // recycler, this keeps the cache.
        loader.shutdownNow();
        loader = Executors.newSingleThreadExecutor();
        synchronized (loading) {
            loading.clear();
        }
    }
}
