package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.Line;

/**
 * 切句顶部展示：上方大字显示当前句子，视频居中
 */
public class CutSentenceTopShowBgTemplate extends BaseBgTemplate {

    public CutSentenceTopShowBgTemplate() {
        super();
        bgColor = "#000000";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(56, "#FFFFFF", "在这里输入句子", "", 30, 150, 540, 80, 0.02f));
        addDrawUnit(new Line(60, 540, 260, 260, "#FFD400", 6, 0));
        addDrawUnit(createMaterialTextLineInfo(36, "#AAAAAA", "——  每日一句  ——", "", 100, 780, 400, 50, 0.05f));
    }
}
