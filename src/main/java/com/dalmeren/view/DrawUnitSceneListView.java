/*
 * Draws the scenes as blocks on a time line (10,000 µs per pixel) shifted half a screen right.
 * After them comes a square add box, and the selected scene also gets a border and a right handle
 * bitmap. onDraw rebuilds the hit rectangles in the shifted coordinates on each draw, and
 * handleTouch converts touches into those same coordinates before testing them. A drag on the
 * handle rewrites the selected scene's end and shifts every later scene, reporting through
 * DrawUnitSceneListener. Other touches become taps that either select a scene or report the add
 * box.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dalmeren.material.DrawUnitScene;
import com.dalmeren.ui.R;

import java.util.ArrayList;

import app.util.ScreenUtils;

/**
 * The scene track of the animation editor: the scenes one after another on the time line (same
 * scale as DrawUnitListView, 1 px = 10 ms, shifted half a screen right), an add box after the last
 * one. A tap selects a scene or adds one; the selected scene's right handle drags its end, and the
 * scenes after it move with it, so the scenes stay back to back.
 */
public class DrawUnitSceneListView extends View {
    /** Shortest scene a drag can leave, in microseconds. */
    private static final long MIN_DURATION_US = 100 * 1000L;

    /**
     * The caller's list; dragEnd changes its scenes' times in place.
     */
    private ArrayList<DrawUnitScene> scenes;
    /**
     * The selection is held as an id and looked up in scenes each time; an id that isn't found
     * means no selection.
     */
    private String selectedId;
    private DrawUnitSceneListener listener;

    private Paint bgPaint;
    private Paint titlePaint;
    private Paint selectedBorderPaint;
    private Paint addPaint;
    private Bitmap rightHandleBitmap;
    /**
     * Hit areas from the last onDraw, in the half-screen-shifted coordinates. They are empty or
     * null before the first draw and whenever scenes is null.
     */
    private final ArrayList<RectF> sceneRects = new ArrayList<>();
    private RectF rightHandleRect;
    private RectF addRect;

    private boolean dragging;
    private float touchDownX;
    /**
     * The selected scene's end at touch down. Each move applies the whole offset since the down to
     * this value, so the steps don't add up.
     */
    private long originalEndUs;
    /**
     * True from a down off the handle until either a move after 300 ms or the up.
     */
    private boolean tapPending;
    private long touchDownTime;

    public DrawUnitSceneListView(Context context) {
        super(context);
        initPaints();
    }

    public DrawUnitSceneListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DrawUnitSceneListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.parseColor("#999999"));
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(30);
        selectedBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedBorderPaint.setColor(Color.parseColor("#FD4274"));
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setStrokeWidth(8);
        addPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        addPaint.setColor(Color.parseColor("#FD4274"));
        addPaint.setTextSize(40);
        addPaint.setTextAlign(Paint.Align.CENTER);
        rightHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_right_ico);
    }

    public void setScenesWithListener(ArrayList<DrawUnitScene> scenes, String selectedId, DrawUnitSceneListener listener) {
        this.scenes = scenes;
        this.selectedId = selectedId;
        this.listener = listener;
        postInvalidate();
    }

    public void setSelectedDrawUnitSceneId(String id) {
        this.selectedId = id;
        postInvalidate();
    }

    public DrawUnitScene getSelectedDrawUnitScene() {
        int index = getSelectedIndex();
        return index < 0 ? null : scenes.get(index);
    }

    public void clearSelection() {
        selectedId = null;
        postInvalidate();
    }

    /**
     * Only resizes when layout params are set, and doesn't redraw. E.g. 5 s is 500 px, so the
     * width is the screen width + 800.
     */
    public void setDuration(long duration) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Room for the add box after the last scene.
            params.width = ScreenUtils.getScreenWidth(getContext()) + timeToPixels(duration) + 300;
            setLayoutParams(params);
        }
    }

    /** Whether the view-local point is on the selected scene's handle or on the add box. */
    public boolean isTouchOnControl(float x, float y) {
        // The same shift as onDraw's translate, so the point lines up with addRect and
        // rightHandleRect. Before a draw both are null and nothing matches.
        x -= ScreenUtils.getScreenWidth(getContext()) / 2;
        return contains(rightHandleRect, x, y) || contains(addRect, x, y);
    }

    public boolean handleTouch(MotionEvent event) {
        if (scenes == null) {
            return false;
        }
        // Screen coordinates minus the view's own screen position give view-local coordinates,
        // whichever view received the event. The half-screen shift then lines them up with the hit
        // rectangles.
        int[] location = new int[2];
        getLocationOnScreen(location);
        float x = event.getRawX() - location[0] - ScreenUtils.getScreenWidth(getContext()) / 2;
        float y = event.getRawY() - location[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DrawUnitScene selected = getSelectedDrawUnitScene();
                // Only a down on the handle of an existing selection starts a drag; any other down
                // is a possible tap.
                dragging = selected != null && contains(rightHandleRect, x, y);
                touchDownX = x;
                touchDownTime = System.currentTimeMillis();
                tapPending = !dragging;
                if (dragging) {
                    originalEndUs = selected.getEndTimeUs();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // As on the unit track, movement after 300 ms turns a tap into nothing.
                if (tapPending && System.currentTimeMillis() > touchDownTime + 300) {
                    tapPending = false;
                }
                // E.g. a 25 px move adds 250,000 µs to the end held at touch down.
                if (dragging) {
                    dragEnd(pixelsToTime((int) (x - touchDownX)));
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is tested at the up's position. dragging and tapPending are cleared here,
                // and a down sets both afresh.
                if (tapPending) {
                    tapAt(x, y);
                }
                tapPending = false;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the selected scene's end to its end at the touch down plus delta, at least
     * MIN_DURATION_US after its begin, and every later scene by the same step.
     */
    private void dragEnd(long deltaUs) {
        int index = getSelectedIndex();
        if (index < 0) {
            return;
        }
        DrawUnitScene scene = scenes.get(index);
        // The floor of begin + 100 ms keeps the scene from collapsing. E.g. with scenes 0–2 s and
        // 2–5 s, a +500 ms drag gives end 2.5 s and offset 500,000. The next scene becomes 2.5–5.5
        // s, and the total is 5.5 s.
        long newEnd = Math.max(originalEndUs + deltaUs, scene.getBeginTimeUs() + MIN_DURATION_US);
        long offset = newEnd - scene.getEndTimeUs();
        // The offset is zero when the end is pinned at the floor or the finger is back where the
        // last move was; then nothing is written or reported.
        if (offset == 0) {
            return;
        }
        scene.setEndTimeUs(newEnd);
        // Later scenes keep their length and stay back to back. Each one is reported with the
        // offset, and then the whole list and the new total (the last scene's end) are reported.
        for (int i = index + 1; i < scenes.size(); i++) {
            DrawUnitScene next = scenes.get(i);
            next.setBeginTimeUs(next.getBeginTimeUs() + offset);
            next.setEndTimeUs(next.getEndTimeUs() + offset);
            if (listener != null) {
                listener.onSceneBeginOffsetChanged(offset, next);
            }
        }
        if (listener != null) {
            listener.onScenesUpdated(scenes.toArray(new DrawUnitScene[0]));
            listener.onTotalDurationChanged(scenes.get(scenes.size() - 1).getEndTimeUs());
        }
        postInvalidate();
    }

    private void tapAt(float x, float y) {
        // The add box is tested first. A tap on empty space changes nothing and keeps the
        // selection.
        if (contains(addRect, x, y)) {
            if (listener != null) {
                listener.onAddClicked();
            }
            postInvalidate();
            return;
        }
        // Bounded by both sizes, because sceneRects comes from the last draw and may not match a
        // list replaced since then.
        for (int i = 0; i < sceneRects.size() && i < scenes.size(); i++) {
            if (contains(sceneRects.get(i), x, y)) {
                DrawUnitScene scene = scenes.get(i);
                selectedId = scene.getId();
                if (listener != null) {
                    listener.onSceneSelected(scene);
                }
                postInvalidate();
                return;
            }
        }
    }

    private int getSelectedIndex() {
        // Returns -1 when there is no list, no id, or no scene with that id. Linear search; the
        // first match wins.
        if (scenes == null || TextUtils.isEmpty(selectedId)) {
            return -1;
        }
        for (int i = 0; i < scenes.size(); i++) {
            if (TextUtils.equals(selectedId, scenes.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(RectF rect, float x, float y) {
        return rect != null && rect.contains(x, y);
    }

    /** Microseconds: 1 px = 10,000 µs. */
    private long pixelsToTime(int pixels) {
        // The long multiply keeps large pixel counts from overflowing int.
        return pixels * 10000L;
    }

    private int timeToPixels(long timeUs) {
        return (int) (timeUs / 10000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        sceneRects.clear();
        rightHandleRect = null;
        addRect = null;
        if (scenes == null) {
            return;
        }
        int height = getHeight();
        canvas.save();
        canvas.translate(ScreenUtils.getScreenWidth(getContext()) / 2, 0);
        Paint.FontMetricsInt metrics = titlePaint.getFontMetricsInt();
        // A baseline that centres the text's top-to-bottom box on the row's middle.
        float textY = height / 2f - (metrics.bottom + metrics.top) / 2f;
        RectF selectedRect = null;
        float lastRight = 0;
        // The handle's width is scaled to the row height and doubled. E.g. a 20×40 bitmap in a 60
        // px row gives 20 * 2 * 60 / 40 = 60 px.
        float handleWidth = rightHandleBitmap.getWidth() * 2.0f * height / rightHandleBitmap.getHeight();
        for (DrawUnitScene scene : scenes) {
            RectF rect = new RectF(timeToPixels(scene.getBeginTimeUs()), 0, timeToPixels(scene.getEndTimeUs()), height);
            sceneRects.add(rect);
            // Drawn 2 px inside each side so back-to-back scenes show a gap; the hit rect stays
            // full size.
            canvas.drawRoundRect(new RectF(rect.left + 2, rect.top, rect.right - 2, rect.bottom), 10, 10, bgPaint);
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawText(scene.getName() == null ? "" : scene.getName(), rect.left + 10, textY, titlePaint);
            canvas.restore();
            if (TextUtils.equals(selectedId, scene.getId())) {
                selectedRect = rect;
            }
            lastRight = Math.max(lastRight, rect.right);
        }
        // After the room of the last scene's handle, so that the two never overlap.
        addRect = new RectF(lastRight + handleWidth + 20, 0, lastRight + handleWidth + 20 + height, height);
        canvas.drawRect(addRect, selectedBorderPaint);
        Paint.FontMetricsInt addMetrics = addPaint.getFontMetricsInt();
        canvas.drawText("+", addRect.centerX(), addRect.centerY() - (addMetrics.bottom + addMetrics.top) / 2f, addPaint);
        if (selectedRect != null) {
            canvas.drawRect(selectedRect.left, 4, selectedRect.right, height - 4, selectedBorderPaint);
            // The handle sits just past the selected scene's end, so dragging it right lengthens
            // that scene.
            rightHandleRect = new RectF(selectedRect.right, 0, selectedRect.right + handleWidth, height);
            canvas.drawBitmap(rightHandleBitmap, new Rect(0, 0, rightHandleBitmap.getWidth(), rightHandleBitmap.getHeight()), rightHandleRect, null);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once scenes is set, every touch is consumed by handleTouch.
        return handleTouch(event);
    }

    /**
     * dragEnd calls onSceneBeginOffsetChanged for each shifted scene, then onScenesUpdated and
     * onTotalDurationChanged. tapAt calls either onAddClicked or onSceneSelected.
     */
    public interface DrawUnitSceneListener {
        void onScenesUpdated(DrawUnitScene... scenes);

        void onTotalDurationChanged(long totalDurationUs);

        void onSceneSelected(DrawUnitScene scene);

        void onSceneBeginOffsetChanged(long offset, DrawUnitScene scene);

        void onAddClicked();
    }
}
