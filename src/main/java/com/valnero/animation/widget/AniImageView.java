package com.valnero.animation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valnero.animation.data.AniPicInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows background pictures ({@link AniPicInfo}) in order, each in its area of a view baseWidth
 * units wide, scaled to this view (and by compose to an export frame) by width.
 */
public class AniImageView extends View {

    private ArrayList<AniPicInfo> mPicInfos = new ArrayList<>();
    private final HashMap<String, Bitmap> mBitmaps = new HashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public AniImageView(Context context) {
        super(context);
    }

    public AniImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AniImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The pictures to show (the list itself, so the caller's changes show after a redraw). */
    public void setPicInfos(ArrayList<AniPicInfo> picInfos) {
        mPicInfos = picInfos != null ? picInfos : new ArrayList<>();
        postInvalidate();
    }

    private Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = mBitmaps.get(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                mBitmaps.put(path, bitmap);
            }
        }
        return bitmap;
    }

    private void drawPictures(Canvas canvas, float width) {
        for (AniPicInfo info : new ArrayList<>(mPicInfos)) {
            Bitmap bitmap = getBitmap(info.getPath());
            RectF area = info.getDrawArea();
            if (bitmap == null || area == null || info.getBaseWidth() <= 0) {
                continue;
            }
            float scale = width / info.getBaseWidth();
            RectF dst = new RectF(area.left * scale, area.top * scale, area.right * scale, area.bottom * scale);
            canvas.drawBitmap(bitmap, null, dst, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        drawPictures(canvas, getWidth());
        canvas.restore();
    }

    /** Draws the pictures into an export frame, filled to its width. */
    public void compose(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
        drawPictures(canvas, canvas.getWidth());
        canvas.restore();
    }
}
