/*
 * Draws a horizontal strip of square thumbnails cut from one picture, with the strip's length set
 * by a duration and padding on each side so that it can scroll under a centre line. setPicPath
 * decodes the picture and must run before the first draw. setDuration sizes the strip and widens
 * the view's layout by a full screen width. onDraw then shifts the canvas by half a screen and
 * tiles the picture across the strip.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.valnero.animation.utils.BitmapUtils;

public class PictureIconListView extends View {


    private float iconListWidth = 0;
    private float duration;
    private Bitmap bitmap;
    private int offset = 0;
    /**
     * Tile width in pixels: 40dp in the constructors that take attributes, while the context-only
     * constructor keeps 120.
     */
    private int iconWidth = 120;

    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public void setDuration(float duration){
        this.duration = duration;
        // The view must sit in a LinearLayout with layout params already assigned, or this cast
        // fails.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();

        // Each unit of duration gets 100 pixels: a duration of 3 on a 1080-pixel-wide screen gives
        // a 300-pixel strip, an offset of 540 and a layout width of 1380.
        float itemListDimension = 100;

        float visualWidth = ScreenUtils.getScreenWidth(getContext());

        iconListWidth = itemListDimension * duration;

        offset = (int) ((1.0f * visualWidth) / 2);
        int width = (int) (visualWidth + iconListWidth );
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }

    public float getIconListWidth(){
        return iconListWidth;
    }


    public PictureIconListView(Context context) {
        super(context);
    }

    public PictureIconListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        computeIconWidth();
    }

    public PictureIconListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        computeIconWidth();

    }

    private void computeIconWidth(){
        iconWidth = ScreenUtils.dpToPx(getContext(), 40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        canvas.translate(offset,0);

        float clipTop = 0;
        float clipLeft = 0;
        float clipRight = iconListWidth;
        float clipBottom = canvas.getHeight();
        // Clipping to the strip width trims the last tile when the strip width is not a multiple
        // of iconWidth.
        canvas.clipRect(new Rect((int) clipTop,(int) clipLeft,(int) clipRight,(int) clipBottom));

        int left = 0,top = 0;
        // Center-crops the picture to a square: an 80×60 bitmap gets left = 10, so the source
        // rectangle spans 10..70 by 0..60.
        if (bitmap.getWidth() > bitmap.getHeight()){
            left = ( bitmap.getWidth() - bitmap.getHeight() ) / 2;
        }else{
            top = ( bitmap.getHeight() - bitmap.getWidth() ) / 2;
        }

        for (float startLeft=0;startLeft<iconListWidth;startLeft+=iconWidth){
            Rect srcRect = new Rect(left,top,bitmap.getWidth() - left,bitmap.getHeight() - top);
            Rect dstRect = new Rect((int) startLeft,0,(int) (startLeft+iconWidth),canvas.getHeight());
            canvas.drawBitmap(bitmap,srcRect,dstRect,null);
        }


    }

    public void setPicPath(String picPath){
        bitmap = BitmapUtils.decodeBitmap(picPath, 60, 60);
    }
}
