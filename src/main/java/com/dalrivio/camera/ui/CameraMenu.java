package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One entry of the camera's side menu: an icon with its label. While the menu is folded
 * ({@link #setShown(boolean)} false) only the icon shows; selected and enabled states come from
 * TextView.
 */
public class CameraMenu extends AppCompatTextView {
    private CharSequence label;
    private boolean shown = true;

    public CameraMenu(Context context) {
        this(context, null);
    }

    public CameraMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    /** Shows (true) or folds away (false) the menu's label. */
    public void setShown(boolean shown) {
        if (this.shown == shown) {
            return;
        }
        this.shown = shown;
        if (shown) {
            setText(label);
        } else {
            label = getText();
            setText("");
        }
    }
}
