package com.valnero.animation.widget.chat.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a picture shown in the middle of the chat (a system picture message), centred on x 300,
 * its longer side at most MAX_SIZE.
 */
public class ChatSysImgMessageDrawer {

    public static final int MAX_SIZE = 400;

    private final Context mContext;

    public ChatSysImgMessageDrawer(Context context) {
        mContext = context;
    }

    public Rect getBounds(Bitmap bitmap) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float ratio = Math.min(1f, MAX_SIZE / Math.max(w, h));
        return new Rect(0, 0, (int) (w * ratio), (int) (h * ratio));
    }

    public RectF draw(Canvas canvas, Bitmap bitmap) {
        Rect bounds = getBounds(bitmap);
        RectF dst = new RectF(300f - bounds.width() / 2f, 0, 300f + bounds.width() / 2f, bounds.height());
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst,
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }
}
