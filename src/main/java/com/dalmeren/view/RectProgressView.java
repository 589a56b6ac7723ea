/*
 * Covers the view with a translucent rectangle from progress percent of its width to the right
 * edge, so the uncovered left part grows as setProgress raises the value.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A download's progress (0 to 100) as a dimmed cover that shrinks from left to right. */
public class RectProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public RectProgressView(Context context) {
        this(context, null);
    }

    public RectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: progress 40 on a 200 px view covers 80 to 200.
        float left = getWidth() * progress / 100f;
        canvas.drawRect(left, 0, getWidth(), getHeight(), paint);
    }
}
