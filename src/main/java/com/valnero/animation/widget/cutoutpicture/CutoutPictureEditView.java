/*
 * setPicPath decodes the file into a mutable ARGB bitmap, mResult, downsampled so its longer side
 * fits MAX_BITMAP_SIDE; every tool then edits mResult in place or replaces it. onDraw and
 * onTouchEvent both recompute a matrix that fits mResult centred in the view, and touch points go
 * through its inverse, so mPath is kept in picture pixels. Choosing tool 2 through setToolId runs
 * the background fill straight away, and touches are then ignored. getResult returns whatever
 * bitmap mResult holds at that moment.
 */
package com.valnero.animation.widget.cutoutpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Cuts a picture out by hand. Tool 0 (cut out): the finger draws an outline, and on lifting only
 * what lies inside it stays. Tool 1 (erase): the finger rubs the picture out. Tool 2 (remove
 * background): the background is cleared at once, as the area joined to the picture's edges
 * whose colour is close to the edge colour there. Cleared parts show the grey backdrop.
 */
public class CutoutPictureEditView extends View {

    public static final int TOOL_CUTOUT = 0;
    public static final int TOOL_ERASE = 1;
    public static final int TOOL_REMOVE_BG = 2;

    /**
     * Each of red, green and blue may differ by at most this much; alpha is not compared.
     */
    private static final int COLOR_TOLERANCE = 40;
    private static final int MAX_BITMAP_SIDE = 2048;

    private Bitmap mResult;
    private int mToolId = TOOL_CUTOUT;
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final Path mPath = new Path();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CutoutPictureEditView(Context context) {
        this(context, null);
    }

    public CutoutPictureEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutPictureEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setColor(Color.RED);
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setStrokeWidth(40);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** Loads the picture; false when it can't be read as a picture. */
    public boolean setPicPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass reads the size without allocating pixels; a file BitmapFactory
        // can't read leaves the size non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles until the longer side fits, e.g. 5000 px: 5000 and 2500 are too
        // large, and 5000 / 4 = 1250 stops it at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_BITMAP_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        // A mutable ARGB_8888 copy lets pixels be cleared to transparent; copy can return null,
        // hence the check on return.
        mResult = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mPath.reset();
        invalidate();
        return mResult != null;
    }

    public Bitmap getResult() {
        return mResult;
    }

    public void setToolId(int toolId) {
        mToolId = toolId;
        // Switching tools drops any half-drawn outline.
        mPath.reset();
        if (toolId == TOOL_REMOVE_BG) {
            // The fill runs again on the current picture each time this tool is chosen.
            removeBackground();
        }
        invalidate();
    }

    public int getToolId() {
        return mToolId;
    }

    private static boolean isClose(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= COLOR_TOLERANCE
                && Math.abs(Color.green(a) - Color.green(b)) <= COLOR_TOLERANCE
                && Math.abs(Color.blue(a) - Color.blue(b)) <= COLOR_TOLERANCE;
    }

    /** Clears the area joined to the edges whose colour is close to the edge pixel it starts from. */
    private void removeBackground() {
        if (mResult == null) {
            return;
        }
        int w = mResult.getWidth();
        int h = mResult.getHeight();
        int[] pixels = new int[w * h];
        mResult.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pixel records the colour of the edge pixel whose fill reached it, so closeness is
        // judged against that region's own edge colour, not one colour for the whole picture.
        int[] seedColor = new int[w * h];
        boolean[] seen = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // Every border pixel is queued; the corners are queued twice, and the seen check skips the
        // repeat.
        for (int x = 0; x < w; x++) {
            queue.add(x);
            queue.add((h - 1) * w + x);
        }
        for (int y = 0; y < h; y++) {
            queue.add(y * w);
            queue.add(y * w + w - 1);
        }
        // Each border pixel starts as its own seed; iterating the queue here does not remove
        // anything from it.
        for (Integer i : queue) {
            seedColor[i] = pixels[i];
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            if (seen[i]) {
                continue;
            }
            seen[i] = true;
            // Pixels that are already transparent are cleared again and spread through whatever
            // their colour. Since seen is set before this test, a pixel rejected from one seed is
            // never retried from another.
            if (Color.alpha(pixels[i]) != 0 && !isClose(pixels[i], seedColor[i])) {
                continue;
            }
            int seed = seedColor[i];
            pixels[i] = Color.TRANSPARENT;
            int x = i % w;
            int y = i / w;
            // A neighbour beyond an edge is -1 and is skipped.
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n]) {
                    // A neighbour that is queued but not yet polled takes the seed from whichever
                    // pixel reaches it last.
                    seedColor[n] = seed;
                    queue.add(n);
                }
            }
        }
        // All changes are made in the int array and written back in one call.
        mResult.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Keeps only what lies inside the path (in the picture's pixels). */
    private void keepInside(Path path) {
        // The path is filled opaque into a blank bitmap, then SRC_IN keeps the picture only where
        // that fill has alpha. Everything outside becomes transparent, with an anti-aliased edge.
        Bitmap kept = Bitmap.createBitmap(mResult.getWidth(), mResult.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(kept);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mResult, 0, 0, paint);
        // mResult now refers to a new bitmap, so a bitmap taken earlier from getResult keeps the
        // old pixels.
        mResult = kept;
    }

    private void updateMatrix() {
        mMatrix.reset();
        if (mResult == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales uniformly to fit and centres the picture, e.g. 1000x500 in a 500x500 view
        // scales by 0.5 and shifts down (500 - 250) / 2 = 125.
        mMatrix.setRectToRect(new RectF(0, 0, mResult.getWidth(), mResult.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grey shows through every cleared pixel.
        canvas.drawColor(Color.LTGRAY);
        if (mResult == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(mResult, mMatrix, mBitmapPaint);
        if (mToolId == TOOL_CUTOUT && !mPath.isEmpty()) {
            canvas.save();
            // The outline is in picture pixels, so it is drawn under the same matrix; its 4-pixel
            // stroke is scaled along with it.
            canvas.concat(mMatrix);
            canvas.drawPath(mPath, mLinePaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tool 2 has nothing to draw with, so its touches are left unhandled.
        if (mResult == null || mToolId == TOOL_REMOVE_BG) {
            return false;
        }
        updateMatrix();
        float[] p = {event.getX(), event.getY()};
        mInverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(p[0], p[1]);
                if (mToolId == TOOL_ERASE) {
                    // Each move clears the whole path so far with the 40-pixel round CLEAR stroke,
                    // in picture pixels, so the erased band follows the finger.
                    new Canvas(mResult).drawPath(mPath, mErasePaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(p[0], p[1]);
                if (mToolId == TOOL_CUTOUT) {
                    // Closing joins the last point to the first, so the outline encloses an area.
                    mPath.close();
                    Region region = new Region();
                    // setPath returns false when the outline covers no area within the picture,
                    // e.g. a tap or a straight line, and then nothing is cut.
                    if (region.setPath(mPath, new Region(0, 0, mResult.getWidth(), mResult.getHeight()))) {
                        keepInside(mPath);
                    }
                } else {
                    // The erase stroke is drawn once more with the final point added.
                    new Canvas(mResult).drawPath(mPath, mErasePaint);
                }
                mPath.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps whatever was already erased but drops an unfinished
                // outline.
                mPath.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
