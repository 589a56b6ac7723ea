/*
 * Draws the music track as one block per music entry. Blocks are placed by x(), which maps
 * milliseconds to pixels. The playback position arrives through onGetPosition once setListener has
 * registered this view with the listener, and it picks the colour of the block being played. A
 * touch reports onDown at once, and a lift within 20 px of the down point reports onClick.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.SoundInfo;

import app.edit.callback.PositionListener;
import app.edit.data.ParamHandler;
import app.media.TimelineConstants;

/**
 * The music track under the clips: one block per music of the handler, from its start to its end
 * on the timeline. A touch pauses (onDown), a tap opens the audio menu (onClick).
 */
public class AudioView extends View implements PositionListener {

    public interface OnAudioListener {
        ThumbHorizontalScrollView getScroll();

        void onClick();

        void onDown();

        void registerPositionListener(PositionListener listener);

        void unregisterPositionListener(PositionListener listener);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ParamHandler paramHandler;
    private OnAudioListener listener;
    private int position;
    private float downX;
    private int offsetLeft;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParamHandler(ParamHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    public void setListener(OnAudioListener listener) {
        // Unregisters from the old listener before switching, so this view is never registered
        // with two listeners at once.
        if (this.listener != null) this.listener.unregisterPositionListener(this);
        this.listener = listener;
        if (listener != null) listener.registerPositionListener(this);
    }

    /** Shifts the blocks left by the trimmed length of the first clip (px). */
    public void setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
        invalidate();
    }

    /**
     * Drops the position registration through setListener(null) and the handler reference.
     */
    public void release() {
        setListener(null);
        paramHandler = null;
    }

    @Override
    public void onGetPosition(int time) {
        // Only stores the time and does not redraw, so the highlight changes on the next draw.
        position = time;
    }

    private float x(int ms) {
        // Example: with a screen 1080 wide, offsetLeft 0, scale 1 and baseWidth 100, 2000 ms maps
        // to 540 + 2 * 100 = 740.
        return getResources().getDisplayMetrics().widthPixels / 2f - offsetLeft + ms / 1000f / TimelineConstants.scale * TimelineConstants.baseWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses LEVEL_HEIGHT as the height unless the parent's measure spec limits or fixes it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(TimelineConstants.LEVEL_HEIGHT, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paramHandler == null || paramHandler.getMusicList() == null) return;
        for (SoundInfo s : paramHandler.getMusicList()) {
            // Start inclusive, end exclusive, so at a shared boundary only the next block is lit.
            boolean playing = position >= s.getStart() && position < s.getEnd();
            paint.setColor(playing ? 0xFF4CAF50 : 0xFF2E7D32);
            canvas.drawRect(x(s.getStart()), 2, Math.max(x(s.getEnd()), x(s.getStart()) + 2), getHeight() - 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            if (listener != null) listener.onDown();
            // Taking DOWN is what lets this view receive the UP that may become a click.
            return true;
        }
        // A lift more than 20 px from the down point counts as a drag, not a tap, and falls
        // through to the default handling.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < 20) {
            if (listener != null) listener.onClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
