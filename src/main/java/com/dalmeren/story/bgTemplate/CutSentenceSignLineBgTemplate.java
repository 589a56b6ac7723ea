package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.Line;

/**
 * 切句标线：句子下方划一条标线
 */
public class CutSentenceSignLineBgTemplate extends BaseBgTemplate {

    public CutSentenceSignLineBgTemplate() {
        super();
        bgColor = "#FFFFFF";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(createMaterialTextLineInfo(50, "#333333", "在这里输入句子", "", 30, 780, 540, 70, 0.02f));
        addDrawUnit(new Line(60, 540, 870, 870, "#FF5252", 5, 0));
    }
}
