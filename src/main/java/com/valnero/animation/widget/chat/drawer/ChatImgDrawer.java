/*
 * Draws a picture message inside a chat bubble, sized so that its longer side equals 300*scale,
 * with an optional chat icon beside it, and returns the bubble rectangle in caller coordinates.
 * getBounds repeats the same sizing with integer truncation, so layout code can measure without
 * drawing. draw fills and strokes the bubble path from PopPathGenerator and then clips to that
 * path before drawing the picture.
 */
package com.valnero.animation.widget.chat.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.widget.chat.RefuseMessageConfig;

public class ChatImgDrawer {
    private Context mContext;

    public ChatImgDrawer(Context ctx) {
        mContext = ctx;
    }

    public RectF drawLeft(Canvas canvas, Bitmap picture, int popType,boolean showChatIcon,float scale) {
        return draw(canvas, picture, false, popType,showChatIcon,scale);
    }

    public RectF drawRight(Canvas canvas, Bitmap picture, int popType,boolean showChatIcon,float scale) {
        return draw(canvas, picture, true, popType,showChatIcon,scale);
    }
    public Rect getBounds(Bitmap picture,float scale){
        float w=picture.getWidth();
        float h=picture.getHeight();

        float max=300*scale;
        float suitableSize=0;
        // Each side is divided by the target and the larger ratio is used for both, which keeps
        // the aspect ratio. For example, 600 by 400 at scale 1 gives ratios 2 and 1.33, so the
        // result is 300 by 200. Smaller pictures are enlarged the same way.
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

    public RectF draw(Canvas canvas, Bitmap picture, boolean mirror, int popType,boolean showChatIcon,float scale) {
        Bitmap iconBitmap= RefuseMessageConfig.getIconBitmap(mContext);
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
        // Same fit as getBounds, but kept as floats instead of truncated.
        float realW=w/suitableSize;
        float realH=h/suitableSize;
        Rect src=new Rect(0,0,picture.getWidth(),picture.getHeight());

        //开启镜像
        canvas.save();
        if (mirror){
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

        // Index 0 is the fill paint and index 1 the stroke; either one may be null, and a null
        // paint is skipped.
        Paint[] paints = PopPathGenerator.getPaints(bRect, popType);
        Paint fill = paints[0];
        Paint stroke = paints[1];
        if (fill!=null){
            canvas.drawPath(bPath,fill);
        }

        if (stroke!=null){
            canvas.drawPath(bPath,stroke);
        }

        // Clipping only after the bubble and icon are painted keeps the picture inside the bubble
        // outline while leaving the icon unclipped; restore later removes the clip.
        canvas.clipPath(bPath);
        if (mirror){
            // The destination extends 8 pixels past the bubble rectangle, on the right when
            // mirrored and on the left otherwise. The picture is stretched slightly and the clip
            // trims it to the path.
            canvas.drawBitmap(picture,src,new RectF(bRect.left,bRect.top,bRect.right+8,bRect.bottom),null);
        }else {
            canvas.drawBitmap(picture,src,new RectF(bRect.left-8,bRect.top,bRect.right,bRect.bottom),null);
        }

        //关闭镜像
        canvas.restore();
        return mirror?new RectF(bRect.left-realW,bRect.top,bRect.right-realW,bRect.bottom):bRect;
    }
}
