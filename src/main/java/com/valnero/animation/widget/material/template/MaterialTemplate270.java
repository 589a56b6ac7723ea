package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * A label: a filled yellow bar with dark text on it, and a thin rule under it of the same width.
 */
public class MaterialTemplate270 extends MaterialTemplate {
    public MaterialTemplate270() {
        addDrawUnit(new RoundRectangle(90, 240, 420, 100, 50, 50, "#FFD83B", "", 0));
        addDrawUnit(createMaterialTextLineInfo(56, "#1F1F1F", "限时特惠", "优设标题黑", 110, 258, 380, 64, 0));
        addDrawUnit(new RoundRectangle(90, 366, 420, 4, 2, 2, "#FFD83B", "", 0));
    }
}
