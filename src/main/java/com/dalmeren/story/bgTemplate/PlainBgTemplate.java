package com.dalmeren.story.bgTemplate;

/**
 * 纯色：只有背景色，视频居中
 */
public class PlainBgTemplate extends BaseBgTemplate {

    public PlainBgTemplate() {
        super();
        bgColor = "#000000";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
    }
}
