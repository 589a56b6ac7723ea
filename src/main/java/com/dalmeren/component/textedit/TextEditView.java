/*
 * Shows subtitles on a vertically scrolling timeline, drawn in a 600-unit-wide coordinate space
 * scaled to the view width, with an add/edit handle near the top. setTotalDuration builds the
 * TimeScale that binding, drawing and touch handling read, and onTouchEvent ignores events until
 * it has been called. A vertical drag scrolls the timeline and reports a 0..1 progress fraction. A
 * drag that starts after a long press on a subtitle moves that subtitle instead and reports its
 * new time. A lift with no long press and no drag becomes a click through the listener's debounce.
 */
package com.dalmeren.component.textedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

import subtitle.render.SubtitleView;
import subtitle.render.TimeRuler;
import subtitle.render.TimeScale;

public class TextEditView extends View {
    private SubtitleView selectedItem;
    private int selectedIndex;
    private RectF handleRect;
    private int selectedEdge;
    private TextEditListener listener;
    private Context context;
    private TimeScale timeScale;
    /**
     * Kept in the range [-baseWidth, 0]; its absolute value divided by baseWidth is the playback
     * fraction.
     */
    private float scrollOffset = 0;
    private int measuredHeight = 0;
    private TimeRuler renderer;
    /**
     * Vertical shift, in the 600-wide logical units, applied both when drawing and when hit
     * testing.
     */
    private int topOffset = 100;
    private Vibrator vibrator;
    private float touchSlop;
    private final static int TOUCH_STATE_REST = 1;
    private final static int TOUCH_STATE_MOVING = 2;
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);
    private int touchState = TOUCH_STATE_REST;
    private float lastTouchY = 0;
    private boolean longPressFired = false;
    private Handler handler = new Handler();
    /**
     * Runs after the system long-press timeout unless a move past slop or a lift removes it first;
     * once it has fired, later moves drag the selected subtitle instead of scrolling.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressFired = true;
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(100);
            }
        }
    };

    private Paint linePaint;
    private Bitmap handleBitmap;
    private int handleInset;
    private int handleWidth;

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts a drag offset to a time through the selected item and clamps it to [0, getZoom()];
     * for example, a result of -0.3 becomes 0.
     */
    private float clampOffset(float offset) {
        float desiredTime = selectedItem.timeAt(offset);
        // str lower than 0
        if (desiredTime < 0) {
            desiredTime = 0;
        }
        // str greater than music duration

        if (desiredTime >= timeScale.getZoom()) {
            desiredTime = timeScale.getZoom();
        }

        if (selectedIndex <= 0) {
            if (desiredTime < 0) {
                desiredTime = 0;
            }
        }

        if (selectedIndex == items.size() - 1) {
            if (desiredTime >= timeScale.getZoom()) {
                desiredTime = timeScale.getZoom();
            }
        }

        return desiredTime;
    }

    private void init(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        items = new ArrayList<>();

        // for draw
        handleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_add_edit);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);

        handleInset = 40;
        handleWidth = 30;
    }

    /**
     * The offset is a vertical delta in logical units. In scroll mode a positive delta moves
     * toward the start and stops at 0, and a negative one stops at -baseWidth. With baseWidth 1000
     * and scrollOffset -250, onProgress receives 0.25.
     */
    private void moveOffset(float offset, boolean stop) {
        if (longPressFired && selectedItem != null) {
            float desiredTime = clampOffset(offset);

            selectedItem.layout(desiredTime);

            if (null != listener) {
                listener.onItemDrag(stop, desiredTime, selectedIndex, selectedItem.getSubtitle());
            }

        } else {
            if (offset > 0) {
                if (scrollOffset + offset < 0) {
                    scrollOffset += offset;
                } else {
                    scrollOffset = 0;
                }
            } else {
                scrollOffset += offset;
                if (scrollOffset <= -timeScale.getBaseWidth()) {
                    scrollOffset = -timeScale.getBaseWidth();
                }
            }

            if (scrollOffset > 0) {
                scrollOffset = 0;
            }

            if (null != listener) {
                listener.onProgress(Math.abs(scrollOffset) * 1.0f / timeScale.getBaseWidth());
            }
        }
        invalidate();
    }

    /**
     * Scales the scroll fraction by getZoom(); with the fraction at 0.25 and a zoom of 120, the
     * result is 30.
     */
    private float getCurrentTime() {
        return Math.abs(scrollOffset) * 1.0f / timeScale.getBaseWidth() * timeScale.getZoom();
    }

    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void drawGuideLine(Canvas canvas) {
        // The line runs between midpoints of neighbouring items, so it needs at least a first pair
        // and a last pair.
        if (items.size() < 3) {
            return;
        }

        Paint lineGuidePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        lineGuidePaint.setStyle(Paint.Style.FILL);
        lineGuidePaint.setStrokeWidth(3.0f);
        lineGuidePaint.setColor(Color.parseColor("#666666"));

        SubtitleView centerItem = items.get(0);

        canvas.save();
        canvas.translate(0, scrollOffset);

        // Starts halfway between the first two item centres and ends halfway between the last two,
        // alongside the first item's right edge plus 15.
        float aColor = (items.get(0).getRect().centerY() + items.get(1).getRect().centerY())/2;
        float bColor = (items.get(items.size()-1).getRect().centerY() + items.get(items.size()-2).getRect().centerY())/2;

        canvas.drawLine(centerItem.getRect().right + 15, aColor,
                centerItem.getRect().right + 15, bColor, lineGuidePaint);
        canvas.restore();
    }

    private List<SubtitleView> items;

    public void setTotalDuration(float total) {
        timeScale = new TimeScale(total);
        renderer = new TimeRuler();
        renderer.updateLines(timeScale);
    }

    /**
     * Rebuilds every SubtitleView from the list and binds each to the current TimeScale, so
     * setTotalDuration is expected to come first.
     */
    public void setSubtitles(List<Subtitle> subtitles) {
        items.clear();

        for (Subtitle subtitle : subtitles) {
            SubtitleView item = new SubtitleView(context, subtitle);

            item.bind(timeScale);
            items.add(item);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        canvas.save();
        // All later drawing uses a logical width of 600; on a 1200-pixel-wide view every unit is
        // two pixels.
        float scale = canvas.getWidth() / 600f;
        canvas.scale(scale, scale);
        canvas.translate(0, topOffset);
        canvas.drawColor(Color.parseColor("#222222"));
        canvas.drawLine(handleInset, 0, 600 - handleInset - handleWidth, 0, linePaint);
        // Stored for the tap test in onTouchEvent; with an inset of 40 and a width of 30 it spans
        // x 530 to 560 and y -15 to 15.
        handleRect = new RectF(600 - handleInset - handleWidth, -handleWidth / 2f, 600 - handleInset, handleWidth / 2f);
        canvas.drawBitmap(handleBitmap, null, handleRect, linePaint);


        if (renderer != null) {
            renderer.draw(canvas, scrollOffset);
        }

        drawGuideLine(canvas);
        // Each item after the first also draws a merge icon relative to the one before it.
        for (int i = 0; i < items.size(); i++) {
            SubtitleView item = items.get(i);
            item.draw(canvas, scrollOffset);
            if (i > 0) {
                item.drawMergeIcon(canvas, items.get(i - 1), scrollOffset);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (timeScale == null) {
            return false;
        }

        float touchX = event.getX();
        float touchY = event.getY();

        // Touch coordinates are divided by the same scale as onDraw, so hit tests work in the
        // 600-wide space.
        float scale = getWidth() / 600f;
        touchX = touchX / scale;
        touchY = touchY / scale;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // 获取当前选中的item
                for (int i = items.size() - 1; i >= 0; i--) {
                    SubtitleView item = items.get(i);

                    int hitEdge = item.hitTest(touchX, touchY, scrollOffset + topOffset);

                    // A positive edge code both selects the item and becomes the edit mode passed
                    // to dispatchClick.
                    if (hitEdge > 0) {
                        selectedEdge = hitEdge;
                        selectedItem = item;
                        selectedIndex = i;
                        break;
                    }
                }
                lastTouchY = touchY;

                longPressFired = false;
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                // Returning true keeps the move and lift events of this gesture coming to the
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float offsetY = touchY -lastTouchY;

                if (touchState == TOUCH_STATE_REST) {
                    // Crossing slop cancels the pending long press and resets lastTouchY, so the
                    // slop distance is not applied as a jump.
                    if (Math.abs(offsetY) >= touchSlop) {
                        handler.removeCallbacksAndMessages(null);
                        touchState = TOUCH_STATE_MOVING;
                        lastTouchY = touchY;
                    }
                }else if (touchState == TOUCH_STATE_MOVING) {
                    // This uses the drag branch only if the long press fired before the slop was
                    // crossed; otherwise it scrolls.
                    moveOffset(offsetY , false);
                    lastTouchY = touchY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacksAndMessages(null);

                // The final delta is sent with stop set to true, so a subtitle drag ends with
                // onItemDrag(stopped = true).
                if (touchState == TOUCH_STATE_MOVING){
                    float offset = touchY - lastTouchY;
                    moveOffset(offset , true);
                }
                lastTouchY = 0;

                // A tap means a lift with no long press and no movement past slop.
                if (!longPressFired && event.getAction() == MotionEvent.ACTION_UP) {
                    if (touchState == TOUCH_STATE_REST) {
                        if (null != listener){
                            if (selectedItem !=null){
                                listener.dispatchClick(selectedEdge , selectedIndex , selectedItem.getSubtitle());
                            }else{
                                // tapping the add/edit handle creates a subtitle at the current time
                                if (handleRect.contains(touchX , touchY - topOffset)) {
                                    listener.dispatchClick(3, -1 , Subtitle.create(
                                            (long)(getCurrentTime() * 1000)
                                    ));
                                }
                            }
                        }
                    }
                }

                touchState = TOUCH_STATE_REST;
                // ACTION_DOWN sets the selection only on a hit, so clearing it here keeps a stale
                // item from receiving a later tap or drag.
                selectedItem = null;
                selectedIndex = -1;
                longPressFired = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setListener(TextEditListener listener) {
        this.listener = listener;
    }

    /**
     * Reverses the onProgress mapping, taking progress in getZoom() units; with baseWidth 1000 and
     * zoom 120, progress 30 gives scrollOffset -250. postInvalidate also lets it be called off the
     * UI thread.
     */
    public void setMusicProgress(float progress) {
        if (timeScale != null) {
            scrollOffset = -(timeScale.getBaseWidth() * progress / timeScale.getZoom());
        }

        postInvalidate();
    }

    /**
     * Does the same as setSubtitles, except that a null list just clears the items.
     */
    public void setTextWords(List<Subtitle> subtitles) {

        items.clear();

        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                SubtitleView item = new SubtitleView(context, subtitle);

                item.bind(timeScale);
                items.add(item);
            }
        }

        invalidate();
    }

}
