/*
 * Holds the faces found in one frame: a time value and a list of FaceItems, each pairing a
 * recognition key with a face box and an optional saved image path; both constructors store the
 * time as a float.
 */
package app.edit.preview;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 识别结果
 */

public class FaceResult {
    private ArrayList<FaceItem> items;
    private float value;

    public FaceResult(int time) {
        items = new ArrayList<>();
        this.value = time;
    }

    public FaceResult(float time) {
        items = new ArrayList<>();
        this.value = time;
    }

    public void addItem(FaceItem item) {
        items.add(item);
    }

    /**
     * Returns the live list, so adding to it changes this result.
     */
    public ArrayList<FaceItem> getItems() {
        return items;
    }

    public static class FaceItem {
        private String key; //人脸识别的key
        private String path; //路径
        private RectF rect; //识别的人脸范围

        /**
         * Leaves key, rect and path null; FaceStickerHandler adds such items for faces it could
         * not match.
         */
        public FaceItem() {

        }

        public String getPath() {
            return path;
        }

        public String getKey() {
            return key;
        }

        public RectF getRect() {
            return rect;
        }

        public FaceItem(String key, RectF rect, String path) {
            this.key = key;
            this.rect = rect;
            this.path = path;
        }
    }
}
