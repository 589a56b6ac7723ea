/*
 * Fixes a 600 by 1067 white canvas and adds five image units in order, beginning with a background
 * whose box matches that size.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate594 extends MaterialTemplate {
    public MaterialTemplate594() {
        setWidth(600);
        setHeight(1067);
        setBgColor("#FFFFFF");


        ImgDrawUnit bgUnit = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
        addDrawUnit(bgUnit);

        ImgDrawUnit imgUnit1 = new ImgDrawUnit("6.png", 79, 402, 462, 386, 0);
        addDrawUnit(imgUnit1);

        // Apart from the background, 5.png, 55 by 57 at 121, 212, is the only unit placed above
        // 6.png's top edge of 402.
        ImgDrawUnit imgUnit2 = new ImgDrawUnit("5.png", 121, 212, 55, 57, 0);
        addDrawUnit(imgUnit2);

        ImgDrawUnit imgUnit3 = new ImgDrawUnit("4.png", 334, 838, 147, 147, 0);
        addDrawUnit(imgUnit3);
        ImgDrawUnit imgUnit4 = new ImgDrawUnit("3.png", 144, 863, 97, 97, 0);
        addDrawUnit(imgUnit4);
    }
}
