/*
 * Horizontal scrolling ruler that the user drags to choose a value. It is drawn in a logical space
 * 100 units wide, which onDraw and onTouchEvent both scale by the view width. Dragging changes
 * offset, which scrolls the ticks and goes to ValueListener on every move. On release offset snaps
 * to the nearest minor tick and is sent once more. value marks a fixed spot, drawn while it is
 * within 50 units of offset, and a pointer line stays at the middle.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class RotateWheel  extends View {
    /**
     * Five major ticks give a spacing of 100/6, about 16.67 units; three minor ticks split each
     * gap into four of about 4.17.
     */
    private int tickCount = 5; // 可以根据需要调整刻度数量
    private int subTickCount = 3;//小刻度数量

    //小刻度的间隔
    private float subTickSpacing;

        private Paint linePaint, centerPaint,indicatorPaint;
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * setValue sets both, so the ruler starts with the value mark under the pointer.
     */
    private float value = 0.0f;
    private float offset  = 0.0f;

        /**
         * Each later event sets offset from these start values rather than adding up small steps.
         */
        private float downX;
    private float  downOffset;//固定值
    private  ValueListener  listener;

    public RotateWheel(Context context) {
        super(context);
        initPaints();
    }

    public RotateWheel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RotateWheel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#A2A2A2"));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(0.5f);

        centerPaint = new Paint();
        centerPaint.setColor(Color.parseColor("#7FFF0000"));
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerPaint.setStrokeWidth(0.5f);


        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.parseColor("#FF0000"));
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setStrokeWidth(1.0f);
    }

    public void setValueAndListener(float value,ValueListener listener){
        setValue(value);
        this.listener = listener;
    }

    private float getRatio(){
        return getWidth()*1.0f/100.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        canvas.save();
        //先缩放，按照宽度100画，最终一缩放就行了

        float  scale = getRatio();
        canvas.scale(scale,scale);
        float height = canvas.getHeight()*100.0f/canvas.getWidth();//原始大小
        float widthDelta = 100.0f/(tickCount + 1);
        // Set only here, so it stays 0 until the first draw, and the snapping on release is
        // skipped before then.
        subTickSpacing = widthDelta/(subTickCount+1);
        int colors[] = {Color.parseColor("#EEEEEE"), Color.parseColor("#A2A2A2"), Color.parseColor("#EEEEEE")};//渐变颜色数组
        float positons[] = {0.0f, 0.5f, 1.0f};

        LinearGradient linearGradient  = new LinearGradient(
                0,0, 100, 0,
                colors,
                positons,
                Shader.TileMode.CLAMP
        );

//使用渐变颜色
        linePaint.setShader(linearGradient);

        // 绘制时移动画布
        canvas.save();
        // Shifting by offset modulo the major spacing is enough because the pattern repeats every
        // major tick; indexes -1 to tickCount+1 cover the edges a shift of up to one spacing would
        // leave bare.
        canvas.translate((this.offset)%widthDelta, 0);
        for (int i = -1; i <= tickCount+1; i++) {
            float x = i * widthDelta;
            canvas.drawLine(x, 0, x, 3 * height / 4, linePaint);
            for(int j=1;j<=subTickCount ;j++){
                float x2 = x + subTickSpacing*j;
                canvas.drawLine(x2, height/2 - height/4, x2, height/2 + height/4, linePaint);
            }
        }
        canvas.restore();

        //画当前值刻度
        float offset = this.offset;
        float left = offset - 50;
        float right = offset + 50;

        if(this.value >=left && this.value <= right) {
            // Equals 50 + offset - value: the mark sits under the pointer when value equals
            // offset, and offset 10 with value 0 puts it at 60.
            float xx = (1.0f - (this.value - left)*1.0f/(right - left ))*100.0f;
            canvas.drawLine(xx, 0, xx, 3 * height / 4, centerPaint);
        }

        //绘制1条线做为指针,不移动
        float xx = 50.0f;
        canvas.drawLine(xx, 0, xx, height, indicatorPaint);
         canvas.restore();
     }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        float x = event.getX();
        // Returning true keeps the rest of the gesture coming to this view.
        if(action== MotionEvent.ACTION_DOWN){
            downX = x;
            downOffset = offset;
            return true;
        }else if(action == MotionEvent.ACTION_UP){
            // A drag across the full width moves offset by 100 units.
            float dx = (x - downX)/getRatio();
            offset = downOffset + dx;
            //吸附到最近的小刻度
            //1.先按绝对值吸附，再恢复正负
            if(this.subTickSpacing > 0){
                // Rounds the absolute offset to the nearest multiple of the minor spacing, then
                // restores the sign: with spacing 4.17, -6.0 becomes -4.17. An exactly half-way
                // remainder is left as it is, and zero takes the negative branch.
                float absOffset = Math.abs(offset);
                float mod = absOffset % this.subTickSpacing;
                int count = (int)Math.floor(absOffset/this.subTickSpacing);
                if(mod< (this.subTickSpacing/2f)){
                    absOffset = count * this.subTickSpacing;
                }
                else if (mod > (this.subTickSpacing/2f)) {
                    count++;
                    absOffset = (count * this.subTickSpacing);
                }

                if(this.offset > 0){
                    offset = absOffset;
                }
                else{
                    offset = -absOffset;
                }

                if(listener !=null){
                    listener.onValueChanged(offset);
                }
                invalidate();
            }
        }else if(action == MotionEvent.ACTION_MOVE){
            float dx = (x - downX)/getRatio();
            offset = downOffset + dx;
            if(listener !=null){
                listener.onValueChanged(offset);
            }
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Neither notifies the listener nor redraws.
     */
    public void setValue(float value) {
        this.value = value;
        this.offset = value;
    }

    public interface ValueListener{
        void  onValueChanged(float newValue);
    }
}
