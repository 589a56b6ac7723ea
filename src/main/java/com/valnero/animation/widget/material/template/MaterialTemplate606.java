/*
 * Builds a 600 by 1067 template with a flagged background, three image layers and five text units,
 * two of which are set vertical.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate606 extends MaterialTemplate
{
	public MaterialTemplate606()
	{
		setWidth(600);
		setHeight(1067);
		DrawUnit bg = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
		bg.setBg(true);
		addDrawUnit(bg);
		addDrawUnit(new ImgDrawUnit("1.png", 105, 290, 136, 105, 0));
		addDrawUnit(new ImgDrawUnit("2.png", 427, 1, 166, 117, 0));
		addDrawUnit(new ImgDrawUnit("3.png", 263, 666, 248, 191, 0));
		MaterialTextLineInfo textInfo = createMaterialTextLineInfo(40, "#F4D58B", "2023\n幸福安康\n阖家幸福", "苹方 粗体", 23, 17, 100, 126, 0);
		// The three-line block is left-aligned at 23, matching its fifth argument.
		textInfo.setAlignLeft(23);
		addDrawUnit(textInfo);
		textInfo = createMaterialTextLineInfo(116, "#F4D58B", "新年快乐", "站酷小微LOGO体", 413, 201, 137, 493, 0);
		textInfo.setVertical(true);
		addDrawUnit(textInfo);
		// The year string appears twice: once inside the top block and again here as its own
		// vertical unit.
		textInfo = createMaterialTextLineInfo(50, "#F4D58B", "2023", "苹方 细体", 33, 448, 47, 280, 0);
		textInfo.setVertical(true);
		addDrawUnit(textInfo);
		// The separators here are full-width bars, unlike the ASCII bars used in the other
		// templates.
		addDrawUnit(createMaterialTextLineInfo(53, "#FFFFFF", "喜｜迎｜兔｜年", "站酷小微LOGO体", 116, 857, 368, 56, 0));
		addDrawUnit(createMaterialTextLineInfo(33, "#FDFDFD", "Happy New Year", "苹方 细体", 123, 925, 355, 47, 0));
	}
}
