package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Line by line, each line centred (plus its offset) and faded in over its first 700 ms. The
 * numbered drawables 2 to 11 keep this placing and change only how a line comes in (animate).
 * Lines wider than 500 units are shrunk to fit; the line's own scale and rotation apply on top.
 */
public class AllLineTextAnimationDrawable1 extends AllLineTextAnimationDrawable {

    public AllLineTextAnimationDrawable1(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    /** Draws bitmap, placed by matrix, at progress (0 to 1) of its entry. */
    protected void animate(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        changeAlpha(canvas, progress, bitmap, matrix);
    }

    @Override
    public void draw(Canvas canvas, long timeUs, boolean needInitinate) {
        int index = getCurrentLineIndex(timeUs / 1000);
        if (index < 0 || index >= mLineInfos.size()) {
            setDrawConfig(null);
            return;
        }
        LineInfo info = mLineInfos.get(index);
        initScaleRatio(100);
        Bitmap bitmap = getLineBitmap(index);
        float lineScale = info.getScale() > 0 ? info.getScale() : 1f;
        float ratio = mScaleRatios.get(index) * lineScale;
        float centerX = 300 + info.getOffsetX();
        float centerY = canvas.getHeight() * 300f / canvas.getWidth() + info.getOffsetY();
        float progress = getLineProgress(timeUs / 1000, info.getBeginTime(), info.getDuration());
        Matrix matrix = getMatrix(bitmap, ratio, centerX, centerY);
        mIsInitMatrix = needInitinate;
        if (!needInitinate) {
            canvas.save();
            float unit = canvas.getWidth() / 600f;
            canvas.scale(unit, unit);
            canvas.rotate(info.getRotateDegree(), centerX, centerY);
            animate(canvas, progress, bitmap, matrix);
            canvas.restore();
        }
        mLineMatrix.put(index, matrix);
        mIsInitMatrix = false;
        RectF area = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(area);
        AnimationDrawConfig config = new AnimationDrawConfig(area, null);
        config.setDegree(info.getRotateDegree());
        setDrawConfig(config);
    }
}
