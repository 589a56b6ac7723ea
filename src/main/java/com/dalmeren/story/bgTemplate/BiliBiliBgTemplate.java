package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 弹幕站风格：粉色顶栏写标题，视频下方一行互动按钮
 */
public class BiliBiliBgTemplate extends BaseBgTemplate {

    public BiliBiliBgTemplate() {
        super();
        bgColor = "#F4F4F4";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(0, 364, 600, 338);
        addDrawUnit(new RoundRectangle(0, 0, 600, 140, 0, 0, "#FB7299", "", 0));
        addDrawUnit(createMaterialTextLineInfo(52, "#FFFFFF", "视频标题", "", 30, 50, 540, 70, 0.02f));
        addDrawUnit(new RoundRectangle(60, 760, 140, 60, 30, 30, "#FB7299", "", 0));
        addDrawUnit(createMaterialTextLineInfo(32, "#FFFFFF", "点赞", "", 60, 770, 140, 44, 0f));
        addDrawUnit(new RoundRectangle(230, 760, 140, 60, 30, 30, "#FB7299", "", 0));
        addDrawUnit(createMaterialTextLineInfo(32, "#FFFFFF", "投币", "", 230, 770, 140, 44, 0f));
        addDrawUnit(new RoundRectangle(400, 760, 140, 60, 30, 30, "#FB7299", "", 0));
        addDrawUnit(createMaterialTextLineInfo(32, "#FFFFFF", "收藏", "", 400, 770, 140, 44, 0f));
    }
}
