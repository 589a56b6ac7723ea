package com.dalmeren.story.bgTemplate;

/**
 * 花字单行：视频下方一行醒目的花字
 */
public class FlowerOneLineBgTemplate extends BaseBgTemplate {

    public FlowerOneLineBgTemplate() {
        super();
        bgColor = "#1E1E1E";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 300, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(64, "#FFD400", "一行花字标题", "", 30, 760, 540, 90, 0.03f));
    }
}
