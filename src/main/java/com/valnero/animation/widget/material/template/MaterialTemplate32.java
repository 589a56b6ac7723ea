/*
 * Builds a symmetric preset in the constructor: two copies of one image, a circle with a small
 * image inside, and one large title line. These go into the inherited imgDrawUnits, shapes and
 * materialTextLineInfos lists. The trailing integers 0, 1, 2 and 3, and the 4 on the text line,
 * rise in the order the parts are created.
 */
package com.valnero.animation.widget.material.template;

import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.Circle;

public class MaterialTemplate32 extends MaterialTemplate {
    public MaterialTemplate32() {
        ImgDrawUnit leftUnit = new ImgDrawUnit("shape_1.png", 50, 237.62f, 189.21f, 206.56f, 0);
        imgDrawUnits.add(leftUnit);
        // The left copy spans 50 to 239.21 and this one spans 360.79 to 550, an even split about x
        // 300, and setMirrorX flips this image.
        ImgDrawUnit rightUnit = new ImgDrawUnit("shape_1.png", 360.79f, 237.62f, 189.21f, 206.56f, 1);
        rightUnit.setMirrorX(true);
        imgDrawUnits.add(rightUnit);

        Circle circle = new Circle(252, 348, 97, 97, "#FFFFFF", 2);
        shapes.add(circle);

        ImgDrawUnit centerUnit = new ImgDrawUnit("shape_2.png", 272, 367, 58, 56, 3);
        imgDrawUnits.add(centerUnit);

        LineInfo lineInfo = new LineInfo();
        lineInfo.setId("sid_" + UID.next());
        lineInfo.setTextSize(168);
        lineInfo.setTextColor("#FFFFFF");
        lineInfo.setBold(false);
        lineInfo.setFontName("优设标题黑");
        lineInfo.setStr("标题");
        RectF area = calculateArea(146.92f, 156, 311, 220);
        lineInfo.setAlignX(1);
        lineInfo.setAlignY(0);
        lineInfo.setOffsetX(area.centerX() - 300);
        lineInfo.setOffsetY(area.top);
        lineInfo.setAnimationType(0);
        MaterialTextLineInfo textLineInfo = new MaterialTextLineInfo(lineInfo, null, 4);
        materialTextLineInfos.add(textLineInfo);
    }
}
