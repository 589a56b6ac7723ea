package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvovik.model.timedata.TimeDataInfo;

import java.util.ArrayList;
import java.util.List;

import app.media.TimelineConstants;

/**
 * The beat points of a sound along the timeline: the ones set by hand and the ones the analysis
 * found (source seconds, shown at source time plus the time difference), drawn under the scrolled
 * timeline after a lead-in of the given width. The point under the playhead is picked: the
 * listener hears whether there is one, and its time.
 */
public class KadianView extends View {

    /** Told whether a point lies under the playhead, and its time (-1 with none). */
    public interface OnTimeSelectListener {
        void onTimeSelect(boolean selected, float time);
    }

    private final ArrayList<Float> timeList = new ArrayList<>();
    private final ArrayList<Float> autoTimeList = new ArrayList<>();
    private final Paint manualPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint autoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float zoom = TimelineConstants.ZOOM;
    private float leadIn;
    private float timeDifference;
    private float playSeconds = -1;
    private float selectedTime = -1;
    private TimeDataInfo timeDataInfo;
    private OnTimeSelectListener listener;

    public KadianView(Context context) {
        this(context, null);
    }

    public KadianView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        manualPaint.setColor(Color.parseColor("#FFFE6A3C"));
        autoPaint.setColor(Color.parseColor("#FFFFD24C"));
        selectedPaint.setColor(Color.WHITE);
        linePaint.setColor(0x55FFFFFF);
        linePaint.setStrokeWidth(density);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /** The points set by hand (source seconds); null for none. */
    public void setTimeList(List<Float> list) {
        timeList.clear();
        if (list != null) {
            timeList.addAll(list);
        }
        pick();
        invalidate();
    }

    /** The points the analysis found (source seconds); null for none. */
    public void setAutoTimeList(List<Float> list) {
        autoTimeList.clear();
        if (list != null) {
            autoTimeList.addAll(list);
        }
        pick();
        invalidate();
    }

    public ArrayList<Float> getTimeList() {
        return new ArrayList<>(timeList);
    }

    public ArrayList<Float> getAutoTimeList() {
        return new ArrayList<>(autoTimeList);
    }

    public float getZoom() {
        return zoom;
    }

    /** Seconds a timeline second's width stands for (0.1 to 15). */
    public void setZoom(float zoom) {
        this.zoom = Math.max(0.1f, zoom);
        invalidate();
    }

    /** The lead-in before time 0 (px), so that both ends can reach the centred playhead. */
    public void setWidth(float width) {
        leadIn = width;
        invalidate();
    }

    /** Seconds from the sound's source time to its timeline time. */
    public void setTimeDifference(float difference) {
        timeDifference = difference;
        pick();
        invalidate();
    }

    public void setTimeDataInfo(TimeDataInfo info) {
        timeDataInfo = info;
        invalidate();
    }

    public TimeDataInfo getTimeDataInfo() {
        return timeDataInfo;
    }

    /** The playhead's timeline position (ms). */
    public void setPosition(int positionMs) {
        playSeconds = positionMs / 1000f;
        pick();
        invalidate();
    }

    private float xOf(float sourceSeconds) {
        return leadIn + (sourceSeconds + timeDifference) / zoom * TimelineConstants.secondWidth;
    }

    /** Picks the point nearest the playhead within a point's size, and tells the listener. */
    private void pick() {
        if (playSeconds < 0) {
            return;
        }
        float playX = xOf(playSeconds - timeDifference);
        float best = -1;
        float bestDistance = radius * 2;
        for (List<Float> list : new List[]{timeList, autoTimeList}) {
            for (Float time : list) {
                float distance = Math.abs(xOf(time) - playX);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = time;
                }
            }
        }
        selectedTime = best;
        if (listener != null) {
            listener.onTimeSelect(best >= 0, best);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(leadIn, cy, getWidth() - leadIn, cy, linePaint);
        for (Float time : autoTimeList) {
            canvas.drawCircle(xOf(time), cy, radius, time == selectedTime ? selectedPaint : autoPaint);
        }
        for (Float time : timeList) {
            canvas.drawCircle(xOf(time), cy, radius, time == selectedTime ? selectedPaint : manualPaint);
        }
    }
}
