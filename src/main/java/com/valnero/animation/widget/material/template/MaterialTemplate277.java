/*
 * Builds a list template: a translucent dark rounded panel, then three rows, each a yellow dot and
 * a left-aligned white text line. The rows are laid out by a loop over the item strings, so adding
 * an item adds a row 80 lower.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * A list of three points: a small dot before each line, the lines left-aligned at x 130.
 */
public class MaterialTemplate277 extends MaterialTemplate {
    public MaterialTemplate277() {
        // #80000000 is black at alpha 0x80 (128 of 255), about half opaque.
        addDrawUnit(new RoundRectangle(70, 150, 460, 300, 20, 20, "#80000000", "", 0));
        String[] items = {"第一点", "第二点", "第三点"};
        for (int i = 0; i < items.length; i++) {
            // Row tops are 190, 270 and 350. Each 16-wide dot starts 14 below its row top, so its
            // centre is 22 down, near the middle of the 46-high text line.
            float top = 190 + i * 80;
            addDrawUnit(new Circle(100, top + 14, 16, 16, "#FFD83B", 0));
            MaterialTextLineInfo line =
                    createMaterialTextLineInfo(40, "#FFFFFF", items[i], "思源黑体 普通", 130, top, 360, 46, 0);
            line.setAlignLeft(130);
            addDrawUnit(line);
        }
    }
}
