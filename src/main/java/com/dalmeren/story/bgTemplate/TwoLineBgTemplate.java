package com.dalmeren.story.bgTemplate;

/**
 * 双行：视频下方两行文字，主标题在上，副标题在下
 */
public class TwoLineBgTemplate extends BaseBgTemplate {

    public TwoLineBgTemplate() {
        super();
        bgColor = "#000000";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 300, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(52, "#FFFFFF", "主标题", "", 30, 700, 540, 72, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(36, "#BDBDBD", "副标题", "", 30, 790, 540, 50, 0.02f));
    }
}
