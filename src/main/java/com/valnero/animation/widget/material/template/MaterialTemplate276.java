package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * A date block: a large day number, with the month and the weekday right-aligned beside it, over a
 * thin rule (600 wide by 400 high).
 */
public class MaterialTemplate276 extends MaterialTemplate {
    public MaterialTemplate276() {
        setWidth(600);
        setHeight(400);
        addDrawUnit(createMaterialTextLineInfo(160, "#FFFFFF", "15", "Bodoni 72 OS", 80, 80, 220, 180, 0));
        MaterialTextLineInfo month = createMaterialTextLineInfo(40, "#FFFFFF", "DEC.", "思源宋体 中等", 330, 110, 190, 50, 0);
        month.setAlignRight(330, 190);
        addDrawUnit(month);
        MaterialTextLineInfo weekday = createMaterialTextLineInfo(34, "#FFFFFF", "星期二", "思源宋体 中等", 330, 180, 190, 44, 0);
        weekday.setAlignRight(330, 190);
        addDrawUnit(weekday);
        addDrawUnit(new RoundRectangle(80, 290, 440, 3, 1.5f, 1.5f, "#FFFFFF", "", 0));
    }
}
