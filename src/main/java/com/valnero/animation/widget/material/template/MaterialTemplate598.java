/*
 * Fixes a 600 by 1067 canvas with a colour and a full-size background image marked with
 * setBg(true). It then adds one image and five text units through addDrawUnit in order. Two lines
 * are set vertical, one multi-line block is aligned left, and the rest keep what
 * createMaterialTextLineInfo gives.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate598 extends MaterialTemplate {
    public MaterialTemplate598() {
        setWidth(600);
        setHeight(1067);
        setBgColor("#FB7846");


        DrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        bgUnit.setBg(true);
        addDrawUnit(bgUnit);

        ImgDrawUnit rabbitUnit = new ImgDrawUnit("rabbit.png", 47, 174, 506, 555, 0);
        addDrawUnit(rabbitUnit);

        // Each vertical line gets a box 45 wide and 207 tall; the second sits 57 further right, at
        // 508 against 451.
        MaterialTextLineInfo textInfo1 = createMaterialTextLineInfo(43, "#FED344", "财源广进", "剑豪体", 451, 60, 45, 207, 0);
        textInfo1.setVertical(true);
        addDrawUnit(textInfo1);
        MaterialTextLineInfo textInfo2 = createMaterialTextLineInfo(43, "#FED344", "兔年吉祥", "剑豪体", 508, 60, 45, 207, 0);
        textInfo2.setVertical(true);
        addDrawUnit(textInfo2);

        MaterialTextLineInfo textInfo3 = createMaterialTextLineInfo(166, "#FEF3B8", "2023", "站酷庆科黄油体", 184, 778, 378, 193, 0);
        addDrawUnit(textInfo3);

        MaterialTextLineInfo textInfo4 = createMaterialTextLineInfo(48, "#ECECEC", "HAPPY\nNEW \nYEAR", "Bodoni 72 OS", 47, 773, 163, 173, 0);
        // 47 repeats the unit's first coordinate given above, so the three newline-separated lines
        // align to where the box starts.
        textInfo4.setAlignLeft(47);
        addDrawUnit(textInfo4);

        MaterialTextLineInfo textInfo5 = createMaterialTextLineInfo(30, "#FFFFFF", "恭/喜/发/财/ 好/运/福/来", "站酷文艺体", 128, 988, 343, 30, 0);
        addDrawUnit(textInfo5);
    }
}
