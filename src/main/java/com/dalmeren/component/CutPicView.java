/*
 * Lets the user choose a square crop region over a bitmap and saves that region as a PNG. All crop
 * geometry lives in a virtual space 600 units wide whose height follows the view's shape (600 *
 * height / width). onDraw scales the canvas by width / 600 and touch coordinates are divided by
 * the same factor, so cropRect, handleRect and the drag fields share these units. The first draw
 * creates a centered square crop box, each draw rebuilds the resize handle at the box's
 * bottom-right corner, and touches either move the box or scale it about its center, kept within
 * the virtual area. saveCroppedImage maps cropRect back to bitmap pixels using the bitmap width
 * over 600.
 */
package com.dalmeren.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalmeren.common.FileManager;
import com.dalmeren.ui.R;

import utils.BitmapFileUtils;

public class CutPicView extends View {
    private Paint borderPaint,gridPaint;
    /**
     * In virtual units; stays null until the first draw with a bitmap creates it.
     */
    private RectF cropRect;
    private Bitmap sourceBitmap,handleBitmap;
    private float handleSize = 40f;  // 控制点的大小
    private boolean movingCrop = false;  // 标记是否正在移动裁剪框
    private boolean resizingCrop = false;  // 标记是否正在调整裁剪框大小
    private RectF handleRect = null;  // 控制点的区域 handleRect
    private float dragStartX, dragStartY;  // 拖动起始点
    private RectF dragStartRect;  // 拖动前的裁剪框区域

    public CutPicView(Context context) {
        super(context);
        initPaints();
    }

    public CutPicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CutPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    private void initPaints() {
        handleBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.make_pic_fangda_ico_nor);
        borderPaint = new Paint();
        borderPaint.setColor(getContext().getResources().getColor(R.color.colorAccent));  // 边框颜色
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);

        gridPaint = new Paint();
        gridPaint.setColor(getContext().getResources().getColor(R.color.colorAccent));  // 格线颜色
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStrokeWidth(2f);
    }

    // 判断点是否在裁剪框内
    private boolean isPointInCrop(float x, float y) {
        if(cropRect==null){
            return false;
        }
        return x >= cropRect.left && x <= cropRect.right && y >= cropRect.top && y <= cropRect.bottom;
    }

    // 判断点是否在控制点区域内
    private boolean isPointInHandle(float x, float y) {
        if(handleRect==null){
            return false;
        }
        return x >= handleRect.left && x <= handleRect.right && y >= handleRect.top && y <= handleRect.bottom;
    }

    public String saveCroppedImage(int outWidth) {
        // Keeps the crop box's shape; the box is square, so outWidth 1080 gives a 1080 by 1080
        // output.
        int outHeight=(int) ((outWidth)*cropRect.height()/cropRect.width());
        // Needs a prior draw with a bitmap, since cropRect and sourceBitmap are read here without
        // null checks.
        Bitmap outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas outCanvas = new Canvas(outBitmap);
        // Turns on anti-aliasing and bitmap filtering so that scaling the crop into the output is
        // smoothed.
        outCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Converts virtual units to bitmap pixels: a 1200-pixel-wide bitmap gives 2, so a crop
        // left edge at 50 reads from pixel 100.
        float abs=sourceBitmap.getWidth()/600f;
        Rect srcRect = new Rect((int)(cropRect.left*abs), (int)(cropRect.top*abs),(int)( cropRect.right*abs), (int)(cropRect.bottom*abs));
        outCanvas.drawBitmap(sourceBitmap, srcRect, new RectF(0, 0, outCanvas.getWidth(), outCanvas.getHeight()), null);
        // Names the temp file from the current time in milliseconds and returns its path, or null
        // if saving failed.
        String st= FileManager.get().getTemp(System.currentTimeMillis()+".png");
        boolean success=BitmapFileUtils.saveBitmap(st,outBitmap);
        return success?st:null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(sourceBitmap==null)return;
        // Pixels per virtual unit: a 1080-pixel-wide view gives 1.8.
        float abs=canvas.getWidth()/600f;
        canvas.save();
        canvas.scale(abs,abs);
        Rect src=new Rect(0,0,sourceBitmap.getWidth(),sourceBitmap.getHeight());
        // Stretches the whole bitmap over the full virtual area, 600 by 600 * height / width.
        RectF rectF=new RectF(0,0,600,canvas.getHeight()*600f/canvas.getWidth());
        canvas.drawBitmap(sourceBitmap,src,rectF,null);
        // 初始裁剪框设置为居中的正方形
        if (cropRect == null) {
            // Starts with a 500-unit square; in a view wider than tall the side becomes 500 *
            // height / width, so a 1080 by 720 view gets about 333.3 inside a virtual height of
            // 400.
            float w=500;
            float h=500;
            if(getHeight()<getWidth()){
                h=500f*getHeight()/getWidth();
                w=h;
            }
            // Centers the box at (300, half the virtual height).
            cropRect = new RectF(300 - w/2, 300f*getHeight()/getWidth() - h/2, 300 + w/2, 300f*getHeight()/getWidth() + h/2);
        }
        // An offscreen layer lets the clipped dimming fill only the area outside the crop box, and
        // restoreToCount composites it and drops the clip.
        int layerId = canvas.saveLayer(0, 0, 600, 600f*getHeight()/getWidth(), new Paint(), Canvas.ALL_SAVE_FLAG);
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#7f000000"));
        canvas.restoreToCount(layerId);
        // 绘制裁剪框的边框
         canvas.save();
        canvas.drawRect(cropRect, borderPaint);
        // 绘制格线
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(cropRect.left, cropRect.top + i * cropRect.height() / 3,
                    cropRect.right, cropRect.top + i * cropRect.height() / 3, gridPaint);
        }
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(cropRect.left + i * cropRect.width() / 3, cropRect.top,
                    cropRect.left + i * cropRect.width() / 3, cropRect.bottom, gridPaint);
        }
        // 绘制右下角的调整控制点
        Rect src1=new Rect(0,0,handleBitmap.getWidth(),handleBitmap.getHeight());
        // Rebuilt on every draw with the handle centered on the bottom-right corner, so hit tests
        // use where the handle was last drawn.
        handleRect = new RectF(cropRect.right - handleSize / 2, cropRect.bottom - handleSize / 2,
                cropRect.right + handleSize / 2, cropRect.bottom + handleSize / 2);
        canvas.drawBitmap(handleBitmap,src1,handleRect,null);
        canvas.restore();
        canvas.restore();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float abs=getWidth()/600f;
        float x = event.getX();
        float y = event.getY();
        // Converts screen pixels to virtual units so the touch can be compared with cropRect.
        x=x/abs;
        y=y/abs;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 检查点击位置是在控制点还是裁剪框内
                resizingCrop = isPointInHandle(x, y);
                movingCrop = isPointInCrop(x, y);

                if (resizingCrop || movingCrop) {
                    dragStartX = x;
                    dragStartY = y;
                    // A copy of the box at press time; each move is computed from this start
                    // rather than step by step, so small errors do not build up.
                    dragStartRect = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                    return true;
                }
                // A press outside both the box and the handle is left to the base view.
                break;

            case MotionEvent.ACTION_MOVE:
                if (resizingCrop) {
                    // 调整裁剪框大小
                    float dx=((dragStartX - dragStartRect.centerX())*(dragStartX - dragStartRect.centerX()) + (dragStartY - dragStartRect.centerY())*(dragStartY - dragStartRect.centerY()))*1f;
                    float dx0=((x - dragStartRect.centerX())*(x - dragStartRect.centerX()) + (y - dragStartRect.centerY())*(y - dragStartRect.centerY()))*1f;
                    float sc=(float)(Math.sqrt( dx0*2)/Math.sqrt( dx*2));
                    float w=dragStartRect.width()*sc;
                    // Each check shrinks the side so the square stays inside the virtual area
                    // around its fixed center, and a later check can shrink it further.
                    if(dragStartRect.centerX()-w/2<0){
                        w=(dragStartRect.centerX())*2;
                    }
                    if(dragStartRect.centerY()-w/2<0){
                        w=(dragStartRect.centerY())*2;
                    }
                    if(dragStartRect.centerX()+w/2>600){
                        w=(600-dragStartRect.centerX())*2;
                    }
                    if(dragStartRect.centerY()+w/2>(600*1f*getHeight()/getWidth())){
                        w=((600*1f*getHeight()/getWidth())-dragStartRect.centerY())*2;
                    }
                    // The 100-unit minimum is applied last, so it wins over the edge limits above.
                    if(w<100){
                        w=100;
                    }
                    // The box stays square and keeps the center it had at press time.
                    cropRect = new RectF(dragStartRect.centerX() - w/2,
                            dragStartRect.centerY() -w/2,
                            dragStartRect.centerX() + w/2,
                            dragStartRect.centerY() +w/2);
                    invalidate();
                } else if (movingCrop) {
                    // 移动裁剪框
                    float dx = x - dragStartX;
                    float dy = y - dragStartY;
                    float l=dragStartRect.left + dx;
                    float t=dragStartRect.top + dy;
                    float r=dragStartRect.right + dx;
                    float b=dragStartRect.bottom + dy;

                    // Each axis is clamped on its own: an edge that would leave the area sets the
                    // offset that puts it exactly on the boundary, and the right and bottom checks
                    // run after the left and top ones.
                    if(l<0){
                        dx=-dragStartRect.left;
                    }
                    if(t<0){
                        dy=-dragStartRect.top;
                    }
                    if(r>600){
                        dx=600-dragStartRect.right;
                    }
                    if(b>600*1f*getHeight()/getWidth()){
                        dy=600*1f*getHeight()/getWidth()-dragStartRect.bottom;
                    }
                    cropRect = new RectF(dragStartRect.left + dx,
                            dragStartRect.top + dy,
                            dragStartRect.right + dx,
                            dragStartRect.bottom + dy);
                }

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // 重置移动状态
                movingCrop = false;
                resizingCrop = false;
                break;
        }

        // The base view's result decides whether later events arrive once a press has missed both
        // the box and the handle.
        return super.onTouchEvent(event);
    }



    /**
     * Keeps any existing cropRect, so a new bitmap reuses the current box.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        invalidate();

    }

}
