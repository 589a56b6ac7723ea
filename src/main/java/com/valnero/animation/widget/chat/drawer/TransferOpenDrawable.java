/*
 * Draws a fixed-size received-transfer chat bubble onto a caller's Canvas and reports where it
 * landed. draw moves the canvas up by 15, and for the right side also left by the bubble width. It
 * places an optional icon from RefuseMessageConfig beside the bubble and fills and strokes the
 * bubble shape from PopPathGenerator. It then scales the canvas so the transfer icon, amount,
 * status text, divider and transfer type are laid out in 278 by 91 design units. drawLeft and
 * drawRight pick the side, and getBounds gives the scaled size.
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

import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.chat.RefuseMessageConfig;
import com.valnero.animation.widget.chat.TransferOpenMessageInfo;

public class TransferOpenDrawable {
    /**
     * Design-unit size of the bubble; every inner position below assumes this box before scaling.
     */
    private static final int WIDTH = 278;
    private static final int HEIGHT = 91;


    private Context mContext;

    public TransferOpenDrawable(Context context) {
        this.mContext = context;
    }

    /**
     * Width is measureText truncated to int; height is the font's descent minus ascent, so it
     * depends only on the paint, not on which characters are passed.
     */
    private Rect getTextWidthHeight(String text, Paint textPaint) {
        Rect rect = new Rect();
        /** 文本宽度 注意。这个是为浮点类型的**/
        float mTxtZiiWidth = textPaint.measureText(text);
        /** 文本高度 **/
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int mTxtZiiHeight = fontMetricsInt.descent - fontMetricsInt.ascent;

        rect.left = 0;
        rect.right = (int) mTxtZiiWidth;
        rect.top = 0;
        rect.bottom = mTxtZiiHeight;
        return rect;
    }

    /**
     * Returns the bubble area in the canvas coordinates the caller had before the call, which is
     * the drawn box shifted by the same offsets as the translate below. Both save calls are
     * matched by restores, so the caller's canvas state is unchanged afterwards.
     */
    public RectF draw(Canvas canvas, TransferOpenMessageInfo messageInfo, boolean isRightOrLeft, boolean needDrawIcon, float screenScaleFactor) {
        Bitmap bitmap = RefuseMessageConfig.getIconBitmap(mContext);
        int popStyle = messageInfo.getPopStyle();
        float money = messageInfo.getMoney();
        float width = WIDTH * screenScaleFactor;
        float height = HEIGHT * screenScaleFactor;
        canvas.save();
        //这句是移动画布
        if (isRightOrLeft) {
            // A right-side bubble ends at the current origin instead of starting there; e.g. with
            // factor 1 it spans x from -278 to 0.
            canvas.translate(-width, -15);
        } else {
            canvas.translate(0, -15);
        }
        //这是要返回的区域范围
        RectF bitmapDstRect = new RectF(0, 0, width, height);

        RectF iconRectF = null;
        if (isRightOrLeft) {
            // A 36 by 36 icon sits 20 units outside the bubble, vertically centred: left of a
            // right-side bubble, right of a left-side one. The later scale does not apply to it,
            // and 36 / 2 is integer 18.
            iconRectF = new RectF(bitmapDstRect.left - 20 - 36, bitmapDstRect.centerY() - 36 / 2, bitmapDstRect.left - 20, bitmapDstRect.centerY() + 36 / 2);
        } else {
            iconRectF = new RectF(bitmapDstRect.right + 20, bitmapDstRect.centerY() - 36 / 2, bitmapDstRect.right + 20 + 36, bitmapDstRect.centerY() + 36 / 2);
        }

        if (needDrawIcon && bitmap != null) {
            //画图标
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), iconRectF, null);
        }

        //画块
        Paint paintBg, paintStroke;
        // Index 0 is the fill paint and index 1 the stroke paint; either may be null and is then
        // skipped.
        Paint[] paints = PopPathGenerator.getPaints(bitmapDstRect, popStyle, true);
        paintBg = paints[0];
        paintStroke = paints[1];

        Path p = PopPathGenerator.getDirectionPath(bitmapDstRect, isRightOrLeft);
        if (paintBg != null) canvas.drawPath(p, paintBg);
        if (paintStroke != null) canvas.drawPath(p, paintStroke);


        //将画面全部减小
        canvas.save();
        // From here on coordinates are in design units; e.g. a factor of 2 turns the 278-wide
        // layout into 556 pixels.
        canvas.scale(screenScaleFactor, screenScaleFactor);


        //画转账图标
        String iconPath = "ico_zhuanzhang_pre";
        // Looks the icon up in the shared bitmap cache at 100 by 100 first; on a miss it resolves
        // the drawable by name, decodes it at that size and stores it so later bubbles reuse it.
        Bitmap bmp = ChatBitmapCacheLoader.getInstance().getCacheBitmap(iconPath, 100, 100);
        if (bmp == null) {
            int resourceId = mContext.getResources().getIdentifier(iconPath, "drawable", mContext.getPackageName());
            bmp = BitmapUtils.decodeBitmap(mContext, resourceId, 100, 100);
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(bmp, iconPath, 100, 100);
        }

        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new RectF(11, 16, 11 + 32, 16 + 32), null);

        //画金额
        Paint textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setTextSize(21);

        // e.g. a money value of 12.5 gives "¥12.50".
        String rmoney = "¥" + String.format("%.2f", money);
        Rect textRect = getTextWidthHeight(rmoney, textPaint);
        //文字垂直居中
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the text on a line at 6.4 plus half the text height; subtracting half of bottom
        // plus top turns that centre into a baseline. Both halves use integer division.
        float v = 6.4f + textRect.height() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
        canvas.drawText(rmoney, 55, v, textPaint);

        //画已收款
        Paint textPaintRich = new Paint();
        textPaintRich.setColor(Color.parseColor("#FFFFFF"));
        textPaintRich.setTextSize(16);

        String rtext = "已收款";
        Rect textRectRich = getTextWidthHeight(rtext, textPaintRich);
        Paint.FontMetricsInt fontMetricsIntRich = textPaintRich.getFontMetricsInt();

        float v1 = 38.4f + textRectRich.height() / 2 - (fontMetricsIntRich.bottom + fontMetricsIntRich.top) / 2;
        canvas.drawText(rtext, 55, v1, textPaintRich);


        //画已收款
        Paint textPaintRich2 = new Paint();
        textPaintRich2.setColor(Color.parseColor("#FFFFFF"));
        textPaintRich2.setTextSize(16);

        String rtext2 = "已收款";
        Rect textRectRich2 = getTextWidthHeight(rtext2, textPaintRich2);
        Paint.FontMetricsInt fontMetricsInt2 = textPaintRich2.getFontMetricsInt();

        float v3 = 38.4f + textRectRich2.height() / 2 - (fontMetricsInt2.bottom + fontMetricsInt2.top) / 2;
        canvas.drawText(rtext2, 55, v3, textPaintRich2);


        //画转账类型
        Paint textPaintType = new Paint();
        textPaintType.setColor(Color.parseColor("#FFFFFF"));
        textPaintType.setTextSize(12);

        // Measuring the status string at the type's size is enough, because only the height is
        // used and it depends on the font metrics alone.
        Rect textRectRich3 = getTextWidthHeight(rtext, textPaintType);
        Paint.FontMetricsInt fontMetricsInt3 = textPaintType.getFontMetricsInt();

        String transferType = messageInfo.getTransferType();
        float v4 = 69.6f + textRectRich3.height() / 2 - (fontMetricsInt3.bottom + fontMetricsInt3.top) / 2;
        canvas.drawText(transferType, 11, v4, textPaintType);

        //画分割线
        Paint paintLine = new Paint();
        paintLine.setColor(Color.parseColor("#FFFFFF"));
        paintLine.setStrokeWidth(0.5f);
        // The divider runs 12 units in from each side of the 278-unit width, at y 64, between the
        // status text and the type line.
        canvas.drawLine(12, 64, 278 - 12, 64, paintLine);

        canvas.restore();

        canvas.restore();

        if (isRightOrLeft) {
            // Shifts the box by the same -width and -15 used in the translate.
            return new RectF(bitmapDstRect.left - width, bitmapDstRect.top - 15, bitmapDstRect.right - width, bitmapDstRect.bottom - 15);
        } else {
            return new RectF(bitmapDstRect.left, bitmapDstRect.top - 15, bitmapDstRect.right, bitmapDstRect.bottom - 15);
        }
    }

    public RectF drawLeft(Canvas canvas, TransferOpenMessageInfo messageInfo, boolean needDrawIcon, float f) {
        return draw(canvas, messageInfo, false, needDrawIcon, f);
    }

    public RectF drawRight(Canvas canvas, TransferOpenMessageInfo messageInfo, boolean needDrawIcon, float f) {
        return draw(canvas, messageInfo, true, needDrawIcon, f);
    }

    /**
     * Truncates the scaled size; e.g. factor 1.5 gives 417 by 136, since 91 times 1.5 is 136.5.
     */
    public Rect getBounds(float f) {
        return new Rect(0, 0, (int) (WIDTH * f), (int) (HEIGHT * f));
    }
}
