package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.Line;

/**
 * 格子：背景铺一层网格线
 */
public class GridBgTemplate extends BaseBgTemplate {

    public GridBgTemplate() {
        super();
        bgColor = "#FFFFFF";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(new Line(0, 600, 100, 100, "#E0E0E0", 2, 0));
        addDrawUnit(new Line(0, 600, 200, 200, "#E0E0E0", 2, 0));
        addDrawUnit(new Line(0, 600, 300, 300, "#E0E0E0", 2, 0));
        addDrawUnit(new Line(0, 600, 800, 800, "#E0E0E0", 2, 0));
        addDrawUnit(new Line(0, 600, 900, 900, "#E0E0E0", 2, 0));
        addDrawUnit(new Line(0, 600, 1000, 1000, "#E0E0E0", 2, 0));
        addDrawUnit(new Line(150, 150, 0, 1067, "#E0E0E0", 2, 0));
        addDrawUnit(new Line(300, 300, 0, 1067, "#E0E0E0", 2, 0));
        addDrawUnit(new Line(450, 450, 0, 1067, "#E0E0E0", 2, 0));
        addDrawUnit(createMaterialTextLineInfo(48, "#333333", "格子标题", "", 30, 200, 540, 66, 0.02f));
    }
}
