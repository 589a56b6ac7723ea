package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 条纹：视频上下各一条色带
 */
public class StripBgTemplate extends BaseBgTemplate {

    public StripBgTemplate() {
        super();
        bgColor = "#FFFFFF";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(new RoundRectangle(0, 300, 600, 40, 0, 0, "#43A047", "", 0));
        addDrawUnit(new RoundRectangle(0, 726, 600, 40, 0, 0, "#43A047", "", 0));
        addDrawUnit(createMaterialTextLineInfo(48, "#2E7D32", "条纹标题", "", 30, 200, 540, 66, 0.02f));
    }
}
