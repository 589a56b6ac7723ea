/*
 * Records touch gestures as strokes and draws them over whatever is beneath. A gesture is either a
 * freehand line or a rectangle or arrow dragged out from the down point. Each stroke pairs a Path
 * with a Paint built from the settings in force at touch down, so changing colour, width, mode or
 * eraser later leaves earlier strokes as they were. The stroke list is the only drawing state:
 * onDraw and save both replay it in order. revoke drops the newest entry, and reset drops all of
 * them. The OnDrawClick listener hears about each finished gesture.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The graffiti canvas over the preview: free strokes (doodle mode) or shapes dragged out (graph
 * mode: a rectangle or an arrow), in the paint's colour and width, or rubbed out with the eraser.
 * Each finished stroke is kept for undo (revoke) and reported; save writes the drawing as a PNG.
 */
public class DoodleView extends View {

    public enum MODE {
        DOODLE_MODE, GRAPH_MODE
    }

    public enum GRAPH_TYPE {
        RECT, ARROW
    }

    /** Told once a stroke is finished. */
    public interface OnDrawClick {
        void onDraw();
    }

    /**
     * One recorded gesture with its own Paint; since each stroke keeps its own paint, redraws stay
     * faithful after the settings change.
     */
    private static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private MODE mode = MODE.DOODLE_MODE;
    private GRAPH_TYPE graphType = GRAPH_TYPE.RECT;
    private int paintColor = Color.RED;
    private float paintWidth;
    private boolean eraser;
    private boolean editable = true;
    private OnDrawClick onDrawClick;
    /**
     * Path of the gesture under way, null between gestures; it is the same object as the newest
     * stroke's path, so edits to it show at once.
     */
    private Path currentPath;
    /**
     * Down point of the gesture: the fixed end of a shape and the test point for a tap.
     */
    private float downX;
    private float downY;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintWidth = 6 * context.getResources().getDisplayMetrics().density;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void setGraphType(GRAPH_TYPE type) {
        graphType = type;
    }

    /** Rubs out instead of drawing (free strokes only). */
    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    /** Whether touches draw. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOnDrawClick(OnDrawClick onDrawClick) {
        this.onDrawClick = onDrawClick;
    }

    /** Clears the drawing and its undo steps. */
    public void reset() {
        // Also drops any gesture under way, so a later move or up event does nothing.
        strokes.clear();
        currentPath = null;
        invalidate();
    }

    /** Takes back the last stroke. */
    public void revoke() {
        if (!strokes.isEmpty()) {
            // Removes one whole gesture, eraser gestures included, so undoing an erase brings back
            // what it rubbed out.
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** How many strokes can be taken back. */
    public int getRevokeSize() {
        return strokes.size();
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    /** Writes the drawing, the view's size, as a PNG to path. */
    public void save(String path) {
        // Floors each side at 1 pixel, so a view that is not laid out still yields a 1x1 image
        // instead of a failed bitmap creation.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only strokes are drawn onto a transparent bitmap, so erased areas and untouched areas
        // come out transparent in the PNG.
        drawStrokes(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure is only logged; the caller is not told.
            e.printStackTrace();
        } finally {
            // Freed whether or not the write succeeded.
            bitmap.recycle();
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(paintWidth);
        paint.setColor(paintColor);
        // The eraser applies only to freehand strokes; in graph mode shapes draw in colour even
        // with the eraser on.
        if (eraser && mode == MODE.DOODLE_MODE) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    /** The shape dragged from (x0, y0) to (x1, y1). */
    private Path graphPath(float x0, float y0, float x1, float y1) {
        Path path = new Path();
        if (graphType == GRAPH_TYPE.RECT) {
            // min and max make a valid rectangle whichever way the finger is dragged.
            path.addRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), Path.Direction.CW);
        } else {
            path.moveTo(x0, y0);
            path.lineTo(x1, y1);
            // The head is two lines from the end point, turned 150 degrees either side of the
            // shaft's direction. Example: a shaft pointing right (angle 0) with width 12 gives
            // head 48, so the lines end at about (x1 - 41.6, y1 ± 24).
            double angle = Math.atan2(y1 - y0, x1 - x0);
            float head = paintWidth * 4;
            for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                path.moveTo(x1, y1);
                path.lineTo((float) (x1 + head * Math.cos(angle + side)), (float) (y1 + head * Math.sin(angle + side)));
            }
        }
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not editable, touches fall through to the default View handling and draw nothing.
        if (!editable) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // The stroke is listed at touch down, so the drawing shows as it is made and
                // getRevokeSize already counts it.
                strokes.add(new Stroke(currentPath, newPaint()));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    if (mode == MODE.DOODLE_MODE) {
                        currentPath.lineTo(x, y);
                    } else {
                        // The shape is rebuilt from the down point on each move, replacing the
                        // whole path, so only the latest shape remains.
                        currentPath.set(graphPath(downX, downY, x, y));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    // Only an up with no movement at all counts as a tap; the tiny segment gives
                    // the round cap something to draw.
                    if (mode == MODE.DOODLE_MODE && x == downX && y == downY) {
                        // A tap leaves a dot.
                        currentPath.lineTo(x + 0.1f, y + 0.1f);
                    }
                    // Both up and cancel close the gesture and report it, so a cancelled gesture
                    // stays in the drawing.
                    currentPath = null;
                    invalidate();
                    if (onDrawClick != null) {
                        onDrawClick.onDraw();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drawStrokes(Canvas canvas) {
        // Replay runs oldest first, so an eraser stroke clears only what was drawn before it.
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }
}
