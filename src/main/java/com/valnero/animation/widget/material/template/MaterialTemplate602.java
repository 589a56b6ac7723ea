/*
 * Builds a 600 by 1067 template from a background image flagged with setBg, two image layers, and
 * three single-character text units that share one colour and font but each have their own size
 * and position.
 */
package com.valnero.animation.widget.material.template;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

public class MaterialTemplate602 extends MaterialTemplate
{
	public MaterialTemplate602()
	{
		setWidth(600);
		setHeight(1067);
		DrawUnit bg = new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0);
		bg.setBg(true);
		addDrawUnit(bg);
		addDrawUnit(new ImgDrawUnit("1.png", 0, 0, 600, 1067, 0));
		addDrawUnit(new ImgDrawUnit("2.png", 0, 189, 600, 600, 0));
		addDrawUnit(createMaterialTextLineInfo(195, "#F4D58B", "贺", "云峰飞云体", 90, 189, 210, 178, 0));
		addDrawUnit(createMaterialTextLineInfo(235, "#F4D58B", "新", "云峰飞云体", 272, 302, 253, 214, 0));
		addDrawUnit(createMaterialTextLineInfo(219, "#F4D58B", "年", "云峰飞云体", 77, 468, 237, 200, 0));
	}
}
