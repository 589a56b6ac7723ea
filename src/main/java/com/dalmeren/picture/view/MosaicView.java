package com.dalmeren.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * [马赛克] Shows a picture fitted in the view; in PATH mode a finger paints mosaic over it, in BRUSH
 * mode a red brush. Strokes are painted straight into a copy of the picture at its own size, so
 * getMosaicBitmap is the edited picture; reset and clear give the original back.
 */
public class MosaicView extends View {

    public enum Mode {
        NONE, PATH, BRUSH
    }

    /** Told the picture's on-screen rect whenever it changes (a new picture or a new size). */
    public interface OnImageDisplayRectChangedListener {
        void onChanged(Rect rect);
    }

    private static final int MAX_SIDE = 2048;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap srcBitmap;
    private Bitmap mosaicBitmap;
    private Bitmap resultBitmap;
    private Mode mode = Mode.NONE;
    private boolean mosaicPainted;
    private boolean brushPainted;
    private final RectF displayRect = new RectF();
    private Path currentPath;
    private float lastX;
    private float lastY;
    private OnImageDisplayRectChangedListener displayListener;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MosaicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (Paint p : new Paint[]{mosaicPaint, brushPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
        }
        brushPaint.setColor(Color.RED);
    }

    /** Loads the picture (may run off the main thread), scaled down to at most MAX_SIDE a side. */
    public void setSrcPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        post(() -> setSrcBitmap(bitmap));
    }

    /** Shows bitmap as the picture to edit; null shows nothing. */
    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        mosaicBitmap = bitmap == null ? null : pixelate(bitmap);
        if (mosaicBitmap != null) {
            mosaicPaint.setShader(new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        reset();
        updateDisplayRect(getWidth(), getHeight());
    }

    /** The picture in blocks of about a fortieth of its longer side. */
    static Bitmap pixelate(Bitmap bitmap) {
        int block = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 40);
        int w = Math.max(1, bitmap.getWidth() / block);
        int h = Math.max(1, bitmap.getHeight() / block);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, false);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean hasMosaicPath() {
        return mosaicPainted;
    }

    public boolean hasBrushPath() {
        return brushPainted;
    }

    /** Takes every stroke off: the picture is the original again. */
    public void reset() {
        mosaicPainted = false;
        brushPainted = false;
        resultBitmap = srcBitmap == null ? null : srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    /** Like reset, and leaves the painting modes. */
    public void clear() {
        reset();
        mode = Mode.NONE;
    }

    /** A copy of the edited picture at its own size, or null with no picture. */
    public Bitmap getMosaicBitmap() {
        return resultBitmap == null ? null : resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The picture's rect in the view. */
    public RectF getImageZoomRect() {
        return new RectF(displayRect);
    }

    /** The picture's rect in the view in whole pixels, or null with no picture. */
    public Rect getImageDisplayRect() {
        if (srcBitmap == null || displayRect.isEmpty()) {
            return null;
        }
        Rect rect = new Rect();
        displayRect.round(rect);
        return rect;
    }

    public void setOnImageDisplayRectChangedListener(OnImageDisplayRectChangedListener listener) {
        this.displayListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplayRect(w, h);
    }

    private void updateDisplayRect(int w, int h) {
        if (srcBitmap == null || w == 0 || h == 0) {
            displayRect.setEmpty();
            return;
        }
        float scale = Math.min(w * 1f / srcBitmap.getWidth(), h * 1f / srcBitmap.getHeight());
        float dw = srcBitmap.getWidth() * scale;
        float dh = srcBitmap.getHeight() * scale;
        displayRect.set((w - dw) / 2f, (h - dh) / 2f, (w + dw) / 2f, (h + dh) / 2f);
        float strokeWidth = 30 / scale;
        mosaicPaint.setStrokeWidth(strokeWidth);
        brushPaint.setStrokeWidth(strokeWidth / 3);
        if (displayListener != null) {
            displayListener.onChanged(getImageDisplayRect());
        }
        invalidate();
    }

    private float toBitmapX(float x) {
        return (x - displayRect.left) * srcBitmap.getWidth() / displayRect.width();
    }

    private float toBitmapY(float y) {
        return (y - displayRect.top) * srcBitmap.getHeight() / displayRect.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mode == Mode.NONE || resultBitmap == null || displayRect.isEmpty()) {
            return false;
        }
        float x = toBitmapX(event.getX());
        float y = toBitmapY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                currentPath.lineTo(x + 0.1f, y);
                paintPath();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath = new Path();
                    currentPath.moveTo(lastX, lastY);
                    currentPath.lineTo(x, y);
                    paintPath();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void paintPath() {
        Canvas canvas = new Canvas(resultBitmap);
        if (mode == Mode.PATH) {
            canvas.drawPath(currentPath, mosaicPaint);
            mosaicPainted = true;
        } else {
            canvas.drawPath(currentPath, brushPaint);
            brushPainted = true;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resultBitmap != null && !displayRect.isEmpty()) {
            canvas.drawBitmap(resultBitmap, null, displayRect, bitmapPaint);
        }
    }
}
