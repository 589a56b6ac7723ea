package com.dalmeren.story.bgTemplate;

/**
 * 速读：标题与逐行显示的正文
 */
public class SpeedReadingBgTemplate extends BaseBgTemplate {

    public SpeedReadingBgTemplate() {
        super();
        bgColor = "#FFFDE7";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 160, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(50, "#F57F17", "快速阅读", "", 30, 60, 540, 70, 0.05f));
        addDrawUnit(createMaterialTextLineInfo(36, "#333333", "第一行阅读内容", "", 30, 560, 540, 50, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(36, "#333333", "第二行阅读内容", "", 30, 630, 540, 50, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(36, "#333333", "第三行阅读内容", "", 30, 700, 540, 50, 0.02f));
    }
}
