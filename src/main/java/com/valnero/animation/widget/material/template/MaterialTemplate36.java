/*
 * Builds a preset of two stacked white text lines, a short Latin word above a larger Chinese
 * title, with two thin rounded bars beneath them. Both lines share font, colour and a sub-line
 * maximum width of 600. Each places its box through calculateArea, then turns the area's centre
 * into an offset from 300.
 */
package com.valnero.animation.widget.material.template;

import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.shape.RoundRectangle;

public class MaterialTemplate36 extends MaterialTemplate {
    public MaterialTemplate36() {
        LineInfo lineInfo = new LineInfo();
        lineInfo.setId("sid_" + UID.next());
        lineInfo.setTextSize(78);
        lineInfo.setTextColor("#FFFFFF");
        lineInfo.setBold(false);
        lineInfo.setFontName("苹方 中等");
        lineInfo.setStr("RECOMMEND");
        lineInfo.setSubLineMaxWidth(600);
        RectF area = calculateArea(42.6f, 138, 520, 91);
        lineInfo.setAlignX(1);
        lineInfo.setAlignY(0);
        lineInfo.setOffsetX(area.centerX() - 300);
        lineInfo.setOffsetY(area.top);
        lineInfo.setAnimationType(0);
        MaterialTextLineInfo textLineInfo = new MaterialTextLineInfo(lineInfo, null, 0);
        materialTextLineInfos.add(textLineInfo);

        LineInfo lineInfo2 = new LineInfo();
        lineInfo2.setId("sid_" + UID.next());
        lineInfo2.setTextSize(130);
        lineInfo2.setTextColor("#FFFFFF");
        lineInfo2.setBold(false);
        lineInfo2.setFontName("苹方 中等");
        lineInfo2.setStr("今日");
        lineInfo2.setSubLineMaxWidth(600);
        // The second area starts at 211, inside the first one's 138 to 229 span, so the two boxes
        // overlap.
        RectF area2 = calculateArea(41, 211, 520, 182);
        lineInfo2.setAlignX(1);
        lineInfo2.setAlignY(0);
        lineInfo2.setOffsetX(area2.centerX() - 300);
        lineInfo2.setOffsetY(area2.top);
        lineInfo2.setAnimationType(0);
        MaterialTextLineInfo textLineInfo2 = new MaterialTextLineInfo(lineInfo2, null, 1);
        materialTextLineInfos.add(textLineInfo2);

        // Each bar is 518 by 3, with 1.5, half that height, passed twice. The bars sit 29 apart at
        // 393 and 422 and carry indices 2 and 3, after the text lines' 0 and 1.
        RoundRectangle topLine = new RoundRectangle(43, 393, 518, 3, 1.5f, 1.5f, "#FFFFFF", "", 2);
        shapes.add(topLine);
        RoundRectangle bottomLine = new RoundRectangle(43, 422, 518, 3, 1.5f, 1.5f, "#FFFFFF", "", 3);
        shapes.add(bottomLine);
    }
}
