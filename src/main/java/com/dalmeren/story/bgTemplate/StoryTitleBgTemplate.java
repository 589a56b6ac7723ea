/*
 * Builds a fixed 600 by 1067 template in its constructor: a video area, a full-canvas background
 * image, a pattern image across the middle, and three white text lines (title, romanized title,
 * tagline) sharing one font at fixed positions.
 */
package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class StoryTitleBgTemplate extends BaseBgTemplate {

    public StoryTitleBgTemplate() {
        super();
        bgColor = "#FFFFFF";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);

        String bgName = "bg.png";
        setVideoArea(0, 364, 600, 338);
        // 背景页面
        ImgDrawUnit bgDrawUnit = new ImgDrawUnit(bgName, 0, 0, 600, 1067, 0);
        bgDrawUnit.setBg(true);
        addDrawUnit(bgDrawUnit);

        // 图案
        ImgDrawUnit picDrawUnit = new ImgDrawUnit("1.png", 0,  258, 600, 605, 0);
        // Not flagged as background, so hasBgImg only counts bg.png here.
        addDrawUnit(picDrawUnit);
        // 标题
        addDrawUnit(createMaterialTextLineInfo(78, "#FFFFFF", "《大嘴讲故事》",
                "腾祥潮圆简", 18,  73, 582, 94, 0.05f));

        // 英文
        addDrawUnit(createMaterialTextLineInfo(38, "#FFFFFF", "DA ZUI JIANG GU SHI",
                "腾祥潮圆简", 63,  171, 496, 46, 0.03f));

        // 简介
        addDrawUnit(createMaterialTextLineInfo(62, "#FFFFFF", "爱听段子就找我",
                "腾祥潮圆简", 80,  258, 462, 74, 0.04f));

    }
}
