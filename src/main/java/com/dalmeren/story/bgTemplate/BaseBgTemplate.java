/*
 * Holds a material template for a video background, adding a stored video region and helpers over
 * the inherited draw units. Subclasses fill in the canvas and units in their constructors and call
 * setVideoArea. fromJson and createFromMaterialTemplate build instances by a JSON round trip
 * through JsonUtils. createFromMaterialTemplate also flags units that cover the whole canvas as
 * background, and hasBgImg checks that flag together with an image path.
 */
package com.dalmeren.story.bgTemplate;

import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.util.ArrayList;

import app.util.JsonUtils;

/**
 * 视频背景模板
 */
public class BaseBgTemplate extends MaterialTemplate {
    // 视频区域 [left, top, right, bottom]
    private float[] videoArea = new float[4];

    /**
     * Sets the inherited type to 1, the same value createFromMaterialTemplate stamps on a template
     * before converting it.
     */
    public BaseBgTemplate() {
        super();
        type = 1;
    }

    public static BaseBgTemplate createEmptyTemplate() {
        return new BaseBgTemplate();
    }

    // 字符串转成模板
    public static BaseBgTemplate fromJson(String json) {
        BaseBgTemplate template = JsonUtils.fromJson(json,
                BaseBgTemplate.class);
        return template;
    }

    protected void setVideoArea(float x, float y, float width, float height) {
        RectF temp = calculateArea(x, y, width, height);
        // Kept as a plain float array of edges rather than a RectF; getVideoArea rebuilds a RectF
        // from it.
        videoArea = new float[] {temp.left, temp.top, temp.right, temp.bottom};
    }

    public RectF getVideoArea() {
        if(videoArea != null) {
            // A new RectF is built on every call, so changing the returned rect leaves the stored
            // edges alone.
            return new RectF(videoArea[0], videoArea[1], videoArea[2], videoArea[3]);
        }
        return null;
    }

    // 是否存在设置了路径的背景图片
    public boolean hasBgImg() {
        if (imgDrawUnits == null) {
            return false;
        }
        // Returns true at the first image unit flagged as background with a non-empty path; a null
        // or empty list gives false.
        for (int i = 0; i < imgDrawUnits.size(); i++) {
            ImgDrawUnit image = imgDrawUnits.get(i);
            String path = image.getPath();
            if (image.isBg() && !TextUtils.isEmpty(path)) {
                return true;
            }
        }
        return false;
    }


    public static BaseBgTemplate createFromMaterialTemplate(MaterialTemplate template) {
        // This also changes the caller's template, before it is serialized, so the copy reads back
        // with that type.
        template.setType(1);
        BaseBgTemplate videoBgTemplate = JsonUtils.fromJson(JsonUtils.toJson(template), BaseBgTemplate.class);

        ArrayList<DrawUnit> drawUnits = videoBgTemplate.getAllDrawUnits();
        if(drawUnits != null) {
            for (int i = 0; i < drawUnits.size(); i++) {
                // Exact float comparison: on a 600 by 1067 canvas only an area of exactly 0, 0,
                // 600, 1067 is marked as background; one unit off leaves the flag as it was.
                RectF rect = drawUnits.get(i).getArea();
                // 与背景大小相同视为背景
                if(rect.left == 0 && rect.top == 0 &&
                        rect.right == videoBgTemplate.width && rect.bottom == videoBgTemplate.height) {
                    drawUnits.get(i).setBg(true);
                }
            }
        }

        return videoBgTemplate;
    }

    // 设置所有的元素的时间范围
    public void setAllDrawUnitTimeRange(long beginTime, long len) {
        ArrayList<DrawUnit> drawUnits = getAllDrawUnits();
        if(drawUnits != null) {
            for (DrawUnit drawUnit : drawUnits) {
                // Every unit gets the same begin time and duration, replacing any per-unit timing
                // set earlier.
                drawUnit.setBeginTime(beginTime);
                drawUnit.setDuration(len);
            }
        }
    }
}
