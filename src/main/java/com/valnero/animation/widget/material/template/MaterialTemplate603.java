/*
 * Builds a 600 by 1067 template from a flagged background image, four image layers and two text
 * units in one colour.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate603 extends MaterialTemplate
{
	public MaterialTemplate603()
	{
		setWidth(600);
		setHeight(1067);
		DrawUnit bg = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
		bg.setBg(true);
		addDrawUnit(bg);
		// The four images are added in file order 4, 3, 2, 1 rather than numeric order.
		addDrawUnit(new ImgDrawUnit("4.png", 142, 173, 317, 600, 0));
		addDrawUnit(new ImgDrawUnit("3.png", 156, 694, 287, 183, 0));
		addDrawUnit(new ImgDrawUnit("2.png", 381, 203, 142, 258, 0));
		addDrawUnit(new ImgDrawUnit("1.png", 77, 203, 142, 258, 0));
		MaterialTextLineInfo textInfo = createMaterialTextLineInfo(108, "#FEE67D", "恭贺新春", "剑豪体", 219, 203, 162, 520, 0);
		// Only this text unit is switched to vertical; the bottom line stays as created.
		textInfo.setVertical(true);
		addDrawUnit(textInfo);
		addDrawUnit(createMaterialTextLineInfo(43, "#FEE67D", "新丨年丨新丨气丨象", "站酷小微LOGO体", 105, 877, 390, 47, 0));
	}
}
