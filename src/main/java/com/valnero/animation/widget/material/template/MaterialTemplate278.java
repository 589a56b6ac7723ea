package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.shape.Line;
import com.valnero.animation.widget.material.shape.Ring;

/**
 * A chapter heading: a round outlined ring with the chapter number in it, the title under it and
 * a dashed rule between them.
 */
public class MaterialTemplate278 extends MaterialTemplate {
    public MaterialTemplate278() {
        addDrawUnit(new Ring(240, 120, 120, 120, 6, 60, 60, 54, 54, "#FFFFFF", "", 0));
        addDrawUnit(createMaterialTextLineInfo(64, "#FFFFFF", "01", "Bodoni 72 OS", 250, 140, 100, 76, 0));
        float[] rule = calculateLine(200, 270, 200, 0);
        Line line = new Line(rule[0], rule[1], rule[2], rule[3], "#FFFFFF", 2, 0);
        line.setDash(true);
        addDrawUnit(line);
        addDrawUnit(createMaterialTextLineInfo(54, "#FFFFFF", "第一章", "思源宋体 中等", 150, 295, 300, 64, 0));
    }
}
