/*
 * Draws a checkerboard of alternating white and light-gray 80-pixel squares over the whole canvas.
 * Each constructor sets up the two paints; onDraw then fills the canvas one cell at a time,
 * choosing the paint from the cell's column and row parity.
 */
package com.dalmeren.koutu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TransparentBackgroundView extends View {
    /**
     * Measured in raw pixels, not density-independent units, so the squares look smaller on denser
     * screens.
     */
    private final int cellSize = 80;
    private Paint whitePaint;
    private Paint grayPaint;

    public TransparentBackgroundView(Context context) {
        super(context);
        initPaints();
    }

    public TransparentBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TransparentBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        whitePaint = new Paint();
        whitePaint.setColor(Color.parseColor("#FFFFFF")); // 白色

        grayPaint = new Paint();
        grayPaint.setColor(Color.parseColor("#DDDDDD")); // 淡灰色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 计算需要绘制的行数和列数
        int rows = canvas.getWidth() / cellSize + 1;
        // "rows" counts cells along the width and "cols" along the height; the +1 covers a partial
        // last cell. For example, a width of 1000 gives 1000/80 + 1 = 13 cells, and the last one
        // spans 960 to 1040, clipped at the edge.
        int cols = canvas.getHeight() / cellSize + 1;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // i sets the x position and j sets the y position, which matches the width/height
                // split above.
                float left = i * cellSize;
                float top = j * cellSize;
                float right = left + cellSize;
                float bottom = top + cellSize;

                // A cell is white when i and j have the same parity and gray otherwise, so the
                // top-left cell (0,0) is white and every neighbour alternates.
                if (i % 2 == 0) {
                    if (j % 2 == 0) {
                        canvas.drawRect(new RectF(left, top, right, bottom), whitePaint);
                    } else {
                        canvas.drawRect(new RectF(left, top, right, bottom), grayPaint);
                    }
                } else {
                    if (j % 2 == 0) {
                        canvas.drawRect(new RectF(left, top, right, bottom), grayPaint);
                    } else {
                        canvas.drawRect(new RectF(left, top, right, bottom), whitePaint);
                    }
                }
            }
        }
    }
}
