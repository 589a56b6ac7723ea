package com.dalmeren.story.bgTemplate;

/**
 * 单词：视频下方是单词、音标和释义
 */
public class VocabularyBgTemplate extends BaseBgTemplate {

    public VocabularyBgTemplate() {
        super();
        bgColor = "#E3F2FD";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 200, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(72, "#0D47A1", "word", "", 30, 600, 540, 96, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(36, "#1976D2", "/wɜːd/", "", 30, 710, 540, 50, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(40, "#333333", "n. 单词", "", 30, 780, 540, 56, 0.02f));
    }
}
