/*
 * Fixes a 600 by 1067 white canvas and adds four image units in order. The first is a background
 * whose box of 0, 0, 600, 1067 matches the set size, and the other three images are placed from y
 * 418 downward.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate592 extends MaterialTemplate {
    public MaterialTemplate592() {
        setWidth(600);
        setHeight(1067);
        setBgColor("#FFFFFF");


        ImgDrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        addDrawUnit(bgUnit);

        ImgDrawUnit imgUnit1 = new ImgDrawUnit("5.png", 76, 418, 449, 375, 0);
        addDrawUnit(imgUnit1);

        ImgDrawUnit imgUnit2 = new ImgDrawUnit("4.png", 109, 881, 135, 135, 0);
        addDrawUnit(imgUnit2);

        ImgDrawUnit imgUnit3 = new ImgDrawUnit("3.png", 356, 889, 119, 120, 0);
        addDrawUnit(imgUnit3);
    }
}
