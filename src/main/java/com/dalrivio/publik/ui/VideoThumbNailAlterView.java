package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.ThreadPoolUtils;

/**
 * The frames of a video as a strip across the view (the trim bars of the lite tools lie over it):
 * tiles of the video's shape side by side, each the frame at its share of the duration. The frames
 * are drawn off the main thread once startLoad() is called; recycle() frees them.
 */
public class VideoThumbNailAlterView extends View {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint emptyPaint = new Paint();
    private final int defaultHeight;
    private VirtualVideo video;
    private float aspectRatio = 1f;
    private boolean loadEnabled = true;
    private boolean showThumbnails = true;
    private Bitmap[] frames = new Bitmap[0];
    /** Counts the loads: a load that a newer one or recycle() replaced drops its frames. */
    private volatile int generation = 0;

    public VideoThumbNailAlterView(Context context) {
        this(context, null);
    }

    public VideoThumbNailAlterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.DKGRAY);
        defaultHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
    }

    /** The video whose frames are shown, and its width over height (the tiles take that shape). */
    public void setVirtualVideo(float aspectRatio, VirtualVideo video) {
        this.aspectRatio = aspectRatio > 0 && !Float.isInfinite(aspectRatio) ? aspectRatio : 1f;
        this.video = video;
    }

    /** Whether startLoad() draws the frames (on by default). */
    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }

    /** Whether the frames are shown (on by default); without them the strip is a plain bar. */
    public void setShowThumbnails(boolean show) {
        showThumbnails = show;
        invalidate();
    }

    public void loadThumbnails() {
        startLoad();
    }

    /** Draws the frames of the video for the view's size; waits for the layout when not sized yet. */
    public void startLoad() {
        if (!loadEnabled || video == null) {
            return;
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            post(this::startLoad);
            return;
        }
        final VirtualVideo source = video;
        final int height = getHeight();
        final int tileWidth = Math.max(1, Math.round(height * aspectRatio));
        final int count = Math.max(1, (int) Math.ceil(getWidth() / (float) tileWidth));
        final float duration = source.getDuration();
        final int load = ++generation;
        frames = new Bitmap[count];
        final Bitmap[] target = frames;
        final Context context = getContext();
        ThreadPoolUtils.execute(() -> {
            for (int i = 0; i < count && load == generation; i++) {
                Bitmap bitmap = Bitmap.createBitmap(tileWidth, height, Bitmap.Config.ARGB_8888);
                if (source.getSnapshot(context, duration * (i + 0.5f) / count, bitmap)) {
                    target[i] = bitmap;
                    postInvalidate();
                } else {
                    bitmap.recycle();
                }
            }
        });
    }

    /** Frees the frames; a load still running stops. */
    public void recycle() {
        generation++;
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frames = new Bitmap[0];
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : defaultHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), emptyPaint);
        if (!showThumbnails) {
            return;
        }
        Bitmap[] shown = frames;
        int tileWidth = Math.max(1, Math.round(getHeight() * aspectRatio));
        for (int i = 0; i < shown.length; i++) {
            Bitmap bitmap = shown[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                int left = i * tileWidth;
                canvas.drawBitmap(bitmap, null, new Rect(left, 0, left + tileWidth, getHeight()), bitmapPaint);
            }
        }
    }
}
