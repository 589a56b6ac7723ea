/*
 * Builds a 600 by 1067 template from a flagged background, two image layers and one two-line text
 * unit, with no alignment or vertical settings applied.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate608 extends MaterialTemplate
{
	public MaterialTemplate608()
	{
		setWidth(600);
		setHeight(1067);
		DrawUnit bg = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
		bg.setBg(true);
		addDrawUnit(bg);
		addDrawUnit(new ImgDrawUnit("1.png", 116, 699, 368, 368, 0));
		addDrawUnit(new ImgDrawUnit("2.png", 54, 186, 489, 498, 0));
		addDrawUnit(createMaterialTextLineInfo(150, "#C7A35C", "新年\n快乐", "龚帆免费体", 135, 242, 330, 405, 0));
	}
}
