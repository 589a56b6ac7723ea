package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The zoom button of the camera menu: shows the zoom ("1x", "2.5x"); a tap switches between 1x and 2x,
 * a long press opens the zoom ruler.
 */
public class ZoomView extends AppCompatTextView {

    public interface ZoomListener {
        void onShowZoomBar();

        /** @param selected true when the camera is zoomed in now (the tap goes back to 1x) */
        void onZoomSwitch(boolean selected);
    }

    private ZoomListener listener;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZoomValue(1f);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onZoomSwitch(isSelected());
            }
        });
        setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onShowZoomBar();
            }
            return true;
        });
    }

    public void setCallback(ZoomListener listener) {
        this.listener = listener;
    }

    public void setZoomValue(float zoom) {
        setSelected(zoom > 1f);
        setText((zoom % 1 == 0 ? String.valueOf((int) zoom) : String.valueOf(zoom)) + "x");
    }
}
