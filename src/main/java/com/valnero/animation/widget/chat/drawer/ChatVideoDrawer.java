/*
 * Draws a video message: the cover picture, sized so its longer side equals 300*scale, inside a
 * clipped chat bubble, plus a centered play button, right-aligned duration text and an optional
 * chat icon. Returns the bubble rectangle in caller coordinates. getBounds applies the same fit
 * with truncation to int for measuring. drawLeft and drawRight only choose the mirror flag.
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

import com.valnero.animation.widget.chat.RefuseMessageConfig;

public class ChatVideoDrawer {
    private Context mContext;

    public ChatVideoDrawer(Context context){
        mContext =context;
    }
    /**
     * 画聊天界面视频
     * @param canvas 画布
     * @param picture 图片
     * @param playBtnPic 播放图标
     * @param durationTxt 时长文字
     * @param popType 气泡类型
     * @param mirror 是否翻转
     * @param showChatIcon 是否显示图标
     * @param scale 范围从0-1 ，表示缩放比例，0到1之间，只有这里决定了气泡的缩放
     * @return bounds
     */
    public RectF draw(Canvas canvas,Bitmap picture,Bitmap playBtnPic,String durationTxt,boolean mirror,int popType,boolean showChatIcon,float scale) {
        Bitmap iconBitmap= RefuseMessageConfig.getIconBitmap(mContext);
        float w=picture.getWidth();
        float h=picture.getHeight();

        float max=300*scale;
        float suitableSize=0;
        // The larger of the two side ratios is used so the picture keeps its proportions. For
        // example, 1280 by 720 at scale 0.5 gives ratios 8.53 and 4.8, so both sides are divided
        // by 8.53, giving 150 by 84.4.
        float maxFscale=w/max;
        float maxSscale=h/max;
        if (maxFscale>maxSscale){
            suitableSize=maxFscale;
        }else {
            suitableSize=maxSscale;
        }
        float realW=w/suitableSize;
        float realH=h/suitableSize;
        Rect src=new Rect(0,0,picture.getWidth(),picture.getHeight());

        //开启镜像
        canvas.save();
        if (mirror){
            // Mirrored bubbles cover x from -realW to 0, so the origin passed in is their right
            // edge.
            canvas.translate(-realW,0);
        }

        //气泡的矩形区域
        RectF bRect=new RectF(0,0,realW,realH);
        //图标区域
        RectF iconRect=mirror? new RectF(bRect.left-20-36,bRect.centerY()-18,bRect.left-20,bRect.centerY()+18): new RectF(bRect.right+20,bRect.centerY()-18,bRect.right+20+36,bRect.centerY()+18);

        // 画图标
        if (showChatIcon&&iconBitmap!=null){
            canvas.drawBitmap(iconBitmap,new Rect(0,0,iconBitmap.getWidth(),iconBitmap.getHeight()),iconRect,null);
        }


        //气泡的路径
        Path bPath = PopPathGenerator.getDirectionPath(bRect,mirror);

        // Index 0 fills the bubble and index 1 strokes it; a null entry is skipped.
        Paint[] paints = PopPathGenerator.getPaints(bRect, popType);
        Paint fill = paints[0];
        Paint stroke = paints[1];
        if (fill!=null){
            canvas.drawPath(bPath,fill);
        }

        if (stroke!=null){
            canvas.drawPath(bPath,stroke);
        }

        // Set after the bubble and icon are drawn, so only the picture, the play button and the
        // duration are clipped to the bubble outline.
        canvas.clipPath(bPath);
        if (mirror){
            // The picture is drawn 8 pixels wider than the bubble, past the right edge when
            // mirrored and past the left edge otherwise.
            canvas.drawBitmap(picture,src,new RectF(bRect.left,bRect.top,bRect.right+8,bRect.bottom),null);
        }else {
            canvas.drawBitmap(picture,src,new RectF(bRect.left-8,bRect.top,bRect.right,bRect.bottom),null);
        }

        float ww=30;
        //播放图标区域
        RectF playBtnRect =new RectF(bRect.centerX()-ww,bRect.centerY()-ww,bRect.centerX()+ww,bRect.centerY()+ww);
        canvas.drawBitmap(playBtnPic,new Rect(0,0,playBtnPic.getWidth(),playBtnPic.getHeight()), playBtnRect,null);

        Paint txtPaint = new Paint();
        txtPaint.setColor(Color.parseColor("#FFFFFF"));
        txtPaint.setTextAlign(Paint.Align.RIGHT);
        txtPaint.setTextSize(25);

        // Right alignment anchors the end of the duration text 15 pixels in from the bubble's
        // right and bottom edges, so longer text grows to the left.
        canvas.drawText(durationTxt,bRect.right-15,bRect.bottom-15,txtPaint);

        //关闭镜像
        canvas.restore();
        // Shifted by -realW to undo the mirror translation before returning.
        return mirror?new RectF(bRect.left-realW,bRect.top,bRect.right-realW,bRect.bottom):bRect;
    }

    public RectF drawLeft(Canvas canvas,Bitmap picture,Bitmap playBtnPic,String durationTxt,int popType,boolean showChatIcon,float scale) {
        return draw(canvas, picture, playBtnPic, durationTxt, false, popType, showChatIcon, scale);
    }

    public RectF drawRight(Canvas canvas,Bitmap picture,Bitmap playBtnPic,String durationTxt,int popType,boolean showChatIcon,float scale) {
        return draw(canvas, picture, playBtnPic, durationTxt, true, popType, showChatIcon, scale);
    }

    public Rect getBounds(Bitmap picture,float scale){
        float w=picture.getWidth();
        float h=picture.getHeight();

        float max=300*scale;
        float suitableSize=0;
        float maxFscale=w/max;
        float maxSscale=h/max;
        if (maxFscale>maxSscale){
            suitableSize=maxFscale;
        }else {
            suitableSize=maxSscale;
        }
        int realW= (int) (w/suitableSize);
        int realH= (int) (h/suitableSize);
        return new Rect(0,0,realW,realH);
    }
}
