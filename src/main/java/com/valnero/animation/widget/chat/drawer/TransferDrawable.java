/*
 * Draws a money-transfer card onto a Canvas whose origin is the anchor point, using the same
 * placement, tailed bubble and avatar box as the red-packet card. The style, note text, amount and
 * type label come from TransferMessageInfo. The bubble is filled straight from PopPathGenerator's
 * paints. Over it go a cached icon, the amount to two decimals, a note or received-status line, a
 * label and a divider. drawLeft and drawRight only fix the side, and getBounds returns the bare
 * scaled card size.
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
import com.valnero.animation.widget.chat.TransferMessageInfo;

import java.util.ArrayList;

public class TransferDrawable{
    private static final int WIDTH = 278;
    private static final int HEIGHT = 91;

    private Context mContext;

    public TransferDrawable(Context context){
        this.mContext = context;
    }

    /**
     * Width is measureText truncated to int. Height is descent minus ascent, so it depends only on
     * font size, not on the string.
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
     * isAlreadyReceiveOwner drives the opened paints, the icon key, the status text and the
     * divider color. The returned rect is the card's area in the caller's coordinates after the
     * -15 shift.
     */
    public RectF draw(Canvas canvas, TransferMessageInfo info, boolean isRight, boolean isAlreadyReceiveOwner, boolean showAvatar, float zoom){
        int popStyle = info.getPopStyle();
        String text = info.getText();
        float money = info.getMoney();
        Bitmap bitmap = RefuseMessageConfig.getIconBitmap(mContext);
        float width = WIDTH * zoom;
        float height = HEIGHT * zoom;
        canvas.save();
        if(isRight){
            canvas.translate(-width, -15);
        }else{
            canvas.translate(0, -15);
        }
        // Same layout as the red-packet card: a right card is shifted left by its width, and the
        // avatar box is a fixed 36x36 square placed 20 units outside the card.
        RectF rect = new RectF(0, 0, width, height);
        RectF rectF = null;
        if(isRight){
            rectF = new RectF(rect.left - 20 - 36, rect.centerY() - 18, rect.left - 20, rect.centerY() + 18);
        }else{
            rectF = new RectF(rect.right + 20, rect.centerY() - 18, rect.right + 20 + 36, rect.centerY() + 18);
        }

        if(showAvatar && bitmap != null){
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, null);
        }
        Paint[] paints = PopPathGenerator.getPaints(rect, popStyle, isAlreadyReceiveOwner);
        Paint paint1 = paints[0];
        Paint paint2 = paints[1];
        Path path = PopPathGenerator.getDirectionPath(rect, isRight);
        // There is no white underlay here, so an alpha-150 fill from the opened state blends with
        // whatever lies beneath the card.
        if(paint1 != null){
            canvas.drawPath(path, paint1);
        }
        if(paint2 != null){
            canvas.drawPath(path, paint2);
        }
        // The nested save keeps the scale separate, so everything below is laid out in unscaled
        // WIDTH x HEIGHT units.
        canvas.save();

        //缩放参数
        canvas.scale(zoom, zoom);
        //画转账图标
        String key = null;
        if(!isAlreadyReceiveOwner){
            key = "ico_zhuanzhang";
        }else{
            key = "ico_zhuanzhang_pre";
        }
        // Cache lookup by name at 100x100. On a miss the drawable id is found by name, decoded and
        // stored.
        Bitmap cacheBitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(key, 100, 100);
        if(cacheBitmap == null){
            int resId = mContext.getResources().getIdentifier(key, "drawable",
                    mContext.getPackageName());
            cacheBitmap = BitmapUtils.decodeBitmap(mContext, resId, 100, 100);
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(cacheBitmap, key, 100, 100);
        }
        //图标
        canvas.drawBitmap(cacheBitmap, new Rect(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight()),
                new RectF(11, 16, 11 + 32, 16 + 32), null);
        //文字
        Paint paintMoney = new Paint();
        // Amount paint: size 21 in unscaled units.
        paintMoney.setColor(Color.parseColor("#FFFFFF"));
        paintMoney.setTextSize(21);
        // Pieces from EditTextUtils.splitStrWidthEmoji beyond the first 10 are dropped.
        if(!TextUtils.isEmpty(text)){
            ArrayList<String> arrayListEmoji = EditTextUtils.splitStrWidthEmoji(text);
            if(arrayListEmoji.size() > 10){
                text = EditTextUtils.substring(arrayListEmoji, 0, 10);
            }
        }
        // Two decimals after the ¥ sign, so 12.5 gives "¥12.50". String.format uses the default
        // locale, which can change the decimal separator.
        String moneyStr = String.format("¥%.2f",money);
        Rect bounds = getTextWidthHeight(moneyStr, paintMoney);
        Paint.FontMetricsInt fontMetricsInt = paintMoney.getFontMetricsInt();
        // The amount line box starts at y = 6.4 and the note line box at y = 38.4.
        float y = 6.4f;
        canvas.drawText(moneyStr, 55f, y + bounds.height() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2,
                paintMoney);
        // The received status replaces the note. A null note becomes an empty string, so the
        // measuring and drawing below always get a string.
        if(isAlreadyReceiveOwner){
            text = "已被领取";
        }else if(text == null){
            text = "";
        }
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setTextSize(16);
        bounds = getTextWidthHeight(text, paint);
        fontMetricsInt = paint.getFontMetricsInt();
        y = 38.4f;
        canvas.drawText(text, 55, bounds.height() / 2 + y - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, paint);
        paint.setTextSize(16);
        bounds = getTextWidthHeight(text, paint);
        fontMetricsInt = paint.getFontMetricsInt();
        y = 38.4f;
        canvas.drawText(text, 55, bounds.height() / 2 + y - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, paint);

        Paint paintType = new Paint();
        paintType.setColor(Color.parseColor("#FFFFFF"));
        paintType.setTextSize(12);
        // Only the height is used. It comes from the size-12 paint, not from the contents of text.
        bounds = getTextWidthHeight(text, paintType);
        fontMetricsInt = paintType.getFontMetricsInt();
        y = 69.6f;
        // The label comes from info rather than a fixed string. It sits at x = 11, in line with
        // the icon's left edge.
        canvas.drawText(info.getTransferTypeText(), 11, bounds.height() / 2 + y - (fontMetricsInt.bottom + fontMetricsInt.top) / 2,
                paintType);
        Paint linePaint = new Paint();
        // The divider color follows the received state, as in the red-packet card.
        if(!isAlreadyReceiveOwner){
            linePaint.setColor(Color.parseColor("#FFB749"));
        }else{
            linePaint.setColor(Color.parseColor("#FFFFFF"));
        }
        linePaint.setStrokeWidth(0.5f);
        canvas.drawLine(12, 64, WIDTH - 12, 64, linePaint);
        canvas.restore();
        canvas.restore();
        // rect starts at the origin, so this only reapplies the translation. At zoom 1 a left card
        // returns (0, -15, 278, 76).
        if(isRight){
            return new RectF(rect.left - width, rect.top - 15, rect.right - width, rect.bottom - 15);
        }else{
            return new RectF(rect.left, rect.top - 15, rect.right, rect.bottom - 15);
        }
    }

    public RectF drawLeft(Canvas canvas, TransferMessageInfo info, boolean isAlreadyReceiveOwner, boolean showAvatar, float zoom){
        return draw(canvas, info, false, isAlreadyReceiveOwner,showAvatar,zoom);
    }

    public RectF drawRight(Canvas canvas, TransferMessageInfo info, boolean isAlreadyReceiveOwner, boolean showAvatar, float zoom){
        return draw(canvas, info, true, isAlreadyReceiveOwner,showAvatar,zoom);
    }

    /**
     * Truncated scaled size with no extra height. At zoom 2 this gives 556 x 182.
     */
    public Rect getBounds(float zoom){
        int width = (int) (WIDTH * zoom);
        int height = (int) (HEIGHT * zoom);
        return new Rect(0, 0, width, height);

    }
}
