/*
 * setVideoPath reads one frame of the video into a Bitmap on the calling thread and schedules a
 * redraw. onDraw clears to black, then scales that Bitmap to the view's full rectangle without
 * keeping its aspect ratio. A blank path or any runtime failure while reading leaves frame null.
 */
package com.dalmeren.videoextend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * [视频拉伸预览] Shows the video's first frame stretched over the whole view, as the stretched
 * export will look at the view's ratio. A video with no frame to read shows a black view.
 */
public class ExtendView extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private String videoPath;
    private Bitmap frame;

    public ExtendView(Context context) {
        this(context, null);
    }

    public ExtendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // A new path replaces the old frame, or clears it when none can be read.
        frame = readFirstFrame(videoPath);
        // postInvalidate also works when this is called off the UI thread.
        postInvalidate();
    }

    public String getVideoPath() {
        return videoPath;
    }

    private static Bitmap readFirstFrame(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // This is the frame at or near time 0; it may be null when there is none.
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Released in every case; failures on release are ignored.
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (frame != null) {
            // A null source rect draws the whole bitmap into the destination.
            canvas.drawBitmap(frame, null, new RectF(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
    }
}
