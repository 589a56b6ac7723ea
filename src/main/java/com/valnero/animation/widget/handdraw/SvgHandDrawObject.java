/*
 * Draws an SVG element of a hand-draw video from the file named by its info. init must run before
 * drawing: it loads the SVG into mSvg and sets the info's height from its width and the viewBox
 * ratio. drawContent paints the full picture. drawContentPartly traces only stroked shapes, in
 * document order, and returns the pen position at the end of the traced part; it falls back to the
 * base class when there is nothing to trace.
 */
package com.valnero.animation.widget.handdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * An SVG drawing element. Drawn stroke by stroke, its strokes are traced one after the other,
 * each as far as the progress over their whole length; when done it shows whole, fills too.
 */
public class SvgHandDrawObject extends HandDrawObject {

    private final SvgHandDrawInfo mSvgInfo;
    /**
     * Loaded by init and reused by each draw, so a changed path takes effect only after init runs
     * again.
     */
    private final SvgUtils mSvg = new SvgUtils(new Paint(Paint.ANTI_ALIAS_FLAG));

    public SvgHandDrawObject(Context context, SvgHandDrawInfo info, HandGesture gesture) {
        super(context, info, gesture);
        mSvgInfo = info;
    }

    @Override
    public void init() {
        mSvg.load(mSvgInfo.getPath());
        RectF viewBox = mSvg.getViewBox();
        // A width of 300 with a 200 x 100 viewBox gives a height of 150. Without a usable viewBox
        // or width, a missing height becomes the width, giving a square.
        if (viewBox != null && viewBox.width() > 0 && mSvgInfo.getWidth() > 0) {
            mSvgInfo.setHeight(mSvgInfo.getWidth() * viewBox.height() / viewBox.width());
        } else if (mSvgInfo.getHeight() <= 0) {
            mSvgInfo.setHeight(mSvgInfo.getWidth());
        }
    }

    @Override
    protected void drawContent(Canvas canvas, float width, float height) {
        mSvg.drawSvgAfter(canvas, (int) width, (int) height);
    }

    /** The length of all the path's contours together. */
    private static float lengthOf(Path path) {
        // With forceClosed false, open contours are measured as drawn, without an added closing
        // segment.
        PathMeasure measure = new PathMeasure(path, false);
        float length = 0;
        // A do-while is used because PathMeasure starts on the first contour; nextContour moves on
        // and returns false after the last.
        do {
            length += measure.getLength();
        } while (measure.nextContour());
        return length;
    }

    @Override
    protected PointF drawContentPartly(Canvas canvas, float width, float height, float progress) {
        // Paths are refitted to the current size on every frame, so all lengths are in viewport
        // pixels.
        List<SvgUtils.SvgPath> paths = mSvg.getPathsForViewport((int) width, (int) height);
        float total = 0;
        for (SvgUtils.SvgPath p : paths) {
            total += lengthOf(p.path);
        }
        // When there are no stroked shapes, or all of them have zero length, the base class's
        // partial draw is used.
        if (total <= 0) {
            return super.drawContentPartly(canvas, width, height, progress);
        }
        // left is the length still to draw. For example, a total of 400 at progress 0.25 gives
        // 100, which may span several contours.
        float left = total * progress;
        PointF pen = null;
        for (SvgUtils.SvgPath p : paths) {
            PathMeasure measure = new PathMeasure(p.path, false);
            do {
                // Once the budget is spent, the pen stays where the last drawn segment ended; it
                // is null if nothing was drawn.
                if (left <= 0) {
                    return pen;
                }
                float part = Math.min(measure.getLength(), left);
                if (part > 0) {
                    Path segment = new Path();
                    // startWithMoveTo is true, so each segment begins at its own contour's start
                    // instead of joining the previous one.
                    measure.getSegment(0, part, segment, true);
                    canvas.drawPath(segment, p.paint);
                    float[] pos = new float[2];
                    measure.getPosTan(part, pos, null);
                    pen = new PointF(pos[0], pos[1]);
                }
                // The whole contour length is subtracted, so a contour drawn only in part drives
                // left to zero or below and ends the trace at the next check.
                left -= measure.getLength();
            } while (measure.nextContour());
        }
        // Progress of 1 or more traces everything and returns the end of the last contour.
        return pen;
    }
}
