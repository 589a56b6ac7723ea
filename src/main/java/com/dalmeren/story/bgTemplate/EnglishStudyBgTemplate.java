/*
 * Builds a fixed 600 by 1067 white-backed template in its constructor: a video area, one
 * full-canvas image flagged as background, and four white text lines at fixed coordinates, each
 * with its own font. Units are added in that order, with the background first.
 */
package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class EnglishStudyBgTemplate extends BaseBgTemplate {

    public EnglishStudyBgTemplate() {
        super();
        bgColor = "#FFFFFF";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);

        String bgName = "bg.png";
        // Arguments are x, y, width and height: a 600-wide, 338-tall region starting at y 364.
        setVideoArea(0, 364, 600, 338);
        // 背景页面
        ImgDrawUnit bgDrawUnit = new ImgDrawUnit(bgName, 0, 0, 600, 1067, 0);
        bgDrawUnit.setBg(true);
        addDrawUnit(bgDrawUnit);

        // 系列名
        addDrawUnit(createMaterialTextLineInfo(48, "#FFFFFF", "《每日一练》",
                "江城律动黑", 4, 28,  296, 58, 0.01f));

        // 主标题
        addDrawUnit(createMaterialTextLineInfo(73, "#FFFFFF",
                "英语语法专项", "江西拙楷", 77, 162,  448, 96, 0.01f));

        // 副标题
        addDrawUnit(createMaterialTextLineInfo(48, "#FFFFFF",
                "关注美语课堂", "鸿雷板书简体-正式版", 25, 788,  291, 62, 0.01f));
        addDrawUnit(createMaterialTextLineInfo(48, "#FFFFFF",
                "掌握高分技巧", "鸿雷板书简体-正式版", 283, 877,  291, 62, 0.01f));

    }

}
