package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.shape.CornerRectangle;

/**
 * A tab: a blue rectangle rounded on its top corners only, a white title in it and a left-aligned
 * note under it.
 */
public class MaterialTemplate273 extends MaterialTemplate {
    public MaterialTemplate273() {
        addDrawUnit(new CornerRectangle(80, 220, 440, 110, 30, 30, 0, 0, "#2F6BFF", "", 0));
        addDrawUnit(createMaterialTextLineInfo(60, "#FFFFFF", "今日推荐", "思源黑体 粗体", 100, 242, 400, 68, 0));
        MaterialTextLineInfo note = createMaterialTextLineInfo(24, "#2F6BFF", "RECOMMEND TODAY", "思源黑体 普通", 80, 346, 300, 28, 0);
        note.setAlignLeft(80);
        addDrawUnit(note);
    }
}
