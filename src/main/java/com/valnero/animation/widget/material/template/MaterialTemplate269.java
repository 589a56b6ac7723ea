package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * A white framed title: an outlined rectangle with the title in it and a small caption under the
 * frame, all centred on x 300.
 */
public class MaterialTemplate269 extends MaterialTemplate {
    public MaterialTemplate269() {
        RoundRectangle frame = new RoundRectangle(100, 200, 400, 150, 0, 0, "", "#FFFFFF", 0);
        frame.setStrokeWidth(4);
        addDrawUnit(frame);
        addDrawUnit(createMaterialTextLineInfo(80, "#FFFFFF", "标题文字", "思源黑体 粗体", 120, 230, 360, 90, 0));
        addDrawUnit(createMaterialTextLineInfo(26, "#FFFFFF", "SUBTITLE HERE", "思源黑体 普通", 150, 375, 300, 30, 0));
    }
}
