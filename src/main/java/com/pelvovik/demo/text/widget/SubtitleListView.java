/*
 * Draws subtitle nodes as rounded blocks on a vertical time axis and turns taps into edit or
 * remove requests. Drawing and hit testing in nodeAt share timeToY, so both follow the scale set
 * by setDuration. ObservableScrollView reads the duration back through getDuration. A touch goes
 * first through onTouchEvent, which claims it from the parent when it lands on a block. It then
 * goes to the GestureDetector, whose tap callback splits the block at its delete mark.
 */
package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.TextNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitles on a vertical timeline: each node is a block from its begin to its end time
 * (pixels per second as set), with its text and a delete mark on the right. A tap on a block edits
 * it, a tap on its mark removes it; the node under the play position is highlighted.
 */
public class SubtitleListView extends View {

    /**
     * onDisallowIntercept is sent true on a press over a block and false on release or cancel.
     */
    public interface ListListener {
        void onEdit(TextNode editNode);

        int timeToScrollY(float time);

        void onDisallowIntercept(boolean intercept);

        void onRemove(TextNode nodeNeedRemove);
    }

    /** Space above the first second, px. */
    public static final float TOP_PADDING = 60;
    /**
     * This is the view's own copy, filled by setWordInfoList, so later changes to the caller's
     * list show only after another call.
     */
    private final List<TextNode> nodes = new ArrayList<>();
    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private float duration;
    /**
     * At this default, a time of 1.5 s sits at 60 + 1.5 × 200 = 360 px.
     */
    private float pixelsPerSecond = 200;
    private float progress;
    private ListListener listener;

    public SubtitleListView(Context context) {
        this(context, null);
    }

    public SubtitleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        blockPaint.setColor(0xFF3A3A3A);
        activePaint.setColor(0xFFFF6A3D);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(14 * density);
        linePaint.setColor(0xFFFF6A3D);
        linePaint.setStrokeWidth(2 * density);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                TextNode node = nodeAt(e.getY());
                if (node == null || listener == null) {
                    return false;
                }
                // The delete zone is the rightmost markWidth pixels of the view. At density 2 the
                // text is 28 px, so a tap within 56 px of the right edge removes the node.
                if (e.getX() >= getWidth() - markWidth()) {
                    listener.onRemove(node);
                } else {
                    listener.onEdit(node);
                }
                return true;
            }
        });
    }

    public void setListener(ListListener listener) {
        this.listener = listener;
    }

    /**
     * @param duration        the video's length, s
     * @param pixelsPerSecond the timeline's scale
     */
    public void setDuration(float duration, float pixelsPerSecond) {
        this.duration = duration;
        this.pixelsPerSecond = pixelsPerSecond;
        invalidate();
    }

    public float getDuration() {
        return duration;
    }

    public void setWordInfoList(List<TextNode> list) {
        nodes.clear();
        if (list != null) {
            nodes.addAll(list);
        }
        invalidate();
    }

    /**
     * The play position, s.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float timeToY(float time) {
        return TOP_PADDING + time * pixelsPerSecond;
    }

    /**
     * The node whose block covers y, or null.
     */
    public TextNode nodeAt(float y) {
        // Scans in list order with both edges inclusive, so at a shared boundary the earlier node
        // in the list wins.
        for (TextNode node : nodes) {
            if (y >= timeToY(node.getBegin()) && y <= timeToY(node.getEnd())) {
                return node;
            }
        }
        return null;
    }

    private float markWidth() {
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the text size serves as side inset, corner radius and text margin.
        float pad = textPaint.getTextSize() / 2;
        for (TextNode node : nodes) {
            // The block is shrunk 1 px at top and bottom so back-to-back nodes show a gap.
            RectF block = new RectF(pad, timeToY(node.getBegin()) + 1, getWidth() - pad, timeToY(node.getEnd()) - 1);
            // The range is half-open, so at a shared boundary only the later node lights.
            boolean active = progress >= node.getBegin() && progress < node.getEnd();
            canvas.drawRoundRect(block, pad, pad, active ? activePaint : blockPaint);
            String text = node.getText() == null ? "" : node.getText();
            CharSequence shown = TextUtils.ellipsize(text, new android.text.TextPaint(textPaint),
                    Math.max(0, block.width() - markWidth() - pad * 2), TextUtils.TruncateAt.END);
            // Offsetting by the mean of ascent and descent centres the glyphs vertically on the
            // block.
            float baseline = block.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(shown.toString(), block.left + pad, baseline, textPaint);
            canvas.drawText("×", block.right - markWidth() + pad, baseline, textPaint);
        }
        float y = timeToY(progress);
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            int action = event.getActionMasked();
            // A press on empty space sends nothing, which leaves the parent free to scroll.
            if (action == MotionEvent.ACTION_DOWN && nodeAt(event.getY()) != null) {
                listener.onDisallowIntercept(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onDisallowIntercept(false);
            }
        }
        return detector.onTouchEvent(event);
    }
}
