/*
 * Fixes a 600 by 1067 white canvas and adds three image units in order: a background matching that
 * size, then 3.png and 4.png. Their vertical spans, 358 to 746 and 691 to 1010, overlap.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate596 extends MaterialTemplate {
    public MaterialTemplate596() {
        setWidth(600);
        setHeight(1067);
        setBgColor("#FFFFFF");


        ImgDrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        addDrawUnit(bgUnit);

        ImgDrawUnit imgUnit1 = new ImgDrawUnit("3.png", 51, 358, 527, 388, 0);
        addDrawUnit(imgUnit1);

        ImgDrawUnit imgUnit2 = new ImgDrawUnit("4.png", 142, 691, 346, 319, 0);
        addDrawUnit(imgUnit2);
    }
}
