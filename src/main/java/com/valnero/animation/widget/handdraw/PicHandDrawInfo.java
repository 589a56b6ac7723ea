/*
 * Hand-drawn element backed by an image file at path. It defaults to drawing in gradually and
 * easing out, and is valid only when the file exists and decodes. It can return a bitmap scaled to
 * a given height, and savePathInfo stores a drawing point sequence together with the source bitmap
 * size it refers to.
 */
package com.valnero.animation.widget.handdraw;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valnero.animation.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 绘制的信息
 */
public class PicHandDrawInfo extends HandDrawInfo {
    private static final long serialVersionUID = 3556699887722L;
    private String path;
    private int mSrcBmWidth;
    private int mSrcBmHeight;
    private ArrayList<Point> mSequencePoints;

    public PicHandDrawInfo() {
        this.setElementAppearAnimationType(ElementAppearAnimationType.DRAW_GRADUALLY);
        this.setElementDisappearAnimationType(ElementDisappearAnimationType.DISAPPEAR_TYPE_EASY_OUT);
    }

    public boolean checkValid() {
        String path = getPath();
        if (TextUtils.isEmpty(path))
            return false;

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        // A null result from the 60 by 60 decode makes the element invalid.
        Bitmap bm = BitmapUtils.decodeBitmap(path, 60, 60);
        return bm != null;
    }

    public HandDrawInfo copy() {
        PicHandDrawInfo handDrawInfo = new PicHandDrawInfo();
        //copy all information from this
        copyInfo(handDrawInfo);
        //copy path
        handDrawInfo.path = path;
        return handDrawInfo;
    }

    @Override
    public Bitmap getBitmap(int maxHeightInVideo) {
        Bitmap bm = null;
        bm = BitmapUtils.decodeBitmap(path, maxHeightInVideo, maxHeightInVideo);
        if (null == bm)
            return null;
        // Scales to exactly maxHeightInVideo tall and keeps the aspect ratio in integer maths;
        // e.g. a decoded 200 by 100 bitmap with a height of 50 gives 100 by 50.
        bm = Bitmap.createScaledBitmap(bm, bm.getWidth() * maxHeightInVideo / bm.getHeight(), maxHeightInVideo, false);
        return bm;
    }

    public int getBmHeight() {
        return this.mSrcBmHeight;
    }

    public int getBmWidth() {
        return this.mSrcBmWidth;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<Point> getSequencePoints() {
        return this.mSequencePoints;
    }

    public void savePathInfo(ArrayList<Point> sequencePoints, int bmWidth, int bmHeight) {
        // Copies the points into a new list, so later changes to the caller's list do not affect
        // this element.
        this.mSequencePoints = new ArrayList<>();
        this.mSequencePoints.addAll(sequencePoints);

        this.mSrcBmWidth = bmWidth;
        this.mSrcBmHeight = bmHeight;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String toString(){
        Gson gson = new Gson();
        // Gson writes every non-transient field, inherited ones included, as JSON.
        return gson.toJson(this);
    }
}
