/*
 * Draws a red-packet message card onto a Canvas whose origin is the anchor point. draw paints a
 * tailed bubble from PopPathGenerator over a white underlay, plus an optional avatar, a cached
 * icon, a trimmed title, a status line when opened, a label and a divider. drawLeft and drawRight
 * only fix the side. getBounds gives the scaled size for layout. drawOpenMessage draws a one-line
 * notice of a small icon, a nickname and a label, centered on x = 300. Icons come from
 * ChatBitmapCacheLoader by resource name and are decoded and stored on a miss. Every canvas.save
 * is matched by a restore, so the caller's matrix is unchanged afterwards.
 */
package com.valnero.animation.widget.chat.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.chat.RefuseMessageConfig;

import java.util.ArrayList;

public class RedPacketDrawer{
    /**
     * Base card size in unscaled units. The bubble is sized as WIDTH * zoom, and the inner content
     * is drawn in these units under canvas.scale.
     */
    private static final int WIDTH = 278;
    private static final int HEIGHT = 91;

    private Context mContext;

    public RedPacketDrawer(Context context){
        mContext = context;
    }

    /**
     * Width is measureText truncated to int. Height is descent minus ascent (ascent is negative),
     * so it depends only on the paint's font and size, not on the string.
     */
    private Rect getTextWidthHeight(String str, Paint paint){
        Rect rect = new Rect();
        float textWidth = paint.measureText(str);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int textHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        rect.left = 0;
        rect.right = (int) textWidth;
        rect.top = 0;
        rect.bottom = textHeight;
        return rect;
    }

    /**
     * A left card extends right from the origin and a right card extends left by its width; both
     * are shifted up 15. The result is the card rect in the caller's coordinates.
     */
    public RectF draw(Canvas canvas,String text,float money,boolean isRight,int popStyle,boolean isOpen,boolean showAvatar,float zoom){
        Bitmap bitmap = RefuseMessageConfig.getIconBitmap(mContext);
        float width = WIDTH * zoom;
        float height = HEIGHT * zoom;


        canvas.save();

        if(isRight){
            // The -15 shift puts the tail tip at top + 22, that is y = 7 relative to the origin.
            canvas.translate(-width, -15);
        }else{
            canvas.translate(0, -15);
        }
        RectF rect = new RectF(0, 0, width, height);
        RectF rectF = null;

        if(isRight){
            // The avatar box is a 36x36 square placed 20 units outside the card and centered
            // vertically. These sizes ignore zoom; at zoom 1 centerY is 45.5, so the box spans y
            // 27.5 to 63.5.
            rectF = new RectF(rect.left - 20 - 36, rect.centerY() - 18, rect.left - 20, rect.centerY() + 18);
        }else{
            rectF = new RectF(rect.right + 20, rect.centerY() - 18, rect.right + 20 + 36, rect.centerY() + 18);
        }

        if(showAvatar && bitmap != null){
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, null);
        }






        // Passing isOpen makes an opened card use the lighter or translucent fill from the
        // three-argument overload.
        Paint[] paints = PopPathGenerator.getPaints(rect, popStyle,isOpen);
        Paint paint1 = paints[0];
        Paint paint2 = paints[1];

        Path path = PopPathGenerator.getDirectionPath(rect, isRight);
        // The white underlay is drawn first, so a translucent alpha-150 fill blends over white
        // rather than over whatever lies beneath the card.
        if(paint1 != null){
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawPath(path, paint);
            canvas.drawPath(path, paint1);
        }
        if(paint2 != null){
            canvas.drawPath(path, paint2);
        }

        // A nested save keeps the scale separate from the translation, so the first restore below
        // removes only the scale.
        canvas.save();

        //缩放图片
        canvas.scale(zoom, zoom);
        //画不同状态红包图标
        String keyRedPack = null;
        if(!isOpen){
            keyRedPack = "ico_hongbao";
        }else{
            keyRedPack = "ico_hongbao_opened";
        }
        // Cache lookup by name at 100x100. On a miss the drawable id is found by name, decoded at
        // that size and stored for later calls.
        Bitmap cacheBitmapRedPack = ChatBitmapCacheLoader.getInstance().getCacheBitmap(keyRedPack, 100, 100);
        if(cacheBitmapRedPack == null){
            int imgAvatar1 = mContext.getResources().getIdentifier(keyRedPack, "drawable",
                    mContext.getPackageName());
            cacheBitmapRedPack = BitmapUtils.decodeBitmap(mContext, imgAvatar1, 100, 100);
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(cacheBitmapRedPack, keyRedPack, 100, 100);
        }
        //图标
        canvas.drawBitmap(cacheBitmapRedPack, new Rect(0, 0, cacheBitmapRedPack.getWidth(), cacheBitmapRedPack.getHeight()),
                new RectF(16, 16, 16 + 29, 16 + 34), null);
        //文字
        Paint paint = new Paint();
        // Title paint: size 21 in unscaled units, so its real size follows zoom.
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setTextSize(21);
        Rect bounds = null;
        // The text is split with EditTextUtils.splitStrWidthEmoji; when there are more than 10
        // pieces, only the first 10 are kept.
        if(!TextUtils.isEmpty(text)){
            ArrayList<String> arrayListEmoji = EditTextUtils.splitStrWidthEmoji(text);
            if(arrayListEmoji.size() > 10){
                text = EditTextUtils.substring(arrayListEmoji, 0, 10);
            }
        }
        bounds = getTextWidthHeight(text, paint);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The baseline is y + height / 2 - (bottom + top) / 2, which centers the text on a line
        // box that starts at y; both divisions are integer. For example, with height 24, top -20
        // and bottom 5, the baseline is 12 + 16.8 + 7 = 35.8.
        float y = 16.8f;
        // When opened, the title moves up to y = 14 and a size-11 status line starts 2 units below
        // the title's height.
        if(isOpen){
            y = 14;
            canvas.drawText(text, 56.8f, bounds.height() / 2 + y - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, paint);
            y = y + bounds.height() + 2;
            paint.setTextSize(11);
            text = "已领取";
            bounds = getTextWidthHeight(text, paint);
            fontMetricsInt = paint.getFontMetricsInt();
            canvas.drawText(text, 56.8f, y + bounds.height() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, paint);
        }else{
            canvas.drawText(text, 56.8f, bounds.height() / 2 + y - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, paint);
        }

        Paint paintType = new Paint();
        paintType.setColor(Color.parseColor("#FFFFFF"));
        paintType.setTextSize(12);
        // Only the height of these bounds is used. It depends on the size-12 paint, not on which
        // string is in text, so the label's position stays fixed.
        bounds = getTextWidthHeight(text, paintType);
        fontMetricsInt = paintType.getFontMetricsInt();
        y = 69.6f;
        // The label sits at y = 69.6, just below the divider at y = 64.
        canvas.drawText("红包", 19.2f, bounds.height() / 2 + y - (fontMetricsInt.bottom + fontMetricsInt.top) / 2,
                paintType);


        Paint linePaint = new Paint();
        // The divider color follows the opened state.
        if(!isOpen){
            linePaint.setColor(Color.parseColor("#FFB749"));
        }else{
            linePaint.setColor(Color.parseColor("#FFFFFF"));
        }
        linePaint.setStrokeWidth(0.5f);
        // Drawn in unscaled units from 12 to WIDTH - 12, so the canvas scale stretches it with the
        // card.
        canvas.drawLine(12, 64, WIDTH - 12, 64, linePaint);

        canvas.restore();

        canvas.restore();
        if(isRight){
            // rect is (0, 0, width, height), so this only reapplies the translation. At zoom 1 a
            // right card returns (-278, -15, 0, 76).
            return new RectF(rect.left - width, rect.top - 15, rect.right - width, rect.bottom - 15);
        }else{
            return new RectF(rect.left, rect.top - 15, rect.right, rect.bottom - 15);
        }
    }

    public RectF drawLeft(Canvas canvas,String text,float money,int popStyle,boolean isOpen,boolean showAvatar,float zoom){
        return draw(canvas, text, money, false, popStyle, isOpen,showAvatar,zoom);
    }

    public RectF drawRight(Canvas canvas,String text,float money,int popStyle,boolean isOpen,boolean showAvatar,float zoom){
        return draw(canvas, text, money, true, popStyle, isOpen,showAvatar,zoom);
    }

    /**
     * Truncated scaled size with 20 extra units of height. At zoom 1.5 this gives 417 x 156, since
     * 91 * 1.5 = 136.5 truncates to 136. The avatar and the tail lie outside this rect.
     */
    public Rect getBounds(float zoom){
        int width = (int) (WIDTH * zoom);
        int height = (int) (HEIGHT * zoom);
        return new Rect(0,0, width, height + 20);

    }

    /**
     * Drawn in unzoomed units. The total width is the nickname plus label width plus 22 for the
     * icon and gap; half of it is subtracted from 300 to center the row. For example, a width of
     * 222 gives x = 189.
     */
    public void drawOpenMessage(Canvas canvas,String nickName){
        canvas.save();

        Paint paint = new Paint();
        paint.setTextSize(19);
        int groupMessageLen = getTextWidthHeight(nickName + "红包", paint).width() + 22;
        float x = 300 - groupMessageLen / 2f;
        canvas.translate(x, 0);
        //画红包小图标
        String redPackBitmapKey = "ico_hongbao_small";
        Bitmap cacheBitmapRedPack = ChatBitmapCacheLoader.getInstance().getCacheBitmap(redPackBitmapKey, 100, 100);
        if(cacheBitmapRedPack == null){
            int imgAvatar1 = mContext.getResources().getIdentifier(redPackBitmapKey, "drawable",
                    mContext.getPackageName());
            cacheBitmapRedPack = BitmapUtils.decodeBitmap(mContext, imgAvatar1, 100, 100);
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(cacheBitmapRedPack, redPackBitmapKey, 100, 100);
        }
        //图标
        canvas.drawBitmap(cacheBitmapRedPack, new Rect(0, 0, cacheBitmapRedPack.getWidth(), cacheBitmapRedPack.getHeight()),
                new RectF(0, 0, 0 + 19, 0 + 22), null);

        //文字
        paint.setColor(Color.parseColor("#A0B0BA"));
        paint.setTextSize(19);
        Rect bounds = getTextWidthHeight(nickName, paint);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centers the text on a line box that starts at y = 0, level with the top of the icon.
        float y = bounds.height() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
        canvas.drawText(nickName, 22, y, paint);
        // The label starts right after the nickname, offset by the same 22 units that the nickname
        // is offset from the icon.
        int noteLen = bounds.width() + 22;

        paint.setColor(Color.parseColor("#FF0000"));
        canvas.drawText("红包", noteLen, y, paint);
        canvas.restore();
    }
}
