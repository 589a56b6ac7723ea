/*
 * Keeps a checked flag and a separate knob position from 0 to 1, which onDraw turns into the track
 * colour and the knob's place. Every change goes through the private setChecked. It either jumps
 * the position, or, for an animated change while attached, moves it over 200 ms with a runnable
 * that reposts itself. The listener is told once per real state change, at the moment the state
 * flips rather than when the slide ends.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (coloured when on) with a round knob, toggled by a tap. The
 * knob slides when the effect is enabled and casts a shadow when that is enabled.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private static final long SLIDE_MS = 200;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    private boolean mEnableEffect = true;
    private boolean mShadowEffect = true;
    /**
     * Knob position, 0 off .. 1 on.
     */
    private float mPosition;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKnobPaint.setColor(Color.WHITE);
        setClickable(true);
        // A tap toggles the switch, with animation only while the effect is enabled.
        setOnClickListener(v -> toggle(mEnableEffect));
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Changes made from code never animate.
        setChecked(checked, false);
    }

    /**
     * Flips the state, sliding the knob when animate.
     */
    public void toggle(boolean animate) {
        setChecked(!mChecked, animate);
    }

    private void setChecked(boolean checked, boolean animate) {
        // Returns early only when both the state and the knob are already at rest; a same-state
        // call while the knob is mid-slide goes on to place the knob.
        if (mChecked == checked && mPosition == (checked ? 1f : 0f)) {
            return;
        }
        boolean changed = mChecked != checked;
        mChecked = checked;
        if (animate && isAttachedToWindow()) {
            final float from = mPosition;
            final float to = checked ? 1f : 0f;
            // The slide starts from the knob's current position, so reversing mid-slide continues
            // from where the knob is. Example: 100 ms into a slide from 0 to 1, t is 0.5 and the
            // knob is halfway.
            final long start = System.currentTimeMillis();
            post(new Runnable() {
                @Override
                public void run() {
                    float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) SLIDE_MS);
                    mPosition = from + (to - from) * t;
                    invalidate();
                    if (t < 1f) {
                        // Reposts for the next animation frame until 200 ms have passed.
                        postOnAnimation(this);
                    }
                }
            });
        } else {
            mPosition = checked ? 1f : 0f;
            invalidate();
        }
        if (changed && mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    public void setEnableEffect(boolean enableEffect) {
        mEnableEffect = enableEffect;
    }

    public void setShadowEffect(boolean shadowEffect) {
        mShadowEffect = shadowEffect;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Requests 44 × 24 dp, for example 88 × 48 px at density 2, unless the parent's spec
        // overrides it.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float radius = h / 2;
        mRect.set(0, 0, getWidth(), h);
        // The track colour runs from grey when off to yellow when on. At position 0.5 the red
        // channel is 85 + (255 − 85) × 0.5 = 170.
        mTrackPaint.setColor(blend(0xFF555555, 0xFFFFD500, mPosition));
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        float inset = h * 0.1f;
        float knobRadius = radius - inset;
        // The knob centre travels from one radius in to the width minus one radius. For 88 × 48 px
        // that is 24 to 64, with a knob radius of 24 − 4.8 = 19.2.
        float cx = radius + (getWidth() - h) * mPosition;
        if (mShadowEffect) {
            // The shadow's blur equals the inset and it is offset down by half of that, in
            // translucent black.
            mKnobPaint.setShadowLayer(inset, 0, inset / 2, 0x66000000);
        } else {
            mKnobPaint.clearShadowLayer();
        }
        canvas.drawCircle(cx, radius, knobRadius, mKnobPaint);
    }

    private static int blend(int from, int to, float t) {
        // Each channel is interpolated linearly and truncated toward zero by the int cast.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.argb(a, r, g, b);
    }
}
