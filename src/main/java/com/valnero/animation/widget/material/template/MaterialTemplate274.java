package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.shape.Ring;

/**
 * A stamp: a square red frame (a ring with square corners) around two upright columns of text.
 */
public class MaterialTemplate274 extends MaterialTemplate {
    public MaterialTemplate274() {
        addDrawUnit(new Ring(200, 180, 200, 240, 12, 8, 8, 0, 0, "#C8161D", "", 0));
        MaterialTextLineInfo right =
                createMaterialTextLineInfo(64, "#C8161D", "福气", "剑豪体", 305, 205, 70, 190, 0);
        right.setVertical(true);
        addDrawUnit(right);
        MaterialTextLineInfo left =
                createMaterialTextLineInfo(64, "#C8161D", "满满", "剑豪体", 225, 205, 70, 190, 0);
        left.setVertical(true);
        addDrawUnit(left);
    }
}
