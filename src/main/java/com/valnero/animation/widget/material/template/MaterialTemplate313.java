/*
 * Defines a fixed 600 by 281 layout on a pale background colour, with three images followed by
 * four text units, each handed to addDrawUnit in the order built here. The three Chinese
 * characters are separate units, so each carries its own colour.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate313 extends MaterialTemplate {
    public MaterialTemplate313() {
        setWidth(600);
        setHeight(281);
        setBgColor("#FEF8D4");

        ImgDrawUnit imgUnit1 = new ImgDrawUnit("1.png", 59, 14, 483, 253, 0);
        addDrawUnit(imgUnit1);
        ImgDrawUnit imgUnit2 = new ImgDrawUnit("2.png", 0, 158, 571, 123, 0);
        addDrawUnit(imgUnit2);
        ImgDrawUnit imgUnit3 = new ImgDrawUnit("3.png", 0, 154, 600, 127, 0);
        addDrawUnit(imgUnit3);

        MaterialTextLineInfo textInfo1 = createMaterialTextLineInfo(56, "#E74052", "开", "庞门正道标题黑", 212, 32, 52, 56, 0);
        addDrawUnit(textInfo1);
        // This character's second coordinate is 20, against 32 for its neighbours, so it stands
        // higher than the two beside it.
        MaterialTextLineInfo textInfo2 = createMaterialTextLineInfo(56, "#42B2E6", "学", "庞门正道标题黑", 281, 20, 56, 56, 0);
        addDrawUnit(textInfo2);
        MaterialTextLineInfo textInfo3 = createMaterialTextLineInfo(56, "#3BA865", "季", "庞门正道标题黑", 354, 32, 52, 56, 0);
        addDrawUnit(textInfo3);
        MaterialTextLineInfo textInfo4 = createMaterialTextLineInfo(19, "#E77420", "bcak to  school", "庞门正道标题黑", 240, 88, 146, 19, 0);
        addDrawUnit(textInfo4);
    }
}
