/*
 * Lays lines out page by page from the top of a 600-unit-wide virtual space. The lines from the
 * page start through the active one are drawn left-aligned at mLeftMargin, one under another,
 * beginning at mTopMargin. A new page begins at the first line whose running height would exceed
 * the virtual height, so earlier lines disappear once a page fills. The union of the drawn
 * rectangles, shifted by the active line's offsets, becomes the draw config.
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
 * 从顶部开始逐行向下排列，超出画面高度时从当前行重新开始排列
 * 如果应用此样式，文本位置会固定，调用方法的时候请注意canvas的translate位置
 */
public class HorizontalTextAnimationDrawable7New extends AllLineTextAnimationDrawable {

    public HorizontalTextAnimationDrawable7New(Context context, ArrayList<LineInfo> infos) {
        super(context, infos);
        // Margins are in virtual units; the top and bottom margins are both counted against the
        // page height.
        mLeftMargin = 20;
        mTopMargin = 20;
        mBottomMargin = 20;
    }


    @Override
    public void draw(Canvas canvas, long currentTimeStamp, boolean change) {

        int currentIndex = getCurrentLineIndex(currentTimeStamp / 1000);
        if(currentIndex == -1) return;
        LineInfo lineInfo = mLineInfos.get(currentIndex);
        // The active line's factor times 100, truncated, is used as the gap after every line on
        // the page.
        mLineMargin = (int) (lineInfo.getLineMargin() * 100);
        float offsetX = lineInfo.getOffsetX();
        float offsetY = lineInfo.getOffsetY();
        Rect wh = allLinesWh.get(lineInfo.getId());
        canvas.save();
        float ca = canvas.getWidth() / 600f;
        canvas.scale(ca,ca);
        ArrayList<RectF> allRect = new ArrayList<>();
        canvas.translate(offsetX,offsetY);
        float currentHeight = 0;
        currentHeight += (mTopMargin + mBottomMargin);
        int startIndex = 0;
        for(int i = 0;i <=currentIndex;i++) {
            currentHeight += allLinesWh.get(mLineInfos.get(i).getId()).height();
            if (currentHeight > canvas.getHeight() * 600 / canvas.getWidth()) {
                startIndex = i;
                currentHeight = mTopMargin + mBottomMargin + allLinesWh.get(mLineInfos.get(i).getId()).height();
            }
            currentHeight += mLineMargin;
        }
        float currentY = mTopMargin;
        // Only the lines on the active page are drawn, each placed directly under the previous
        // one.
        for(int i = startIndex;i < currentIndex;i++) {
            canvas.save();
            float left = mLeftMargin;
            LineInfo oldLine = mLineInfos.get(i);
            Rect oldWh = allLinesWh.get(oldLine.getId());
            canvas.translate(left, currentY);
            drawLine(canvas, currentTimeStamp, oldLine,
                    oldWh.width(), oldWh.height(), 255,
                    Color.WHITE,0f);
            allRect.add(new RectF(left, currentY, left + oldWh.width(),currentY + oldWh.height()));
            currentY += oldWh.height() + mLineMargin;
            canvas.restore();
        }
        canvas.save();
        float left = mLeftMargin;
        // The active line sits right below the earlier lines on its page, or at mTopMargin when it
        // starts the page.
        float top = currentY;
        canvas.translate(left, top);
        drawLine(canvas, currentTimeStamp, lineInfo,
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
