package com.dalmeren.story.bgTemplate;

/**
 * 歌词同步：视频下方当前句高亮，上下两句淡色
 */
public class LyricSyncBgTemplate extends BaseBgTemplate {

    public LyricSyncBgTemplate() {
        super();
        bgColor = "#000000";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 200, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(34, "#777777", "上一句歌词", "", 30, 620, 540, 48, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(44, "#FFFFFF", "当前歌词", "", 30, 690, 540, 60, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(34, "#777777", "下一句歌词", "", 30, 770, 540, 48, 0.02f));
    }
}
