/*
 * Builds a 600 by 1067 template with a flagged background image, one image layer and three text
 * units, all sharing one font except the year line.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate604 extends MaterialTemplate
{
	public MaterialTemplate604()
	{
		setWidth(600);
		setHeight(1067);
		DrawUnit bg = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
		bg.setBg(true);
		addDrawUnit(bg);
		addDrawUnit(new ImgDrawUnit("1.png", 69, 174, 462, 467, 0));
		addDrawUnit(createMaterialTextLineInfo(133, "#FFCEA8", "新春\n快乐", "站酷小微LOGO体", 155, 258, 289, 283, 0));
		addDrawUnit(createMaterialTextLineInfo(143, "#FFCEA8", "2023", "站酷庆科黄油体", 137, 663, 308, 167, 0));
		// The trailing space after the last character is part of the string.
		addDrawUnit(createMaterialTextLineInfo(33, "#F6CDA3", "兔 | 年 | 大 | 吉 ", "站酷小微LOGO体", 182, 853, 218, 36, 0));
	}
}
