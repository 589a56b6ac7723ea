package com.dalmeren.story.bgTemplate;

/**
 * 花字长文：视频下方多行正文
 */
public class FlowerLongTextBgTemplate extends BaseBgTemplate {

    public FlowerLongTextBgTemplate() {
        super();
        bgColor = "#1E1E1E";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 160, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(48, "#FFD400", "花字长文标题", "", 30, 560, 540, 66, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(34, "#FFFFFF", "第一行正文内容", "", 30, 660, 540, 48, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(34, "#FFFFFF", "第二行正文内容", "", 30, 730, 540, 48, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(34, "#FFFFFF", "第三行正文内容", "", 30, 800, 540, 48, 0.02f));
    }
}
