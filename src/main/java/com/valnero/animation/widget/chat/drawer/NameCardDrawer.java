/*
 * drawLeft and drawRight share draw. It fills the bubble path white, adds the style's paints[1]
 * over it, places an optional RefuseMessageConfig icon outside the bubble, then draws the card's
 * contents in unzoomed units under canvas.scale(zoom). getHeaderBitmap loads the head picture,
 * checking the shared ChatBitmapCacheLoader first and storing new loads there under the same
 * 100x100 key. The returned rectangle is the bubble in the caller's coordinates.
 */
package com.valnero.animation.widget.chat.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.chat.NameCardMessageInfo;
import com.valnero.animation.widget.chat.RefuseMessageConfig;

import java.io.File;

/**
 * Draws a contact card message at WIDTH x HEIGHT unzoomed units: the contact's head picture and
 * name on a white bubble, a divider and "个人名片" under it. The canvas origin is the bubble's right
 * edge for a message on the right and its left edge otherwise.
 */
public class NameCardDrawer {

    private static final int WIDTH = 278;
    private static final int HEIGHT = 110;
    private static final int HEADER_SIZE = 48;

    private final Context mContext;

    public NameCardDrawer(Context context) {
        mContext = context;
    }

    public Rect getBounds(float zoom) {
        // Each side is truncated to whole pixels, e.g. zoom 1.25 gives 347 x 137 from 347.5 x
        // 137.5, while draw works with the untruncated floats.
        return new Rect(0, 0, (int) (WIDTH * zoom), (int) (HEIGHT * zoom));
    }

    public RectF drawLeft(Canvas canvas, NameCardMessageInfo info, int popStyle, boolean isRefused, float zoom) {
        return draw(canvas, info, false, popStyle, isRefused, zoom);
    }

    public RectF drawRight(Canvas canvas, NameCardMessageInfo info, int popStyle, boolean isRefused, float zoom) {
        return draw(canvas, info, true, popStyle, isRefused, zoom);
    }

    /** The head picture: a file path, else a drawable name; null when neither loads. */
    private Bitmap getHeaderBitmap(String header) {
        if (TextUtils.isEmpty(header)) {
            return null;
        }
        // Lookups and stores both use the path plus 100x100 as the key, so a header that loaded
        // once is taken from the cache afterwards.
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(header, 100, 100);
        if (bitmap != null) {
            return bitmap;
        }
        // An existing file is decoded at its full size. Otherwise the string is treated as a
        // drawable name in this app's package, and getIdentifier returns 0 when no such drawable
        // exists.
        if (new File(header).exists()) {
            bitmap = BitmapFactory.decodeFile(header);
        } else {
            int resId = mContext.getResources().getIdentifier(header, "drawable", mContext.getPackageName());
            bitmap = resId == 0 ? null : BitmapUtils.decodeBitmap(mContext, resId, 100, 100);
        }
        if (bitmap != null) {
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, header, 100, 100);
        }
        return bitmap;
    }

    private RectF draw(Canvas canvas, NameCardMessageInfo info, boolean isRight, int popStyle, boolean isRefused,
                       float zoom) {
        float width = WIDTH * zoom;
        float height = HEIGHT * zoom;
        canvas.save();
        // As with the other bubbles, a right card is moved left of the origin by its zoomed width.
        canvas.translate(isRight ? -width : 0, 0);
        RectF rect = new RectF(0, 0, width, height);
        Path path = PopPathGenerator.getDirectionPath(rect, isRight);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.WHITE);
        // The fill is white whatever popStyle is; from the style, only paints[1] is used, drawn
        // over the fill.
        canvas.drawPath(path, bg);
        Paint[] paints = PopPathGenerator.getPaints(rect, popStyle);
        if (paints[1] != null) {
            canvas.drawPath(path, paints[1]);
        }
        if (isRefused) {
            Bitmap icon = RefuseMessageConfig.getIconBitmap(mContext);
            if (icon != null) {
                // These coordinates are in zoomed units and are drawn before the scale below, so
                // the 36-unit icon and its 20-unit gap do not grow with zoom.
                RectF iconArea = isRight
                        ? new RectF(rect.left - 56, rect.centerY() - 18, rect.left - 20, rect.centerY() + 18)
                        : new RectF(rect.right + 20, rect.centerY() - 18, rect.right + 56, rect.centerY() + 18);
                canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), iconArea, null);
            }
        }
        canvas.save();
        // From here on every number is in unzoomed card units (278 wide), so a zoom of 2 doubles
        // the head, text and divider together.
        canvas.scale(zoom, zoom);
        Bitmap header = getHeaderBitmap(info.getHeaderImgPath());
        // The 48-unit head sits 15 in and 14 down, ending at y 62, above the divider at 78.
        RectF headerArea = new RectF(15, 14, 15 + HEADER_SIZE, 14 + HEADER_SIZE);
        if (header != null) {
            canvas.drawBitmap(header, new Rect(0, 0, header.getWidth(), header.getHeight()), headerArea, null);
        } else {
            Paint placeholder = new Paint(Paint.ANTI_ALIAS_FLAG);
            placeholder.setColor(Color.parseColor("#CCCCCC"));
            canvas.drawRoundRect(headerArea, 4, 4, placeholder);
        }
        Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(Color.parseColor("#292929"));
        namePaint.setTextSize(22);
        Paint.FontMetrics fm = namePaint.getFontMetrics();
        String name = info.getName() == null ? "" : info.getName();
        // The name starts 12 right of the head (x 75) and is vertically centred on the head's
        // middle line (y 38).
        canvas.drawText(name, headerArea.right + 12, headerArea.centerY() - (fm.ascent + fm.descent) / 2, namePaint);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#E5E5E5"));
        linePaint.setStrokeWidth(0.5f);
        canvas.drawLine(12, 78, WIDTH - 12, 78, linePaint);
        Paint typePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        typePaint.setColor(Color.parseColor("#999999"));
        typePaint.setTextSize(12);
        canvas.drawText("个人名片", 15, 98, typePaint);
        // These two restores match the two saves: the first undoes the scale, the second the side
        // translate.
        canvas.restore();
        canvas.restore();
        return isRight ? new RectF(-width, 0, 0, height) : rect;
    }
}
