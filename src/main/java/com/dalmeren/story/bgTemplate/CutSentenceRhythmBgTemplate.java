package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 切句节奏：句子上方一排高低不同的节奏条
 */
public class CutSentenceRhythmBgTemplate extends BaseBgTemplate {

    public CutSentenceRhythmBgTemplate() {
        super();
        bgColor = "#101820";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(new RoundRectangle(150, 200, 30, 100, 15, 15, "#00E5FF", "", 0));
        addDrawUnit(new RoundRectangle(200, 170, 30, 130, 15, 15, "#00E5FF", "", 0));
        addDrawUnit(new RoundRectangle(250, 220, 30, 80, 15, 15, "#00E5FF", "", 0));
        addDrawUnit(new RoundRectangle(300, 150, 30, 150, 15, 15, "#00E5FF", "", 0));
        addDrawUnit(new RoundRectangle(350, 190, 30, 110, 15, 15, "#00E5FF", "", 0));
        addDrawUnit(new RoundRectangle(400, 230, 30, 70, 15, 15, "#00E5FF", "", 0));
        addDrawUnit(createMaterialTextLineInfo(50, "#FFFFFF", "在这里输入句子", "", 30, 780, 540, 70, 0.02f));
    }
}
