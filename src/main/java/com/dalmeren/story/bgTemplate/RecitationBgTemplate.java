package com.dalmeren.story.bgTemplate;

/**
 * 背诵：诗文标题、作者与正文
 */
public class RecitationBgTemplate extends BaseBgTemplate {

    public RecitationBgTemplate() {
        super();
        bgColor = "#F5F0E1";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 560, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(56, "#4E342E", "诗文标题", "", 30, 80, 540, 76, 0.05f));
        addDrawUnit(createMaterialTextLineInfo(32, "#8D6E63", "作者", "", 30, 170, 540, 46, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(40, "#3E2723", "第一句诗文", "", 30, 270, 540, 56, 0.04f));
        addDrawUnit(createMaterialTextLineInfo(40, "#3E2723", "第二句诗文", "", 30, 350, 540, 56, 0.04f));
    }
}
