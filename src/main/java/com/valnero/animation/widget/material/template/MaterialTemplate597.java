/*
 * Fixes a 600 by 1067 canvas with a background colour. It then adds, in order through addDrawUnit,
 * a full-size background image marked with setBg(true), then a title and a subtitle text unit.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate597 extends MaterialTemplate {
    public MaterialTemplate597() {
        setWidth(600);
        setHeight(1067);
        setBgColor("#FB7846");


        DrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        bgUnit.setBg(true);
        addDrawUnit(bgUnit);

        MaterialTextLineInfo titleInfo = createMaterialTextLineInfo(155, "#FEF0C9", "喜迎新年", "站酷庆科黄油体", 63, 155, 475, 180, 0);
        addDrawUnit(titleInfo);

        // The subtitle starts at 358, just past the title box's 155 to 335 span.
        MaterialTextLineInfo subtitleInfo = createMaterialTextLineInfo(43, "#FEF0C9", "辞旧壬寅年 迎新癸卯年", "站酷高端黑", 77, 358, 447, 43, 0);
        addDrawUnit(subtitleInfo);
    }
}
