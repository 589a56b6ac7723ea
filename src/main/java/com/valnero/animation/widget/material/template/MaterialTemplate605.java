/*
 * Builds a 600 by 1067 template from a flagged background, five decorative images and five text
 * units, reusing one local variable for the units that need extra setup before they are added.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate605 extends MaterialTemplate
{
	public MaterialTemplate605()
	{
		setWidth(600);
		setHeight(1067);
		DrawUnit bg = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
		bg.setBg(true);
		addDrawUnit(bg);
		addDrawUnit(new ImgDrawUnit("1.png", 46, 335, 267, 510, 0));
		addDrawUnit(new ImgDrawUnit("2.png", 318, 0, 59, 62, 0));
		addDrawUnit(new ImgDrawUnit("3.png", 490, 90, 101, 105, 0));
		addDrawUnit(new ImgDrawUnit("4.png", 188, 283, 101, 105, 0));
		addDrawUnit(new ImgDrawUnit("5.png", 82, 909, 101, 105, 0));
		MaterialTextLineInfo textInfo = createMaterialTextLineInfo(33, "#FFCEA8", "2023", "思源黑体 普通", 45, 41, 73, 33, 0);
		addDrawUnit(textInfo);
		textInfo = createMaterialTextLineInfo(27, "#FFCEA8", "恭贺新春\n欢度新年", "思源黑体 普通", 45, 78, 107, 67, 0);
		// Left alignment is set to 45, the same as this block's fifth argument, and a small 0.05
		// line margin is applied to its two lines.
		textInfo.setAlignLeft(45);
		textInfo.setLineMargin(0.05F);
		addDrawUnit(textInfo);
		textInfo = createMaterialTextLineInfo(121, "#FFDDC3", "欢度春节", "站酷小微LOGO体", 391, 171, 150, 513, 0);
		// Only this block is switched to vertical before being added.
		textInfo.setVertical(true);
		addDrawUnit(textInfo);
		addDrawUnit(createMaterialTextLineInfo(38, "#FFDDC3", "HAPPY\nNEW\nYEAR", "思源宋体 中等", 399, 693, 133, 163, 0));
		addDrawUnit(createMaterialTextLineInfo(33, "#FFAD82", "兔 | 年 | 大 | 吉 ", "站酷小微LOGO体", 357, 933, 218, 36, 0));
	}
}
