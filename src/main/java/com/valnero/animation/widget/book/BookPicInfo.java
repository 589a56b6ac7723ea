package com.valnero.animation.widget.book;

import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.book.template.BookPicTemplate;

import java.io.File;
import java.io.Serializable;

/**
 * A picture on a book page: its file, its box on the page (600 wide) and the part of the picture
 * shown (cropRect, fractions left, top, right, bottom; all of it by default).
 */
public class BookPicInfo implements Serializable {

    private final long id = UID.next();
    private String path;
    private float[] area;
    private float[] cropRect = new float[]{0, 0, 1, 1};
    private int rotateDegree;

    /**
     * A picture put on a page of aspect viewRatio (width / height): centred, at most two thirds of
     * the page's width and height, with the picture's own proportions.
     */
    public BookPicInfo(String path, float viewRatio) {
        this.path = path;
        float pageHeight = viewRatio > 0 ? 600 / viewRatio : 600;
        float[] size = getPictureSize(path);
        float maxWidth = 400;
        float maxHeight = pageHeight * 2 / 3;
        float scale = Math.min(maxWidth / size[0], maxHeight / size[1]);
        float width = size[0] * scale;
        float height = size[1] * scale;
        area = new float[]{300 - width / 2, pageHeight / 2 - height / 2, 300 + width / 2, pageHeight / 2 + height / 2};
    }

    /** The picture of a template slot, from the template folder dir (which ends with a separator). */
    public BookPicInfo(BookPicTemplate template, String dir) {
        this.path = dir + template.getName();
        area = new float[]{template.getX(), template.getY(), template.getX() + template.getWidth(),
                template.getY() + template.getHeight()};
    }

    /** The picture's size, or a square when it can't be read. */
    private static float[] getPictureSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new float[]{1, 1};
        }
        return new float[]{options.outWidth, options.outHeight};
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /**
     * Shows another picture in the same box, from its whole; false (and no change) when the file
     * is missing or not a picture.
     */
    public boolean changePath(String newPath) {
        if (newPath == null || !new File(newPath).exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(newPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        path = newPath;
        cropRect = new float[]{0, 0, 1, 1};
        return true;
    }

    public RectF getArea() {
        return new RectF(area[0], area[1], area[2], area[3]);
    }

    public void setArea(RectF rectF) {
        area = new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom};
    }

    public RectF getCropRect() {
        return new RectF(cropRect[0], cropRect[1], cropRect[2], cropRect[3]);
    }

    public void setCropRect(RectF rectF) {
        cropRect = new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom};
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }
}
