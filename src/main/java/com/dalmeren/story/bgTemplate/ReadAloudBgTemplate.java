package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 跟读：标题“跟我读”，视频下方是要读的句子
 */
public class ReadAloudBgTemplate extends BaseBgTemplate {

    public ReadAloudBgTemplate() {
        super();
        bgColor = "#E8F5E9";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 300, 600, 338);
        addDrawUnit(new RoundRectangle(180, 150, 240, 80, 40, 40, "#66BB6A", "", 0));
        addDrawUnit(createMaterialTextLineInfo(44, "#FFFFFF", "跟我读", "", 180, 162, 240, 60, 0.05f));
        addDrawUnit(createMaterialTextLineInfo(44, "#1B5E20", "要读的句子", "", 30, 700, 540, 60, 0.02f));
    }
}
