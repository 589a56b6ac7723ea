package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.shape.Circle;

/**
 * A round badge: a red disc (centred on 300, 300) with a big number and a word under it in white.
 */
public class MaterialTemplate271 extends MaterialTemplate {
    public MaterialTemplate271() {
        addDrawUnit(new Circle(175, 175, 250, 250, "#E8412C", 0));
        addDrawUnit(createMaterialTextLineInfo(120, "#FFFFFF", "5", "站酷庆科黄油体", 250, 195, 100, 140, 0));
        addDrawUnit(createMaterialTextLineInfo(40, "#FFFFFF", "折起", "思源黑体 粗体", 220, 335, 160, 46, 0));
    }
}
