package com.pelvovik.model.toning;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.pelvovik.ui.ColorPicker;

/**
 * The split-toning panel's colour row: red, orange, yellow, green, blue and purple; a tone's mode
 * is its place in the row.
 */
public class ToneSeparationView extends ColorPicker {

    static final int[] TONE_COLORS = {0xffff0000, Color.parseColor("#F5BB40"), 0xffffff00, 0xff00ff00,
            0xff0000ff, Color.parseColor("#884898")};

    public ToneSeparationView(Context context, AttributeSet attrs) {
        super(context, attrs, TONE_COLORS);
    }
}
