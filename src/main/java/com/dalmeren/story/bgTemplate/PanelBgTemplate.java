package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 面板：视频下方一块深色面板承载说明文字
 */
public class PanelBgTemplate extends BaseBgTemplate {

    public PanelBgTemplate() {
        super();
        bgColor = "#ECEFF1";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 200, 600, 338);
        addDrawUnit(new RoundRectangle(30, 580, 540, 300, 24, 24, "#37474F", "", 0));
        addDrawUnit(createMaterialTextLineInfo(44, "#FFFFFF", "面板标题", "", 50, 610, 500, 60, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(32, "#CFD8DC", "在这里输入说明文字", "", 50, 700, 500, 48, 0.02f));
    }
}
