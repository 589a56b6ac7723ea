package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.shape.Line;

/**
 * A quote: two short rules, above and below, framing two lines of text, all centred on x 300.
 */
public class MaterialTemplate272 extends MaterialTemplate {
    public MaterialTemplate272() {
        float[] top = calculateLine(250, 190, 100, 0);
        addDrawUnit(new Line(top[0], top[1], top[2], top[3], "#FFFFFF", 3, 0));
        addDrawUnit(createMaterialTextLineInfo(48, "#FFFFFF", "生活明朗\n万物可爱", "站酷文艺体", 150, 215, 300, 130, 0));
        float[] bottom = calculateLine(250, 370, 100, 0);
        addDrawUnit(new Line(bottom[0], bottom[1], bottom[2], bottom[3], "#FFFFFF", 3, 0));
    }
}
