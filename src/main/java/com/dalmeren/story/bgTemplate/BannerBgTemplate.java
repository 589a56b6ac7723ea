package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 横幅：视频上方一条横幅标题
 */
public class BannerBgTemplate extends BaseBgTemplate {

    public BannerBgTemplate() {
        super();
        bgColor = "#FAFAFA";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(new RoundRectangle(0, 200, 600, 120, 0, 0, "#E53935", "", 0));
        addDrawUnit(createMaterialTextLineInfo(56, "#FFFFFF", "横幅标题", "", 30, 220, 540, 80, 0.04f));
    }
}
