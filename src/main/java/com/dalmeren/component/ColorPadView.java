/*
 * Draws a color pad for choosing shade and brightness of one base color, with a ring marking the
 * touched point. A horizontal gradient runs from the base color on the right to white on the left
 * and is multiplied by a vertical white-to-black gradient. Touches clamp the point to the padded
 * area and report the color computed for it; setSelectedColor swaps the base color and reports the
 * color under the current point again. bounds is rebuilt on each draw and read by colorAt and the
 * touch handler, so those need a draw to have happened first.
 */
package com.dalmeren.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Description:线性渐变实现板块拾色器，用2个渐变实现，一个水平，一个垂直，垂直的叠加上去
 * 水平渐变从右到左 是 选中的color to #ffffff
 * 垂直渐变从上到下 是 #ffffff to #000000;
 *
 */

public class ColorPadView extends View {
    private Rect bounds;
    private final float radius=10;
    private static int padding=15;
    private int selectedColor = Color.parseColor("#FF0000");
    private int selectedX, selectedY;
    private Paint paint;
    private ColorSelectListener colorSelectListener;

    public ColorPadView(Context context) {
        super(context);
        initPaint();
    }

    public ColorPadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorPadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
    private float[] colorToRgb(int color) {
        // Reads the 8-bit red, green and blue channels of an ARGB int and scales each to 0..1;
        // alpha is dropped.
        float r = (color >> 16 & 0xFF)/ 255f;
        float g = (color>> 8 & 0xFF)/ 255f;
        float b = (color& 0xFF)/ 255f;
        return new float[]{r, g, b};
    }

    private float[] hexToRgb(String hex) {
        int color = Color.parseColor(hex);
        float r =  (color>> 16 & 0xFF)/ 255f;
        float g =  (color >> 8  & 0xFF)/ 255f;
        float b =  (color & 0xFF)/ 255f;
        return new float[]{r, g, b};
    }

    /**
     * 颜色插值
     */
    private  float[] interpolate(float[] u, float[] v, float t) {
        float[] result = new float[3];
        for (int i = 0; i < 3; i++) {
            // Straight linear blend: t = 0 gives u, t = 1 gives v, and 0.5 gives the midpoint of
            // each channel.
            result[i] = u[i] + (v[i] - u[i]) * t;
        }
        return result;
    }

    private int colorAt(int x,int y){
        float[] red=colorToRgb(selectedColor);
        float[] white= hexToRgb("#FFFFFF");
        float[] black= hexToRgb("#000000");
        // t = (width - x) / width, so x = 0 is pure white and x = width is the base color; with
        // width 200 and x 50, t is 0.75, three quarters of the way to white.
        float[] x1=interpolate(red,white,(x-bounds.width())*1f/(0-bounds.width()));
        // t = y / height, so the top row is not darkened and the bottom row is fully black.
        float[] y1=interpolate(white,black,(y-0)*1f/(bounds.height()-0));
        // Multiplying the channels mirrors the MULTIPLY blend in onDraw: base red (1,0,0) at the
        // right edge and mid-height gives (0.5,0,0).
        float r=x1[0]*y1[0];
        float g=x1[1]*y1[1];
        float b=x1[2]*y1[2];
        // Adding 0.5 rounds to the nearest byte and alpha is forced opaque, so (0.5,0,0) becomes
        // 0xFF800000.
        return 0xFF000000|((int)((r*255f)+0.5f)<<16
                |(int)((g*255f)+0.5f)<<8|(int)((b *255f)+0.5f));
    }
    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor("#000000"));
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        // selectedColor is set before colorAt runs, so the reported color uses the new base at the
        // old point.
        postInvalidate();
        if(colorSelectListener!=null){
            int ct=colorAt(selectedX,selectedY);
            colorSelectListener.onColorSelected(ct);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the pad 15 pixels on every side so the ring can extend past the gradient edges.
        bounds = new Rect(padding, padding, canvas.getWidth()-padding, canvas.getHeight()-padding);
        // Runs from the right edge, holding the base color, to the left edge, holding white, and
        // clamps outside that span.
        LinearGradient gradient1 = new LinearGradient(bounds.right, bounds.top,bounds.left , bounds.top,
                selectedColor,Color.parseColor("#FFFFFF"), Shader.TileMode.CLAMP);
        LinearGradient gradient=new LinearGradient(bounds.left,bounds.top,bounds.left,bounds.bottom,
                Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), Shader.TileMode.CLAMP);
        Paint paintGradient = new Paint();
        paintGradient.setShader(gradient1);
        canvas.drawRect(bounds, paintGradient);
        paintGradient.setShader(gradient);
        // MULTIPLY darkens the first layer row by row, toward black at the bottom, matching the
        // product in colorAt.
        paintGradient.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(bounds, paintGradient);
        // selectedX and selectedY are relative to bounds, so the pad origin is added back for
        // drawing.
        canvas.drawCircle(bounds.left + selectedX, bounds.top + selectedY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Converts to bounds-relative coordinates and clamps them to 0..width and 0..height, so a
        // drag outside the pad sticks to its edge.
        selectedX = (int) (x - bounds.left);
        selectedY = (int) (y - bounds.top);
        if (selectedX < 0) {
            selectedX = 0;
        } else if (selectedX > bounds.width()) {
            selectedX = bounds.width();
        }
        if (selectedY < 0) {
            selectedY = 0;
        } else if (selectedY > bounds.height()) {
            selectedY = bounds.height();
        }
        postInvalidate();
        if(colorSelectListener!=null){
            int ct=colorAt(selectedX,selectedY);
            colorSelectListener.onColorSelected(ct);
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
    public void setColorSelectListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    public interface ColorSelectListener {
        void onColorSelected(int selectedColor);
    }
}
