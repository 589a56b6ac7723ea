/*
 * Paints chat text lines on top of GeciTextAnimationDrawable, looking up each line's measured size
 * in allLinesWh and its characters in allLinesWordList by line id. The two-argument draw and the
 * range draw paint only the optional mask and the text at the canvas origin; the range form
 * installs a temporary DrawListener that filters characters by index. The seven-argument draw,
 * reached through drawLeft, drawRight and drawCenter, also lays out a padded bubble, the chat icon
 * and a 配音 button, and stores that button's rectangle for getPeiYinBtnArea.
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

import com.valnero.animation.R;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.geci.GeciTextAnimationDrawable;
import com.valnero.animation.widget.chat.RefuseMessageConfig;

import java.util.ArrayList;

public class ChatTextDrawable extends GeciTextAnimationDrawable {
    /**
     * Position codes for the seven-argument draw: RIGHT ends the text at the origin, LEFT starts
     * it there, and CENTER centers it on x 300.
     */
    private static final int POSITION_LEFT=1;
    private static final int POSITION_RIGHT=0;
    private static final int POSITION_CENTER=2;
    private Paint peiYinBtnBgPaint;
    private Paint peiYinBtnTextPaint;
    /**
     * Button rectangle from the most recent seven-argument draw, expressed in that call's
     * translated canvas space, or null when no button was drawn.
     */
    private RectF peiYinBtnArea;
    private Bitmap hasPeiYinBitmap;


    public ChatTextDrawable(Context ctx, ArrayList<LineInfo> lines, float lineSubMaxWidth) {
        super(ctx, lines);
        setSubLineMaxWidth(lineSubMaxWidth);
        // super.init() calls the parent's init directly rather than the override below, so the
        // button paints and bitmap are set only when this class's init is invoked.
        super.init();
    }

    /**
     * 画消息，只画气泡和文字
     * @param canvas
     * @param lineInfo
     * @return
     */
    public RectF draw(Canvas canvas,LineInfo lineInfo){
        canvas.save();
        // lineInfo needs an entry in allLinesWh; otherwise bounds is null and using it throws.
        Rect bounds = allLinesWh.get(lineInfo.getId());

        //画蒙层
        if (!TextUtils.isEmpty(lineInfo.getMask())){
            Paint paint = new Paint();
            // Color.parseColor throws IllegalArgumentException for a mask string it cannot parse.
            // The mask rectangle reaches 5 pixels beyond the text on every side.
            paint.setColor(Color.parseColor(lineInfo.getMask()));
            canvas.drawRect(-5,-5,bounds.width()+5,bounds.height()+5,paint);
        }

        // 画文字
        drawLine(canvas, 0, lineInfo,bounds.width(),bounds.height(),255,Color.WHITE,0);

        //处理完毕，完美结束
        canvas.restore();
        return new RectF(0,0,bounds.width(),bounds.height());
    }

    /**
     * 只画文字
     * @param canvas
     * @param lineInfo
     * @param isShowRange 必须有，表示索引范围
     * @return
     */
    public RectF draw(Canvas canvas, LineInfo lineInfo, int[] isShowRange){
        canvas.save();
        Rect bounds = allLinesWh.get(lineInfo.getId());
        //画蒙层
        if (!TextUtils.isEmpty(lineInfo.getMask())){
            Paint paint = new Paint();
            paint.setColor(Color.parseColor(lineInfo.getMask()));
            canvas.drawRect(-5,-5,bounds.width()+5,bounds.height()+5,paint);
        }

        //覆写方法，可以微调文字
        mDrawListener = new DrawListener() {
            @Override
            public void beforeDrawLine(Canvas canvas, long currentTime, LineInfo lineInfo, RectF lineBounds) {

            }

            @Override
            public void afterDrawLine(Canvas canvas, long currentTime, LineInfo lineInfo, RectF lineBounds) {

            }

            @Override
            public void drawText(Canvas canvas, long currentTime, String word, float x, float y, Paint paint, int charIndex, LineInfo lineInfo, RectF lineBounds) {
                if (charIndex>=isShowRange[0]&&charIndex<=isShowRange[1]){
                    canvas.drawText(word,x,y,paint);
                }

            }

            @Override
            public void drawTextBorder(Canvas canvas, long currentTime, String word, float x, float y, Paint paint, int charIndex, LineInfo lineInfo, RectF lineBounds) {
                if (charIndex>=isShowRange[0]&&charIndex<=isShowRange[1]){
                    canvas.drawText(word,x,y,paint);
                }
            }
        };
        // 画文字
        drawLine(canvas, 0, lineInfo,bounds.width(),bounds.height(),255,Color.WHITE,0);
        //用完之后毁掉
        mDrawListener = null;
        //处理完毕，完美结束
        canvas.restore();
        return new RectF(0,0,bounds.width(),bounds.height());
    }

    /**
     * 系统提示消息
     * @param canvas
     * @param lineInfo
     * @param showPenYinRecBtn 是否显示配音按钮
     * @param t  true 为已经配音了
     */
    public RectF drawCenter(Canvas canvas,LineInfo lineInfo,int popType,boolean showPenYinRecBtn,boolean t){
        return draw(canvas,lineInfo,POSITION_CENTER,popType,false,showPenYinRecBtn,t);
    }

    public RectF drawLeft(Canvas canvas,LineInfo lineInfo,int popType,boolean showICon,boolean showPenYinRecBtn,boolean t){
        return draw(canvas,lineInfo,POSITION_LEFT,popType,showICon,showPenYinRecBtn,t);
    }

    public RectF drawRight(Canvas canvas,LineInfo lineInfo,int popType,boolean showICon,boolean showPenYinRecBtn,boolean t){
        return draw(canvas,lineInfo,POSITION_RIGHT,popType,showICon,showPenYinRecBtn,t);
    }

    /**
     * Returns the map's own Rect, so changing it changes the stored bounds for that line.
     */
    public Rect getBounds(LineInfo lineInfo){
        return allLinesWh.get(lineInfo.getId());
    }

    public int getCharCount(LineInfo lineInfo){
        // If the id has no word list, get returns null and size() throws NullPointerException.
        return allLinesWordList.get(lineInfo.getId()).size();
    }

    /**
     * 画消息
     * @param canvas 画布
     * @param lineInfo 句子数据
     * @param position 只用left right 区分，center 表示系统消息
     * @param popType 气泡类型
     * @param showICon 是否显示图标
     * @param showPenYinRecBtn 是否显示 配音按钮
     * @param t true表示已经配音了
     * @return 画的区域
     */
    public RectF draw(Canvas canvas, LineInfo lineInfo, int position,int popType,boolean showICon,boolean showPenYinRecBtn,boolean t) {
        //获取头像图标
        Bitmap iconBitmap= RefuseMessageConfig.getIconBitmap(mContext);

        canvas.save();
        Rect bounds = allLinesWh.get(lineInfo.getId());

        // Reset on every call so the getter never reports a button left over from an earlier
        // message.
        peiYinBtnArea=null;
        //气泡的矩形区域
        RectF bRect=null;
        if (position==POSITION_RIGHT){
            canvas.translate(-bounds.width(),0);
        }else if (position==POSITION_LEFT){
            canvas.translate(0,0);
        }else if (position==POSITION_CENTER){
            // Integer division halves the width, which centers the text on x 300; a width of 101
            // shifts by 250.
            canvas.translate(300-bounds.width()/2,0);
        }
        //图标区域
        RectF iconRect=null;
        if (position==POSITION_RIGHT){
            // Padding is 15 pixels above and below, 15 on the side where the icon goes and 10 on
            // the other side. The system-message bubble uses 20 horizontally and 10 vertically and
            // gets no icon.
            bRect=new RectF(-15,-15,bounds.width()+10,bounds.height()+15);
            iconRect = new RectF(bRect.left-20-36,bRect.centerY()-18,bRect.left-20,bRect.centerY()+18);
        }else if (position==POSITION_LEFT){
            bRect=new RectF(-10,-15,bounds.width()+15,bounds.height()+15);
            iconRect = new RectF(bRect.right+20,bRect.centerY()-18,bRect.right+20+36,bRect.centerY()+18);
        }else if (position==POSITION_CENTER){
            bRect=new RectF(-20,-10,bounds.width()+20,bounds.height()+10);
            iconRect=null;
        }
        // 画图标
        if (showICon&&iconBitmap!=null&&iconRect!=null){
            canvas.drawBitmap(iconBitmap,new Rect(0,0,iconBitmap.getWidth(),iconBitmap.getHeight()),iconRect,null);
            // The 50 by 30 button sits 10 pixels beyond the icon when the icon is drawn, on the
            // same side.
            if (showPenYinRecBtn){
                if (position==POSITION_RIGHT){
                    peiYinBtnArea = new RectF(iconRect.left - 10 - 50, bRect.centerY() - 15, iconRect.left - 10, bRect.centerY() + 15);
                }else {
                    peiYinBtnArea = new RectF(iconRect.right + 10, bRect.centerY() - 15, iconRect.right + 10 + 50, bRect.centerY() + 15);
                }
            }
        }else{
            // Without an icon, the button sits 10 pixels beyond the bubble. CENTER has no icon
            // rectangle, so it always lands here and gets the button on the bubble's right.
            if (showPenYinRecBtn){
                if (position==POSITION_RIGHT){
                    peiYinBtnArea = new RectF(bRect.left - 10 - 50, bRect.centerY() - 15, bRect.left - 10, bRect.centerY() + 15);
                }else {
                    peiYinBtnArea = new RectF(bRect.right + 10, bRect.centerY() - 15, bRect.right + 10 + 50, bRect.centerY() + 15);
                }
            }
        }

        if (peiYinBtnArea!=null){
            canvas.drawRoundRect(peiYinBtnArea,5,5,peiYinBtnBgPaint);
            Paint.FontMetricsInt metrics = peiYinBtnTextPaint.getFontMetricsInt();
            // Subtracting half of top plus bottom from the center puts the text's vertical middle
            // on the button's center line.
            float baseline = peiYinBtnArea.centerY() -(metrics.bottom + metrics.top) / 2;
            canvas.drawText("配音",peiYinBtnArea.centerX(),baseline,peiYinBtnTextPaint);

            if (t){
                Rect src=new Rect(0,0,hasPeiYinBitmap.getWidth(),hasPeiYinBitmap.getHeight());
                int ww=10;
                // When t is true, a 20 by 20 marker is drawn centered on the button's bottom-right
                // corner.
                RectF dst=new RectF(peiYinBtnArea.right-ww+0,peiYinBtnArea.bottom-ww+0,peiYinBtnArea.right+ww+0,peiYinBtnArea.bottom+ww+0);
                canvas.drawBitmap(hasPeiYinBitmap,src,dst,null);
            }

        }

        //气泡的路径
        Path bPath;
        // System messages use their own path shape; RIGHT bubbles use the mirrored directional
        // path.
        if (position==POSITION_CENTER){
            bPath = PopPathGenerator.getSystemMessagePopPath(bRect);
        }else{
            boolean mirror=false;
            if (position==POSITION_RIGHT)
                mirror=true;
            bPath = PopPathGenerator.getDirectionPath(bRect,mirror);
        }

        Paint[] paints = PopPathGenerator.getPaints(bRect, popType);
        Paint fill = paints[0];
        Paint stroke = paints[1];

        if (fill!=null){
            canvas.drawPath(bPath,fill);
        }

        if (stroke!=null){
            canvas.drawPath(bPath,stroke);
        }
        //画蒙层
        if (!TextUtils.isEmpty(lineInfo.getMask())){
            // The mask is drawn after the bubble and before the text, so it tints over the bubble
            // but not the letters.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor(lineInfo.getMask()));
            canvas.drawRect(-5,-5,bounds.width()+5,bounds.height()+5,paint);
        }

        // 画文字
        drawLine(canvas, 0, lineInfo,bounds.width(),bounds.height(),255,Color.WHITE,0);

        //处理完毕，完美结束
        canvas.restore();
        // Undoes the earlier translation: with a text width of 100 on the right, the bubble's -15
        // to 110 is returned as -115 to 10.
        if (position==POSITION_RIGHT){
            return new RectF(bRect.left-bounds.width(),bRect.top,bRect.right-bounds.width(),bRect.bottom);
        }else if (position==POSITION_LEFT){
            return new RectF(bRect.left,bRect.top,bRect.right,bRect.bottom);
        }else{
            return new RectF(300-bounds.width()/2+bRect.left,bRect.top,300-bounds.width()/2+bRect.right,bRect.bottom);
        }

    }

    public RectF getPeiYinBtnArea(){
        return peiYinBtnArea;
    }


    @Override
    public void init() {
        // Gives the button an outlined gray frame 2 pixels wide and gray text at size 20. The
        // CENTER alignment is what lets drawText use the button's centerX.
        peiYinBtnBgPaint = new Paint();
        peiYinBtnBgPaint.setStyle(Paint.Style.STROKE);
        peiYinBtnBgPaint.setStrokeWidth(2);
        peiYinBtnBgPaint.setColor(Color.parseColor("#999999"));

        peiYinBtnTextPaint = new Paint();
        peiYinBtnTextPaint.setTextSize(20f);
        peiYinBtnTextPaint.setColor(Color.parseColor("#999999"));
        peiYinBtnTextPaint.setTextAlign(Paint.Align.CENTER);

        // Decoded once here and reused by every draw that marks a line as dubbed.
        hasPeiYinBitmap= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.selected);
    }

}
