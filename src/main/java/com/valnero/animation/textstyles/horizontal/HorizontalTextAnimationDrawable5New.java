/*
 * Shows just the active line, centred in a 600-unit-wide virtual space, painted white at full
 * alpha after the canvas is scaled and shifted by that line's offsets. Its rectangle, moved by the
 * same offsets, becomes the draw config, so the area is in virtual units rather than device
 * pixels.
 */
package com.valnero.animation.textstyles.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.captions.AllLineTextAnimationDrawable;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * 只绘制当前行，当前行在画面中间居中
 * 如果应用此样式，文本位置会固定，调用方法的时候请注意canvas的translate位置
 */
public class HorizontalTextAnimationDrawable5New extends AllLineTextAnimationDrawable {

    public HorizontalTextAnimationDrawable5New(Context context, ArrayList<LineInfo> infos) {
        super(context, infos);
    }


    @Override
    public void draw(Canvas canvas, long currentTimeStamp, boolean change) {
        // The stamp is divided by 1000 before the line lookup. A result of -1 leaves both the
        // canvas and the previous draw config untouched.
        int currentIndex = getCurrentLineIndex(currentTimeStamp / 1000);
        if(currentIndex == -1) return;
        LineInfo lineInfo = mLineInfos.get(currentIndex);
        float offsetX = lineInfo.getOffsetX();
        float offsetY = lineInfo.getOffsetY();
        Rect wh = allLinesWh.get(lineInfo.getId());
        canvas.save();
        // Scaling by width / 600 lets all later coordinates assume a 600-unit-wide canvas; the
        // virtual height is height * 600 / width.
        float ca = canvas.getWidth() / 600f;
        canvas.scale(ca, ca);
        ArrayList<RectF> allRect = new ArrayList<>();
        canvas.translate(offsetX, offsetY);
        canvas.save();
        // Both terms use integer arithmetic. On a 1200x900 canvas with a 100x40 line, left is 250
        // and top is 225 - 20 = 205.
        float left = 600 / 2 - wh.width() / 2;
        float top = canvas.getHeight() * 300 / canvas.getWidth() - wh.height() / 2;
        canvas.translate(left, top);
        drawLine(canvas, currentTimeStamp, lineInfo,
                wh.width(), wh.height(), 255,
                Color.WHITE, 0f);
        // The inner restore removes the centring translate; the outer one below removes the scale
        // and offsets.
        canvas.restore();
        allRect.add(new RectF(left, top, left + wh.width(), top + wh.height()));
        canvas.restore();
        RectF newArea = combineAreas(allRect);
        if (newArea == null) {
            setDrawConfig(null);
            return;
        }
        // The offsets were applied to the canvas but not to the rectangle, so they are added now.
        newArea.left += offsetX;
        newArea.top += offsetY;
        newArea.right += offsetX;
        newArea.bottom += offsetY;
        AnimationDrawConfig config = new AnimationDrawConfig(newArea,null);
        setDrawConfig(config);
    }

}
