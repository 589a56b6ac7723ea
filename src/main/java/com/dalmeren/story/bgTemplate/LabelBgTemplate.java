package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 标签：视频左上角压一枚小标签
 */
public class LabelBgTemplate extends BaseBgTemplate {

    public LabelBgTemplate() {
        super();
        bgColor = "#263238";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(new RoundRectangle(20, 330, 160, 56, 10, 10, "#FFC107", "", 0));
        addDrawUnit(createMaterialTextLineInfo(32, "#263238", "标签", "", 20, 338, 160, 42, 0.05f));
        addDrawUnit(createMaterialTextLineInfo(48, "#FFFFFF", "视频标题", "", 30, 200, 540, 66, 0.02f));
    }
}
