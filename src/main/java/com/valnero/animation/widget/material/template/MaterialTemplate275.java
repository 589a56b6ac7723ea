package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * A speech bubble: a rounded white box with a small white dot as its tail, and dark text in it.
 */
public class MaterialTemplate275 extends MaterialTemplate {
    public MaterialTemplate275() {
        addDrawUnit(new RoundRectangle(100, 200, 400, 160, 40, 40, "#FFFFFF", "", 0));
        addDrawUnit(new Circle(140, 370, 30, 30, "#FFFFFF", 0));
        addDrawUnit(createMaterialTextLineInfo(50, "#333333", "你好呀～", "站酷快乐体", 130, 245, 340, 60, 0));
    }
}
