package com.valnero.animation.widget.material.shape;

import android.graphics.Canvas;

import com.valnero.animation.widget.material.DrawUnit;

/**
 * A drawn figure of a material template. shapeType tells the figures apart in saved JSON.
 * A unit with no time range set (begin and end 0) is drawn at every time.
 */
public abstract class BaseShape extends DrawUnit {

    public static final int SHAPE_TYPE_LINE = 1;
    public static final int SHAPE_TYPE_CIRCLE = 2;
    public static final int SHAPE_TYPE_ROUND_RECTANGLE = 3;
    public static final int SHAPE_TYPE_CORNER_RECTANGLE = 4;
    public static final int SHAPE_TYPE_RING = 5;

    protected int shapeType;

    public BaseShape(int shapeType, int index) {
        super(index);
        this.shapeType = shapeType;
    }

    /** The class that JSON of the given shape type is read into. */
    public static Class<? extends BaseShape> classOfType(int shapeType) {
        switch (shapeType) {
            case SHAPE_TYPE_LINE:
                return Line.class;
            case SHAPE_TYPE_CIRCLE:
                return Circle.class;
            case SHAPE_TYPE_ROUND_RECTANGLE:
                return RoundRectangle.class;
            case SHAPE_TYPE_CORNER_RECTANGLE:
                return CornerRectangle.class;
            case SHAPE_TYPE_RING:
                return Ring.class;
            default:
                return null;
        }
    }

    public int getShapeType() {
        return shapeType;
    }

    /** True when the shape shows at time (microseconds). */
    protected boolean checkTimeRange(long time) {
        if (getBeginTimeUs() == 0 && getEndTimeUs() == 0) {
            return true;
        }
        return time >= getBeginTimeUs() && time <= getEndTimeUs();
    }

    /** Draws the shape at its place when it shows at time (microseconds). */
    public abstract void draw(Canvas canvas, long time);

    /** Draws the shape alone, fitted in a 600 x 600 box (for thumbnails). */
    public abstract void singleDraw(Canvas canvas);
}
