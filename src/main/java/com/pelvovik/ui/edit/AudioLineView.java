/*
 * Draws one green bar for each music entry of the handler. It turns each entry's start and end
 * times into x positions with the timeline scale and base width, offset by half the screen width.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvovik.model.SoundInfo;

import app.edit.data.ParamHandler;
import app.media.TimelineConstants;

/** The thin line that marks where the handler's music lies on the timeline. */
public class AudioLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ParamHandler paramHandler;

    public AudioLineView(Context context) {
        this(context, null);
    }

    public AudioLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4CAF50);
    }

    public void setParamHandler(ParamHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paramHandler == null || paramHandler.getMusicList() == null) return;
        // Time 0 sits half the screen width in from the left edge.
        float pad = getResources().getDisplayMetrics().widthPixels / 2f;
        for (SoundInfo s : paramHandler.getMusicList()) {
            float l = pad + s.getStart() / 1000f / TimelineConstants.scale * TimelineConstants.baseWidth;
            float r = pad + s.getEnd() / 1000f / TimelineConstants.scale * TimelineConstants.baseWidth;
            // Kept at least 2 px wide, so an entry with equal or reversed start and end still
            // shows.
            canvas.drawRect(l, 0, Math.max(r, l + 2), getHeight(), paint);
        }
    }
}
