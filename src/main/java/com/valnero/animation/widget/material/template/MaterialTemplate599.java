/*
 * Fixes a 600 by 1067 canvas with a colour and a full-size background marked with setBg(true),
 * then adds an image and six text units in order. The two lines near the top are right-aligned,
 * and the rest use what createMaterialTextLineInfo gives.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate599 extends MaterialTemplate {
    public MaterialTemplate599() {
        setWidth(600);
        setHeight(1067);
        setBgColor("#FB7846");


        DrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        bgUnit.setBg(true);
        addDrawUnit(bgUnit);

        ImgDrawUnit tuUnit = new ImgDrawUnit("tu.png", 0, 171, 600, 563, 0);
        addDrawUnit(tuUnit);

        MaterialTextLineInfo yearInfo = createMaterialTextLineInfo(39, "#000000", "2023", "思源宋体 中等", 444, 13, 92, 56, 0);
        // Bold is set on the underlying LineInfo, and only this line of the pair gets it.
        yearInfo.getLineInfo().setBold(true);
        // setAlignRight takes the same x and width as the box: 444 plus 92 gives 536, and the line
        // below gives 359 plus 177, also 536, so both right edges line up.
        yearInfo.setAlignRight(444, 92);
        addDrawUnit(yearInfo);

        MaterialTextLineInfo newYearInfo = createMaterialTextLineInfo(32, "#000000", "NEW YEAR", "思源宋体 中等", 359, 58, 177, 46, 0);
        newYearInfo.setAlignRight(359, 177);
        addDrawUnit(newYearInfo);

        addDrawUnit(createMaterialTextLineInfo(70, "#FFFFFF", "TUNNIAN", "华文楷体", 34, 433, 330, 84, 0));
        addDrawUnit(createMaterialTextLineInfo(155, "#000000", "兔年\n大吉", "剑豪体", 34, 526, 310, 375, 0));

        addDrawUnit(createMaterialTextLineInfo(32, "#FFFFFF", "辞旧迎新过大年", "站酷小微LOGO体", 189, 954, 222, 33, 0));
        addDrawUnit(createMaterialTextLineInfo(32, "#FFFFFF", "happy new year", "站酷小微LOGO体", 203, 988, 193, 33, 0));
    }
}
