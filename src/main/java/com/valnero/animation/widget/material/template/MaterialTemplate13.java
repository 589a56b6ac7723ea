/*
 * Sets up one preset material layout entirely in its constructor. It places one image unit, one
 * round rectangle and one text line into the inherited imgDrawUnits, shapes and
 * materialTextLineInfos lists. Every value is a fixed coordinate or style.
 */
package com.valnero.animation.widget.material.template;

import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.RoundRectangle;

public class MaterialTemplate13 extends MaterialTemplate {
    public MaterialTemplate13() {
        // 148.4 plus half of 302.4 gives 299.6, so the image sits around the same middle as the
        // rectangle and text.
        ImgDrawUnit drawUnit = new ImgDrawUnit("shape_1.png", 148.4f, 99.2f, 302.4f, 401.5f, 0);
        imgDrawUnits.add(drawUnit);

        // 83 plus half of 434 gives 300, the value the text offset is measured from below.
        RoundRectangle rectangle = new RoundRectangle(83f, 275f, 434f, 144f, 0, 0, "", "#FFFFFF", 0);
        rectangle.setStrokeWidth(4);
        shapes.add(rectangle);

        LineInfo lineInfo = new LineInfo();
        lineInfo.setId("sid_" + UID.next());
        lineInfo.setTextSize(86);
        lineInfo.setTextColor("#FFFFFF");
        lineInfo.setStr("火爆");
        lineInfo.setFontName("联盟起艺卢帅正锐黑体");
        RectF area = calculateArea(117, 305, 367, 88);
        lineInfo.setAlignX(1);
        lineInfo.setAlignY(0);
        // The offset is the area's horizontal centre less 300, so an area centred at 300 yields 0.
        lineInfo.setOffsetX(area.centerX() - 300);
        lineInfo.setOffsetY(area.top);
        lineInfo.setAnimationType(0);
        MaterialTextLineInfo textLineInfo = new MaterialTextLineInfo(lineInfo, null, 4);
        materialTextLineInfos.add(textLineInfo);
    }
}
