/*
 * Draws a square animated sticker bubble with side 150*scale onto a canvas, with an optional chat
 * icon beside it, and returns the bubble's rectangle in the caller's coordinates. Each sticker
 * path maps to one ApngObject kept in apngObjects. On first use of a path, draw creates, caches
 * and prepares that object through prepare. The int-time overloads end in drawAnimateBitmap and
 * the long-time overloads in the object's draw, so the type of the time argument picks the
 * rendering call.
 */
package com.valnero.animation.widget.chat.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.data.ApngObject;
import com.valnero.animation.widget.chat.RefuseMessageConfig;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;

import java.util.HashMap;

public class ChatEmojiDrawer {
    private Context mContext;
    /**
     * Maps each sticker path to its ApngObject; entries are added by prepare and never removed in
     * this class, so one object per distinct path stays alive as long as the drawer.
     */
    private HashMap<String,ApngObject> apngObjects;

    public ChatEmojiDrawer(Context ctx){
        mContext =ctx;
        apngObjects=new HashMap<>();
    }
    /**
     * 画表情
     *{@see RefuseMessageConfig#getIconBitmap(Context)}
     * @param canvas 画布
     * @param path 二进制文件地址
     * @param time 动画时间
     * @param mirror 是否镜像
     * @param showChatIcon 是否显示聊天图标
     * @param scale 范围从0-1 ，表示缩放比例，0到1之间，只有这里决定了气泡的缩放
     * @return 图片区域
     */
    public RectF draw(Canvas canvas, String path, int time, boolean mirror,boolean showChatIcon,float scale) {
        Bitmap iconBitmap= RefuseMessageConfig.getIconBitmap(mContext);

        // The bubble is a square: scale 0.5 gives a 75 by 75 rectangle.
        float w=150*scale;
        float h=w;

        //开启镜像
        canvas.save();
        if (mirror){
            // After shifting by -w the bubble covers x from -w to 0 in the caller's space, so the
            // point passed in is its right edge.
            canvas.translate(-w,0);
        }

        //气泡的矩形区域
        RectF bRect=new RectF(0,0,w,h);
        //图标区域
        RectF iconRect=mirror? new RectF(bRect.left-20-36,bRect.centerY()-18,bRect.left-20,bRect.centerY()+18): new RectF(bRect.right+20,bRect.centerY()-18,bRect.right+20+36,bRect.centerY()+18);

        // 画图标
        if (showChatIcon&&iconBitmap!=null){
            canvas.drawBitmap(iconBitmap,new Rect(0,0,iconBitmap.getWidth(),iconBitmap.getHeight()),iconRect,null);
        }

        //获得apng预览对象
        ApngObject apngObject = apngObjects.get(path);
        //如果有空的，一定要调用准备方法
        if (apngObject==null){
            // A cached object is drawn as it is; prepare runs here only for a path not yet in the
            // map.
            apngObject=prepare(path);
        }
        //画上去
        apngObject.drawAnimateBitmap(canvas,time,bRect);


        //关闭镜像
        canvas.restore();
        // Undoes the -w translation so the result is in the caller's coordinates; for example, w
        // 75 mirrored is returned as x -75 to 0.
        return mirror?new RectF(bRect.left-w,bRect.top,bRect.right-w,bRect.bottom):bRect;
    }

    public RectF drawLeft(Canvas canvas, String path, int time,boolean showChatIcon,float scale) {
        return draw(canvas, path,  time, false,showChatIcon,scale);
    }

    public RectF drawRight(Canvas canvas, String path, int time,boolean showChatIcon,float scale) {
        return draw(canvas, path,  time, true,showChatIcon,scale);
    }

    public Rect getBounds(float scale){
        int i= (int) (150*scale);
        return new Rect(0,0,i,i);
    }

    /**
     * Returns the cached object for path, or builds one from a StickerRangeInfo that carries only
     * the path and caches it. The object's prepare() is called in both cases, so calling this on a
     * cached path prepares it again.
     */
    public ApngObject prepare(String path){
        ApngObject apngObject=null;
        if (apngObjects.containsKey(path)){
            apngObject = apngObjects.get(path);
        }
        if (apngObject==null){
            StickerRangeInfo info=new StickerRangeInfo();
            info.setPath(path);
            apngObject=new ApngObject(mContext,info);
            apngObjects.put(path,apngObject);
        }
        apngObject.prepare();
        return apngObject;
    }



    /**
     * 画表情
     * @param canvas 画布
     * @param path 二进制文件地址
     * @param time 动画时间
     * @param showChatIcon 是否显示聊天图标
     * @param scale 范围从0-1 ，表示缩放比例，0到1之间，只有这里决定了气泡的缩放
     * @return 图片区域
     */
    public RectF drawLeft(Canvas canvas, String path, long time,boolean showChatIcon,float scale) {
        // Because time is a long, this call resolves to the long overload of draw, which renders
        // through ApngObject.draw rather than drawAnimateBitmap.
        return draw(canvas, path,  time, false,showChatIcon,scale);
    }

    public RectF drawRight(Canvas canvas, String path, long time,boolean showChatIcon,float scale) {
        return draw(canvas, path,  time, true,showChatIcon,scale);
    }

    /**
     * 画表情
     * @param canvas 画布
     * @param path 二进制文件地址
     * @param time 动画时间
     * @param mirror 是否镜像
     * @param showChatIcon 是否显示聊天图标
     * @param scale 范围从0-1 ，表示缩放比例，0到1之间，只有这里决定了气泡的缩放
     * @return 图片区域
     */
    public RectF draw(Canvas canvas, String path, long time, boolean mirror,boolean showChatIcon,float scale) {
        Bitmap iconBitmap= RefuseMessageConfig.getIconBitmap(mContext);

        float w=150*scale;
        float h=w;

        //开启镜像
        canvas.save();
        if (mirror){
            canvas.translate(-w,0);
        }

        //气泡的矩形区域
        RectF bRect=new RectF(0,0,w,h);
        //图标区域
        RectF iconRect=mirror? new RectF(bRect.left-20-36,bRect.centerY()-18,bRect.left-20,bRect.centerY()+18): new RectF(bRect.right+20,bRect.centerY()-18,bRect.right+20+36,bRect.centerY()+18);

        // 画图标
        if (showChatIcon&&iconBitmap!=null){
            canvas.drawBitmap(iconBitmap,new Rect(0,0,iconBitmap.getWidth(),iconBitmap.getHeight()),iconRect,null);
        }

        //获得apng预览对象
        ApngObject apngObject = apngObjects.get(path);
        //如果有空的，一定要调用准备方法
        if (apngObject==null){
            apngObject=prepare(path);
        }
        //画上去
        apngObject.draw(canvas,time,bRect);


        //关闭镜像
        canvas.restore();
        return mirror?new RectF(bRect.left-w,bRect.top,bRect.right-w,bRect.bottom):bRect;
    }
}
