/*
 * Fixes a 600 by 1067 white canvas and adds six image units through addDrawUnit in order, starting
 * with a background that covers the full set size.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate593 extends MaterialTemplate {
    public MaterialTemplate593() {
        setWidth(600);
        setHeight(1067);
        setBgColor("#FFFFFF");


        ImgDrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        addDrawUnit(bgUnit);

        ImgDrawUnit imgUnit1 = new ImgDrawUnit("3.png", 67, 419, 468, 345, 0);
        addDrawUnit(imgUnit1);

        ImgDrawUnit imgUnit2 = new ImgDrawUnit("4.png", 52, 784, 497, 248, 0);
        addDrawUnit(imgUnit2);

        // 5.png at 181, 646 lies within 3.png's span of 67 to 535 across and 419 to 764 down, so
        // it overlaps that larger image.
        ImgDrawUnit imgUnit3 = new ImgDrawUnit("5.png", 181, 646, 119, 103, 0);
        addDrawUnit(imgUnit3);
        ImgDrawUnit imgUnit4 = new ImgDrawUnit("6.png", 159, 847, 111, 123, 0);
        addDrawUnit(imgUnit4);
        ImgDrawUnit imgUnit5 = new ImgDrawUnit("7.png", 359, 847, 105, 123, 0);
        addDrawUnit(imgUnit5);
    }
}
