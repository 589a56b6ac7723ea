/*
 * Fixes a 600 by 1067 canvas with no background colour call. It then adds, in order through
 * addDrawUnit, a full-size background marked with setBg(true), five images and four text units.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate600 extends MaterialTemplate {
    public MaterialTemplate600() {
        setWidth(600);
        setHeight(1067);

        DrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        bgUnit.setBg(true);
        addDrawUnit(bgUnit);

        // 1.png and 2.png share x 66 and a 468 square size, so 2.png, starting at 278, overlaps
        // 1.png's 71 to 539 span.
        ImgDrawUnit imgUnit1 = new ImgDrawUnit("1.png", 66, 71, 468, 468, 0);
        addDrawUnit(imgUnit1);

        ImgDrawUnit imgUnit2 = new ImgDrawUnit("2.png", 66, 278, 468, 468, 0);
        addDrawUnit(imgUnit2);

        ImgDrawUnit imgUnit3 = new ImgDrawUnit("3.png", 166, 286, 268, 253, 0);
        addDrawUnit(imgUnit3);

        // 4.png runs from 460 to 600 across at the top, against the right edge. 5.png, lower down,
        // sits against the left edge from 0 to 140.
        ImgDrawUnit imgUnit4 = new ImgDrawUnit("4.png", 460, 0, 140, 302, 0);
        addDrawUnit(imgUnit4);

        ImgDrawUnit imgUnit5 = new ImgDrawUnit("5.png", 0, 513, 140, 302, 0);
        addDrawUnit(imgUnit5);

        addDrawUnit(createMaterialTextLineInfo(59, "#C92F3B", "恭贺新春", "站酷小微LOGO体", 182, 148, 237, 63, 0));
        addDrawUnit(createMaterialTextLineInfo(90, "#C92F3B", "2023", "思源宋体 中等", 203, 572, 195, 129, 0));

        addDrawUnit(createMaterialTextLineInfo(90, "#F6CDA3", "新年快乐", "龚帆免费体", 102, 814, 397, 122, 0));
        addDrawUnit(createMaterialTextLineInfo(33, "#F6CDA3", "兔 | 年 | 大 | 吉 ", "站酷小微LOGO体", 179, 985, 218, 36, 0));
    }
}
