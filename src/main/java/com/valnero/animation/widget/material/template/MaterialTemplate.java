/*
 * Holds one editable template: canvas size, position, scale, rotation, background color, and three
 * lists of draw units (images, text lines and shapes) that share a single index space.
 * addDrawUnit, setTop and setImgBackground keep those indices ordered by reading all units through
 * getAllDrawUnits, while removeDrawUnit leaves gaps. Fonts are resolved in two steps:
 * getFontsNeedDownLoad lists the names that have no usable file, and setFontPath fills in paths
 * from a map keyed by those names. Instances are read with fromJson, written as JSON by toString,
 * and copied by clone into new lists that hold the same unit objects.
 */
package com.valnero.animation.widget.material.template;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.ParseUtils;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.BaseShape;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class MaterialTemplate implements Serializable, Cloneable {

    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_STORY_BG = 1; // 故事背景

    protected int type = TYPE_DEFAULT; // 模板类型
    protected float width = 600;
    protected float height = 600;
    protected float centerX = 0;
    protected float centerY = 0;
    protected float scale = 1f;
    protected float rotateDegree = 0f;
    /**
     * Holds left, top, right, bottom; getArea builds a new RectF on each call, so edits to that
     * RectF do not write back here.
     */
    protected float[] area = new float[4];
    // 背景色
    protected String bgColor = "";
    // 图片
    protected ArrayList<ImgDrawUnit> imgDrawUnits = new ArrayList<>();
    // 文字
    protected ArrayList<MaterialTextLineInfo> materialTextLineInfos = new ArrayList<>();
    // 图形
    protected ArrayList<BaseShape> shapes = new ArrayList<>();

    public static MaterialTemplate fromJson(String json) {
        return ParseUtils.toBean(json, MaterialTemplate.class);
    }

    /**
     * Returns -1 when there are no units, so the first unit added gets index 0.
     */
    private int getMaxIndex() {
        ArrayList<DrawUnit> allUnits = getAllDrawUnits();
        int maxIndex = -1;
        for (DrawUnit unit : allUnits) {
            if (unit.getIndex() > maxIndex) {
                maxIndex = unit.getIndex();
            }
        }
        return maxIndex;
    }

    /**
     * The index is taken before the unit is added, from the highest index across all three lists,
     * so units at 0, 2 and 5 give the new one 6. Each list is created on demand because a setter
     * may have left it null.
     */
    public void addDrawUnit(DrawUnit unit) {
        unit.setIndex(getMaxIndex() + 1);
        if (unit instanceof ImgDrawUnit) {
            if (imgDrawUnits == null) {
                imgDrawUnits = new ArrayList<>();
            }
            imgDrawUnits.add((ImgDrawUnit) unit);
        } else if (unit instanceof BaseShape) {
            if (shapes == null) {
                shapes = new ArrayList<>();
            }
            shapes.add((BaseShape) unit);
        } else if (unit instanceof MaterialTextLineInfo) {
            if (materialTextLineInfos == null) {
                materialTextLineInfos = new ArrayList<>();
            }
            materialTextLineInfos.add((MaterialTextLineInfo) unit);
        }
    }

    protected RectF calculateArea(float startX, float startY, float width, float height) {
        float right = width + startX;
        float bottom = height + startY;
        return new RectF(startX, startY, right, bottom);
    }

    /**
     * The order x, x, y, y matches the Line constructor, which takes startX, stopX, startY, stopY.
     */
    protected float[] calculateLine(float startX, float startY, float width, float height) {
        float right = width + startX;
        float bottom = height + startY;
        return new float[] {startX, right, startY, bottom};
    }

    protected MaterialTextLineInfo createMaterialTextLineInfo(int textSize, String textColor, String str, String fontName,
                                                              float startX, float startY, float width, float height, float wordSpace) {
        LineInfo info = new LineInfo();
        info.setId("sid_" + UID.next());
        info.setTextSize(textSize);
        info.setTextColor(textColor);
        info.setStr(str);
        info.setFontName(fontName);
        RectF area = calculateArea(startX, startY, width, height);
        info.setAlignX(1);
        info.setAlignY(0);
        info.setWordMargin(wordSpace);
        // The horizontal offset is measured from x = 300: a box from 100 to 300 has center 200 and
        // an offset of -100. The vertical offset is the top of the box.
        info.setOffsetX(area.centerX() - 300);
        info.setOffsetY(area.top);
        info.setAnimationType(0);
        return new MaterialTextLineInfo(info, null, 0);
    }

    /**
     * The order is shapes, text lines, images. The result is not sorted by index and is a new list
     * on each call, so adding to it changes nothing in the template.
     */
    public ArrayList<DrawUnit> getAllDrawUnits() {
        ArrayList<DrawUnit> allDrawUnits = new ArrayList<>();
        ArrayList<BaseShape> shapes = getShapes();
        if (shapes != null && shapes.size() > 0) {
            allDrawUnits.addAll(shapes);
        }
        ArrayList<MaterialTextLineInfo> materialTextLineInfos = getMaterialTextLineInfos();
        if (materialTextLineInfos != null && materialTextLineInfos.size() > 0) {
            allDrawUnits.addAll(materialTextLineInfos);
        }
        ArrayList<ImgDrawUnit> imgDrawUnits = getImgDrawUnits();
        if (imgDrawUnits != null && imgDrawUnits.size() > 0) {
            allDrawUnits.addAll(imgDrawUnits);
        }
        return allDrawUnits;
    }

    public RectF getArea() {
        if (area == null || area.length < 4) {
            return null;
        }
        return new RectF(area[0], area[1], area[2], area[3]);
    }

    public String getBgColor() {
        return bgColor;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * 获取需要下载的字体列表
     */
    public ArrayList<String> getFontsNeedDownLoad() {
        // A name is added once for each line or word that needs it, so the list can hold
        // duplicates. Word-level fonts are checked only in render mode 3, where each WordInfo
        // carries its own font name and keeps its path in the typeface field.
        ArrayList<String> fonts = new ArrayList<>();
        ArrayList<LineInfo> lines = getLineInfos();
        if (lines == null || lines.isEmpty()) {
            return fonts;
        }
        for (int i = 0; i < lines.size(); i++) {
            LineInfo line = lines.get(i);
            String fontName = line.getFontName();
            String fontPath = line.getFontPath();
            if (!TextUtils.isEmpty(fontName)
                    && (TextUtils.isEmpty(fontPath) || !(new File(fontPath)).exists()) ) {
                fonts.add(fontName);
            }
            if (line.getRenderMode() == 3) {
                ArrayList<WordInfo> wordInfos = line.getWordInfos();
                for (int j = 0; j < wordInfos.size(); j++) {
                    WordInfo wordInfo = wordInfos.get(j);
                    String wordFontName = wordInfo.getFontName();
                    String wordFontPath = wordInfo.getTypeface();
                    if (!TextUtils.isEmpty(wordFontName)
                            && (TextUtils.isEmpty(wordFontPath) || !(new File(wordFontPath)).exists())) {
                        fonts.add(wordFontName);
                    }
                }
            }
        }
        return fonts;
    }

    public float getHeight() {
        return height;
    }

    public ImgDrawUnit getImgBackground() {
        // When several units are flagged as background, the first in list order is returned.
        if (imgDrawUnits != null) {
            for (int i = 0; i < imgDrawUnits.size(); i++) {
                ImgDrawUnit unit = imgDrawUnits.get(i);
                if (unit.isBg()) {
                    return unit;
                }
            }
        }
        return null;
    }

    public ArrayList<ImgDrawUnit> getImgDrawUnits() {
        return imgDrawUnits;
    }

    public ArrayList<LineInfo> getLineInfos() {
        // The new list holds the same LineInfo objects as the text lines, so setFontPath's changes
        // through it reach the template.
        ArrayList<LineInfo> lineInfos = new ArrayList<>();
        for (int i = 0; i < materialTextLineInfos.size(); i++) {
            MaterialTextLineInfo materialTextLineInfo = materialTextLineInfos.get(i);
            lineInfos.add(materialTextLineInfo.getLineInfo());
        }
        return lineInfos;
    }

    public ArrayList<MaterialTextLineInfo> getMaterialTextLineInfos() {
        return materialTextLineInfos;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public float getScale() {
        return scale;
    }

    public ArrayList<BaseShape> getShapes() {
        return shapes;
    }

    public int getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Removal relies on list equality and leaves the other indices as they are, so gaps in the
     * order can remain.
     */
    public void removeDrawUnit(DrawUnit unit) {
        if (unit == null) {
            return;
        }
        if (unit instanceof ImgDrawUnit) {
            imgDrawUnits.remove(unit);
        } else if (unit instanceof BaseShape) {
            shapes.remove(unit);
        } else if (unit instanceof MaterialTextLineInfo) {
            materialTextLineInfos.remove(unit);
        }
    }

    public void setArea(RectF area) {
        this.area = new float[]{area.left, area.top, area.right, area.bottom};
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setFontPath(HashMap<String, String> fontPaths) {
        // The map keys are font names as listed by getFontsNeedDownLoad. A line whose font is
        // absent from the map keeps its current path, and in render mode 3 each word's typeface
        // field receives its path.
        ArrayList<LineInfo> lines = getLineInfos();
        if (lines == null || lines.isEmpty()) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            LineInfo line = lines.get(i);
            String fontName = line.getFontName();
            if (fontPaths.containsKey(fontName)) {
                line.setFontPath(fontPaths.get(fontName));
            }
            if (line.getRenderMode() == 3) {
                ArrayList<WordInfo> wordInfos = line.getWordInfos();
                for (int j = 0; j < wordInfos.size(); j++) {
                    WordInfo wordInfo = wordInfos.get(j);
                    String wordFontName = wordInfo.getFontName();
                    if (fontPaths.containsKey(wordFontName)) {
                        wordInfo.setTypeface(fontPaths.get(wordFontName));
                    }
                }
            }
        }
    }

    /**
     * Marks every image whose area exactly equals (0, 0, width, height) as background. The
     * comparison uses exact float equality, so an area that is off by a fraction of a pixel is not
     * marked.
     */
    public void setFullDrawUnitAsBg() {
        if (imgDrawUnits != null) {
            for (int i = 0; i < imgDrawUnits.size(); i++) {
                ImgDrawUnit unit = imgDrawUnits.get(i);
                RectF area = unit.getArea();
                if (area.left == 0
                        && area.top == 0
                        && area.right == width
                        && area.bottom == height) {
                    imgDrawUnits.get(i).setBg(true);
                }
            }
        }
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * An empty path removes the existing background and returns null. Otherwise an existing
     * background only has its path replaced and null is returned; the unit is returned only when a
     * new one had to be created.
     */
    public ImgDrawUnit setImgBackground(Context context, String path) {
        boolean isChanged = false;
        ImgDrawUnit background = null;
        if (imgDrawUnits != null) {
            for (int i = 0; i < imgDrawUnits.size(); i++) {
                ImgDrawUnit unit = imgDrawUnits.get(i);
                if (unit.isBg()) {
                    background = unit; break;
                }
            }
        } else {
            imgDrawUnits = new ArrayList<>();
        }
        if (TextUtils.isEmpty(path)) {
            if (background != null) {
                imgDrawUnits.remove(background);
            }
            return null;
        }
        if (background == null) {
            background = new ImgDrawUnit("", 0, 0, getWidth(), getHeight(), -1);
            background.setBg(true);
            imgDrawUnits.add(background);
            // The new background starts at index -1, and every unit, including the new one, is
            // shifted up by one, so it ends at 0 below all the others: units at 0, 1 and 2 become
            // 1, 2 and 3.
            ArrayList<DrawUnit> allDrawUnits = getAllDrawUnits();
            for (int i = 0; i < allDrawUnits.size(); i++) {
                DrawUnit unit = allDrawUnits.get(i);
                unit.setIndex(unit.getIndex() + 1);
            }
            isChanged = true;
        }
        background.replacePath(context, path);
        return isChanged ? background : null;
    }

    public void setImgDrawUnits(ArrayList<ImgDrawUnit> imgDrawUnits) {
        this.imgDrawUnits = imgDrawUnits;
    }

    /**
     * 为没有路径的 ImgDrawUnit 用目录加名称拼出路径
     */
    public void setImgPathWithDir(String dir) {
        // dir is prefixed with no separator added, so dir must end with one: "frames/" plus
        // "a.png" gives "frames/a.png". Units that already have a path, or that have no name, are
        // left alone.
        if (imgDrawUnits != null && imgDrawUnits.size() > 0) {
            for (int i = 0; i < imgDrawUnits.size(); i++) {
                ImgDrawUnit unit = imgDrawUnits.get(i);
                if (TextUtils.isEmpty(unit.getPath())) {
                    if (!TextUtils.isEmpty(unit.getName())) {
                        unit.setPath(dir + unit.getName());
                    }
                }
            }
        }
    }

    public void setMaterialTextLineInfos(ArrayList<MaterialTextLineInfo> materialTextLineInfos) {
        this.materialTextLineInfos = materialTextLineInfos;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setShapes(ArrayList<BaseShape> shapes) {
        this.shapes = shapes;
    }

    public void setTop(DrawUnit unit) {
        if (unit == null) {
            return;
        }
        ArrayList<DrawUnit> allDrawUnits = getAllDrawUnits();
        // The unit's own index is the starting maximum, so the unit always moves up, even when it
        // is already on top: with indices 0, 3 and 5, the unit at 3 becomes 6, and the unit at 5
        // also becomes 6.
        int maxIndex = unit.getIndex();
        for (int i = 0; i < allDrawUnits.size(); i++) {
            DrawUnit allDrawUnit = allDrawUnits.get(i);
            if (allDrawUnit.getIndex() > maxIndex) {
                maxIndex = allDrawUnit.getIndex();
            }
        }
        unit.setIndex(maxIndex + 1);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @NonNull
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @NonNull
    @Override
    public MaterialTemplate clone() {
        try {
            // super.clone copies the fields shallowly. The area array and the three lists are then
            // replaced with copies, but the lists hold the same unit objects, so editing a unit
            // shows in both templates, while adding or removing a unit affects only one.
            MaterialTemplate material = (MaterialTemplate) super.clone();
            material.area = area == null ? null : area.clone();
            material.imgDrawUnits = imgDrawUnits == null ? null : new ArrayList<>(imgDrawUnits);
            material.materialTextLineInfos = materialTextLineInfos == null ? null : new ArrayList<>(materialTextLineInfos);
            material.shapes = shapes == null ? null : new ArrayList<>(shapes);
            return material;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, since the class implements Cloneable.
            e.printStackTrace();
        }
        return null;
    }
}
