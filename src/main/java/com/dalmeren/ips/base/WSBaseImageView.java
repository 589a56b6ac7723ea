/*
 * ImageView that logs drawing failures instead of letting them propagate. The one- and
 * two-argument constructors chain down to the three-argument one, using null attributes and
 * default style 0.
 */
package com.dalmeren.ips.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.util2.LogUtil2;

@SuppressLint("AppCompatCustomView")
public class WSBaseImageView extends ImageView {
    public WSBaseImageView(Context context) {
        this(context, null);
    }

    public WSBaseImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WSBaseImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any Exception from the framework draw goes to LogUtil2.error and is swallowed, so that
        // frame simply misses this view's content instead of crashing the draw pass.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            LogUtil2.error(e);
        }
    }
}
