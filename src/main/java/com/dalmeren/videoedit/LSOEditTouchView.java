package com.dalmeren.videoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOSize;

/**
 * [选中图层的编辑框] Lies over the player's view and frames the selected layer: its size in the view,
 * centred. The frame shows only while the current time lies within the layer's time on the
 * composition; no layer, or a time outside it, draws nothing.
 */
public class LSOEditTouchView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LSOLayer selectedLayer;
    private long currentTimeUs;

    public LSOEditTouchView(Context context) {
        this(context, null);
    }

    public LSOEditTouchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSOEditTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.parseColor("#FFC107"));
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setSelectedLayer(LSOLayer layer, long currentTimeUs) {
        this.selectedLayer = layer;
        this.currentTimeUs = currentTimeUs;
        postInvalidate();
    }

    public LSOLayer getSelectedLayer() {
        return selectedLayer;
    }

    public void setCurrentTime(long currentTimeUs) {
        this.currentTimeUs = currentTimeUs;
        postInvalidate();
    }

    /** Whether the selected layer shows at the current time. */
    public boolean isLayerVisibleNow() {
        if (selectedLayer == null) {
            return false;
        }
        long start = selectedLayer.getStartTimeOfComp();
        return currentTimeUs >= start && currentTimeUs <= start + selectedLayer.getDurationUs();
    }

    /** The frame drawn around the selected layer, or null when none shows. */
    public RectF getLayerFrame() {
        if (!isLayerVisibleNow()) {
            return null;
        }
        LSOSize size = selectedLayer.getScaleSizeInView();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        return new RectF(cx - size.width / 2f, cy - size.height / 2f, cx + size.width / 2f, cy + size.height / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = getLayerFrame();
        if (frame != null) {
            canvas.drawRect(frame, framePaint);
        }
    }
}
