/*
 * Sets up a fixed 600 by 1067 template in its constructor: a full-size background image,
 * left-aligned multi-line text blocks, one line shape and one unaligned text block, each placed at
 * hard-coded positions with a colour and font name.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.Line;

public class MaterialTemplate601 extends MaterialTemplate
{
	public MaterialTemplate601()
	{
		setWidth(600);
		setHeight(1067);
		DrawUnit bg = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
		bg.setBg(true);
		addDrawUnit(bg);
		MaterialTextLineInfo textInfo = createMaterialTextLineInfo(18, "#060606", "欢度新年", "思源黑体 普通", 46, 33, 70, 18, 0);
		textInfo.setAlignLeft(46);
		addDrawUnit(textInfo);
		textInfo = createMaterialTextLineInfo(32, "#060606", "2023", "思源黑体 普通", 46, 53, 71, 32, 0);
		textInfo.setAlignLeft(46);
		addDrawUnit(textInfo);
		textInfo = createMaterialTextLineInfo(22, "#060606", "HAPPY\nNEW\nYEAR", "思源黑体 普通", 46, 90, 68, 65, 0);
		textInfo.setAlignLeft(46);
		addDrawUnit(textInfo);
		// The four floats from calculateLine are passed unchanged as the first four Line
		// arguments.
		float[] lineInfo = calculateLine(36, 33, 3, 123);
		addDrawUnit(new Line(lineInfo[0], lineInfo[1], lineInfo[2], lineInfo[3], "#000000", 3, 0));
		addDrawUnit(createMaterialTextLineInfo(175, "#FEDFB0", "喜迎\n新年", "云飞静龙行书", 207, 375, 350, 427, 0));
		textInfo = createMaterialTextLineInfo(25, "#FEDFB0", "庆新年\n\n迎兔年\n\n财源滚滚\n\n幸福安康", "站酷小微LOGO体", 45, 828, 100, 187, 0);
		// setAlignLeft takes 45 here, the same value as this block's fifth argument, just as the
		// earlier blocks use 46 for both.
		textInfo.setAlignLeft(45);
		textInfo.setLineMargin(0.3F);
		addDrawUnit(textInfo);
	}
}
