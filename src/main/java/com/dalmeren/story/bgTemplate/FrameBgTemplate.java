package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 相框：视频四周一圈彩色边框
 */
public class FrameBgTemplate extends BaseBgTemplate {

    public FrameBgTemplate() {
        super();
        bgColor = "#FFFFFF";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(40, 364, 520, 293);
        addDrawUnit(new RoundRectangle(25, 349, 550, 323, 12, 12, "#8D6E63", "", 0));
        addDrawUnit(createMaterialTextLineInfo(44, "#5D4037", "相框标题", "", 30, 220, 540, 60, 0.02f));
    }
}
