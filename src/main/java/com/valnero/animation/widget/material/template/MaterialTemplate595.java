/*
 * Fixes a 600 by 1067 white canvas and adds five image units in order, beginning with a background
 * whose box matches that size.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate595 extends MaterialTemplate {
    public MaterialTemplate595() {
        setWidth(600);
        setHeight(1067);
        setBgColor("#FFFFFF");


        ImgDrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        addDrawUnit(bgUnit);

        ImgDrawUnit imgUnit1 = new ImgDrawUnit("3.png", 47, 353, 530, 403, 0);
        addDrawUnit(imgUnit1);

        ImgDrawUnit imgUnit2 = new ImgDrawUnit("4.png", 33, 808, 533, 221, 0);
        addDrawUnit(imgUnit2);

        // 5.png and 6.png span 824 to 932 and 807 to 949 down, so both overlap 4.png's span of 808
        // to 1029.
        ImgDrawUnit imgUnit3 = new ImgDrawUnit("5.png", 136, 824, 94, 108, 0);
        addDrawUnit(imgUnit3);
        ImgDrawUnit imgUnit4 = new ImgDrawUnit("6.png", 371, 807, 123, 142, 0);
        addDrawUnit(imgUnit4);
    }
}
