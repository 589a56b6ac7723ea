/*
 * Builds a 600 by 1067 template with a flagged background, one image layer and six text units,
 * four of them single characters in the same font and colour, each placed separately.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate607 extends MaterialTemplate
{
	public MaterialTemplate607()
	{
		setWidth(600);
		setHeight(1067);
		DrawUnit bg = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
		bg.setBg(true);
		addDrawUnit(bg);
		addDrawUnit(new ImgDrawUnit("1.png", 278, 866, 282, 175, 0));
		// Each character gets its own unit so it can take its own size and position.
		addDrawUnit(createMaterialTextLineInfo(153, "#000000", "瑞", "剑豪体", 228, 11, 144, 184, 0));
		addDrawUnit(createMaterialTextLineInfo(209, "#000000", "兔", "剑豪体", 387, 103, 197, 253, 0));
		addDrawUnit(createMaterialTextLineInfo(203, "#000000", "迎", "剑豪体", 130, 195, 197, 246, 0));
		addDrawUnit(createMaterialTextLineInfo(271, "#000000", "春", "剑豪体", 300, 355, 288, 328, 0));
		addDrawUnit(createMaterialTextLineInfo(56, "#FFBD8B", "新年快乐 幸福安康", "站酷小微LOGO体", 76, 706, 463, 60, 0));
		addDrawUnit(createMaterialTextLineInfo(32, "#E9E9E9", "HAPPY NEW YEAR", "思源宋体 中等", 148, 766, 305, 46, 0));
	}
}
