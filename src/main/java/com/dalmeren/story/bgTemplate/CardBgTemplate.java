package com.dalmeren.story.bgTemplate;

import com.valnero.animation.widget.material.shape.RoundRectangle;

/**
 * 卡片：彩色底上一张白色圆角卡片，卡片里是视频和标题
 */
public class CardBgTemplate extends BaseBgTemplate {

    public CardBgTemplate() {
        super();
        bgColor = "#4FC3F7";
        // 画布尺寸
        setWidth(600);
        setHeight(1067);
        setVideoArea(60, 330, 480, 270);
        addDrawUnit(new RoundRectangle(40, 220, 520, 520, 30, 30, "#FFFFFF", "", 0));
        addDrawUnit(createMaterialTextLineInfo(44, "#333333", "卡片标题", "", 60, 250, 480, 60, 0.02f));
        addDrawUnit(createMaterialTextLineInfo(32, "#888888", "卡片说明文字", "", 60, 630, 480, 48, 0.02f));
    }
}
