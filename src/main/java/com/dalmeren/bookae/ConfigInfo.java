package com.dalmeren.bookae;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A book-list template's config.json: the AE animation (jsonData, mvColor, mvMask, videoBg, paths
 * relative to the template folder), its default pictures by index, the output size and length,
 * the pages shown in the editor and the pictures and texts the user may replace on them.
 */
public class ConfigInfo implements Serializable {
    private String jsonData;
    private String mvColor;
    private String mvMask;
    private String videoBg;
    private HashMap<Integer, String> pictures;
    private int outWidth;
    private int outHeight;
    private float durationS;
    private boolean textAtTop;
    private List<PageConfig> pageConfigList = new ArrayList<>();
    private List<ChangeablePic> changeablePicList = new ArrayList<>();
    private List<ChangeableText> changeableTextList = new ArrayList<>();

    /** Reads a config; lists the file leaves out are empty. */
    public static ConfigInfo parse(String json) {
        ConfigInfo info = new Gson().fromJson(json, ConfigInfo.class);
        if (info.pageConfigList == null) {
            info.pageConfigList = new ArrayList<>();
        }
        if (info.changeablePicList == null) {
            info.changeablePicList = new ArrayList<>();
        }
        if (info.changeableTextList == null) {
            info.changeableTextList = new ArrayList<>();
        }
        return info;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getMvColor() {
        return mvColor;
    }

    public void setMvColor(String mvColor) {
        this.mvColor = mvColor;
    }

    public String getMvMask() {
        return mvMask;
    }

    public void setMvMask(String mvMask) {
        this.mvMask = mvMask;
    }

    public String getVideoBg() {
        return videoBg;
    }

    public void setVideoBg(String videoBg) {
        this.videoBg = videoBg;
    }

    public HashMap<Integer, String> getPictures() {
        return pictures;
    }

    public int getOutWidth() {
        return outWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public float getDurationS() {
        return durationS;
    }

    public boolean isTextAtTop() {
        return textAtTop;
    }

    public List<PageConfig> getPageConfigList() {
        return pageConfigList;
    }

    public List<ChangeablePic> getChangeablePicList() {
        return changeablePicList;
    }

    public List<ChangeableText> getChangeableTextList() {
        return changeableTextList;
    }

    /** One editor page: its thumbnail and its background picture. */
    public static class PageConfig implements Serializable {
        private int pageId;
        private String pageIcon;
        private String pageBg;

        public int getPageId() {
            return pageId;
        }

        public String getPageIcon() {
            return pageIcon;
        }

        public void setPageIcon(String pageIcon) {
            this.pageIcon = pageIcon;
        }

        public String getPageBg() {
            return pageBg;
        }

        public void setPageBg(String pageBg) {
            this.pageBg = pageBg;
        }
    }

    /**
     * A place common to the replaceable items: the page (-1 on every page) and the rectangle in
     * output pixels.
     */
    public static class ChangeableItem implements Serializable {
        private int pageId;
        private float x;
        private float y;
        private float width;
        private float height;

        public int getPageId() {
            return pageId;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    /** A picture the user may replace: the AE picture index it fills and its default file. */
    public static class ChangeablePic extends ChangeableItem {
        private int picIndex;
        private String defaultPath;
        private boolean fullPage;

        public int getPicIndex() {
            return picIndex;
        }

        public String getDefaultPath() {
            return defaultPath;
        }

        public void setDefaultPath(String defaultPath) {
            this.defaultPath = defaultPath;
        }

        public boolean isFullPage() {
            return fullPage;
        }
    }

    /** A text the user may edit, with its default content and style and its time on screen (s). */
    public static class ChangeableText extends ChangeableItem {
        private String defaultContent;
        private int textSize;
        private String color;
        private float lineMargin;
        private float wordMargin;
        private String centerLineColor;
        private int multiLineAlign;
        private float startTime;
        private float endTime;

        public String getDefaultContent() {
            return defaultContent;
        }

        public int getTextSize() {
            return textSize;
        }

        public String getColor() {
            return color;
        }

        public float getLineMargin() {
            return lineMargin;
        }

        public float getWordMargin() {
            return wordMargin;
        }

        public String getCenterLineColor() {
            return centerLineColor;
        }

        public int getMultiLineAlign() {
            return multiLineAlign;
        }

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }
    }
}
