package com.pelvovik.model.toning;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.pelvovik.ui.ColorPicker;

/** The HSL panel's colour row: red, orange, yellow, green, blue, purple and magenta. */
public class ColorDragViewNew extends ColorPicker {

    static final int[] HSL_COLORS = {0xffff0000, Color.parseColor("#F5BB40"), 0xffffff00, 0xff00ff00,
            0xff0000ff, Color.parseColor("#8E49DA"), 0xffff00ff};

    public ColorDragViewNew(Context context, AttributeSet attrs) {
        super(context, attrs, HSL_COLORS);
    }
}
