/*
 * Draws a thin strip with one coloured rectangle per word, sticker and collage item of the
 * ParamHandler, placed by the same time-to-x formula as the data track. A short tap maps to one of
 * those items or to a general click. The marks are rebuilt from the handler on every draw and on
 * every tap, so they follow the handler's lists without a refresh call. index picks the mark drawn
 * in white and counts across the combined list in that order.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataExtWord;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;
import app.media.TimelineConstants;

/**
 * The thin overview line under the clips: one mark per caption, sticker and picture-in-picture. A tap on a mark opens
 * it (onClickPIP), a tap elsewhere goes to onClick.
 */
public class DataTimeLineView extends View {

    /**
     * onClickPIP receives the first mark under a tap, and onClick runs when no mark is under it.
     */
    public interface OnDataTimeLineListener {
        ThumbHorizontalScrollView getScroll();

        void onClick();

        void onClickPIP(TimeDataInfo data);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled only by collect(), which creates new block objects each time; only their times and
     * colours are read.
     */
    private final List<TimeDataInfo<?>> marks = new ArrayList<>();
    private ParamHandler paramHandler;
    private OnDataTimeLineListener listener;
    private int index = -1;
    /**
     * Width set by the host; when it is 0 or less the measure spec's default width is used
     * instead.
     */
    private int width;
    private float downX;

    public DataTimeLineView(Context context) {
        this(context, null);
    }

    public DataTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParamHandler(ParamHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    public void setListener(OnDataTimeLineListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    /** Hidden while the clips are re-ordered by a long press. */
    public void setHide(boolean hide) {
        setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    public void setWidth(int width) {
        this.width = width;
        requestLayout();
    }

    /**
     * Lists nothing without a handler. The order is words, then stickers, then collages, which is
     * the order index counts in.
     */
    private void collect() {
        marks.clear();
        if (paramHandler == null) return;
        int i = 0;
        for (Object w : paramHandler.getWordInfoExts()) marks.add(new TimeDataExtWord(getContext(), (com.pelvovik.model.WordInfoExt) w, i++));
        i = 0;
        for (Object s : paramHandler.getStickerInfos()) marks.add(new TimeDataSticker(getContext(), (com.pelvovik.model.StickerInfo) s, i++));
        i = 0;
        for (CollageInfo p : paramHandler.getCollageList()) marks.add(new TimeDataCollage(getContext(), p, i++));
    }

    private RectF rectOf(TimeDataInfo<?> d) {
        float pad = getResources().getDisplayMetrics().widthPixels / 2f;
        float l = pad + d.getTimelineStart() / 1000f / TimelineConstants.scale * TimelineConstants.baseWidth;
        float r = pad + d.getTimelineEnd() / 1000f / TimelineConstants.scale * TimelineConstants.baseWidth;
        // A mark is at least 2 px wide so zero-length items stay visible, and it spans the full
        // height of the strip.
        return new RectF(l, 0, Math.max(r, l + 2), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = width > 0 ? width : getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The strip is a third of a data-track row tall unless the spec requires otherwise.
        setMeasuredDimension(w, resolveSize(TimelineConstants.LEVEL_HEIGHT / 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        collect();
        for (int i = 0; i < marks.size(); i++) {
            TimeDataInfo<?> d = marks.get(i);
            paint.setColor(i == index ? 0xFFFFFFFF : d.getColor());
            canvas.drawRect(rectOf(d), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }
        // A tap is an up within 20 px of the down. Only x is compared with each mark, because
        // every mark fills the height, and the first match in list order wins.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < 20 && listener != null) {
            collect();
            for (TimeDataInfo<?> d : marks) {
                RectF r = rectOf(d);
                if (event.getX() >= r.left && event.getX() <= r.right) {
                    listener.onClickPIP(d);
                    return true;
                }
            }
            listener.onClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
