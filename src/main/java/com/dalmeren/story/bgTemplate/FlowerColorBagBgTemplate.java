package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 花字彩块：标题压在彩色圆角块上
 */
public class FlowerColorBagBgTemplate extends BaseBgTemplate {

    public FlowerColorBagBgTemplate() {
        super();
        bgColor = "#FFF3E0";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(new RoundRectangle(60, 150, 480, 120, 30, 30, "#FF7043", "", 0));
        addDrawUnit(createMaterialTextLineInfo(58, "#FFFFFF", "彩块花字", "", 60, 170, 480, 80, 0.03f));
        addDrawUnit(new Circle(40, 800, 80, 80, "#FFCA28", 0));
        addDrawUnit(new Circle(480, 820, 80, 80, "#66BB6A", 0));
    }
}
