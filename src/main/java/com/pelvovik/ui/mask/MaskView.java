package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vecore.models.MaskObject;

/**
 * The layer over the preview on which the mask panel shows the chosen mask and the user moves it:
 * a touch pauses playback (onDown), each move reports the new key frame (onChange).
 */
public class MaskView extends View {

    public interface OnMaskListener {
        void onDown();

        void onChange(MaskObject.KeyFrame keyFrame);
    }

    private OnMaskListener listener;
    private MaskRender maskRender;
    private MaskObject.KeyFrame keyFrame;
    private boolean hide;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnMaskListener listener) {
        this.listener = listener;
    }

    public void setMaskRender(MaskRender maskRender) {
        this.maskRender = maskRender;
        if (maskRender != null && keyFrame != null) {
            maskRender.setKeyFrame(keyFrame);
        }
        invalidate();
    }

    public MaskRender getMaskRender() {
        return maskRender;
    }

    /** The key frame shown, null before one is set. */
    public MaskObject.KeyFrame getKeyFrame() {
        return keyFrame;
    }

    public void setKeyframe(MaskObject.KeyFrame keyFrame) {
        this.keyFrame = keyFrame;
        if (maskRender != null) {
            maskRender.setKeyFrame(keyFrame);
        }
        invalidate();
    }

    /** Hidden, the mask is neither drawn nor moved. */
    public void setHide(boolean hide) {
        this.hide = hide;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hide && maskRender != null) {
            maskRender.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hide || maskRender == null || keyFrame == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onDown();
        }
        if (maskRender.onTouch(event)) {
            invalidate();
            if (listener != null) {
                listener.onChange(keyFrame);
            }
        }
        return true;
    }
}
