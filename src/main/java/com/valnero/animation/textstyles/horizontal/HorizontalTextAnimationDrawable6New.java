/*
 * Shows the active line fixed at the vertical centre of a 600-unit-wide virtual space,
 * left-aligned at mLeftMargin, with all earlier lines stacked above it. When a line begins, the
 * earlier lines slide up by its height plus one margin over 300 time units, or over the line's
 * duration if that is shorter. Later lines are not drawn. Every line is painted at a shifted time
 * stamp that follows the slide. The union of their rectangles, plus the active line's offsets,
 * becomes the draw config.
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
 * 所有行都显示在画面上下通过移动来切换当前行，通过动画
 * 如果应用此样式，文本位置会固定，调用方法的时候请注意canvas的translate位置
 */
public class HorizontalTextAnimationDrawable6New extends AllLineTextAnimationDrawable {
    public HorizontalTextAnimationDrawable6New(Context context, ArrayList<LineInfo> infos) {
        super(context, infos);
        // Every line starts at this x, in virtual units.
        mLeftMargin = 20;
    }

    @Override
    public void draw(Canvas canvas, long currentTimeStamp, boolean change) {

        long timeSeconds = currentTimeStamp / 1000;
        int currentIndex = getCurrentLineIndex(timeSeconds);
        if (currentIndex == -1) return;

        LineInfo lineInfo = mLineInfos.get(currentIndex);
        // The active line's spacing factor, times 100 and truncated, separates every pair of
        // lines, e.g. 0.1 gives 10 units.
        mLineMargin = (int) (lineInfo.getLineMargin() * 100);
        long animationDuration = 300;
        if (lineInfo.getDuration() <= 300) {
            animationDuration = lineInfo.getDuration();
        }
        // Slide progress, capped at 1 once animationDuration units of the line have passed.
        float delta = (timeSeconds - lineInfo.getBeginTime()) * 1.0f / animationDuration;
        if (delta > 1) {
            delta = 1;
        }
        // Lines are drawn as if time runs through the whole line duration in step with the slide.
        // Begin 1000, duration 2000 and delta 0.5 give (1000 + 1000) * 1000.
        long drawAtTimeStamp = (lineInfo.getBeginTime() + (long) (lineInfo.getDuration() * delta)) * 1000;
        float offsetX = lineInfo.getOffsetX();
        float offsetY = lineInfo.getOffsetY();

        Rect wh = allLinesWh.get(lineInfo.getId());

        canvas.save();
        float ca = canvas.getWidth() / 600f;
        canvas.scale(ca,ca);
        ArrayList<RectF> allRect = new ArrayList<>();
        canvas.translate(offsetX,offsetY);
        float oldHeight = 0;
        float currentHeight = 0;
        int num = 0;
        for(int i = 0;i <= currentIndex;i++) {
            oldHeight += allLinesWh.get(mLineInfos.get(i).getId()).height();
            if (i < currentIndex) {
                currentHeight += allLinesWh.get(mLineInfos.get(i).getId()).height();
            }
            num++;
        }
        if (num > 1) oldHeight += mLineMargin*(num-1);
        if (num > 2) currentHeight += mLineMargin*(num-2);
        currentHeight += (oldHeight - currentHeight)*delta;
        float currentY = canvas.getHeight() * 300 / canvas.getWidth() + wh.height() / 2 - currentHeight ;
        for(int i = 0;i < currentIndex;i++) {
            canvas.save();
            float left = mLeftMargin;
            LineInfo oldLine = mLineInfos.get(i);
            Rect oldWh = allLinesWh.get(oldLine.getId());
            canvas.translate(left, currentY);
            drawLine(canvas, drawAtTimeStamp, oldLine,
                    oldWh.width(), oldWh.height(), 255,
                    Color.WHITE,0f);
            allRect.add(new RectF(left, currentY, left + oldWh.width(),currentY + oldWh.height()));
            currentY += oldWh.height() + mLineMargin;
            canvas.restore();
        }
        canvas.save();
        float left = mLeftMargin;
        // The current line never moves; only the earlier lines slide.
        float top = canvas.getHeight() * 300 / canvas.getWidth() - wh.height() / 2;
        canvas.translate(left, top);
        drawLine(canvas, drawAtTimeStamp, lineInfo,
                wh.width(), wh.height(), 255,
                Color.WHITE, 0f);
        canvas.restore();
        allRect.add(new RectF(left, top, left + wh.width(), top + wh.height()));
        canvas.restore();
        RectF newArea = combineAreas(allRect);
        if (newArea == null) {
            setDrawConfig(null);
            return;
        }
        newArea.left += offsetX;
        newArea.top += offsetY;
        newArea.right += offsetX;
        newArea.bottom += offsetY;
        AnimationDrawConfig config = new AnimationDrawConfig(newArea,null);
        setDrawConfig(config);

    }

}
