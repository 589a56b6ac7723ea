/*
 * Describes an SVG line picture as a hand-draw element: it holds the file path, starts with the
 * gradual-draw entry and easy-out exit animations, and checks, copies and renders itself through
 * SvgUtils. checkValid and getBitmap each load the file afresh into a new SvgUtils, so every call
 * reads the file as it is on disk at that moment. The viewBox read from the file decides both
 * whether the element is valid and the width of the bitmap.
 */
package com.valnero.animation.widget.handdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.File;

/** A hand-drawn line picture: an SVG file whose stroked shapes are traced one after another. */
public class SvgHandDrawInfo extends HandDrawInfo {

    private static final long serialVersionUID = 5556699887722L;

    private String path;

    public SvgHandDrawInfo() {
        setElementAppearAnimationType(ElementAppearAnimationType.DRAW_GRADUALLY);
        setElementDisappearAnimationType(ElementDisappearAnimationType.DISAPPEAR_TYPE_EASY_OUT);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Valid when its file exists and has a viewBox to draw in. */
    @Override
    public boolean checkValid() {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        // A plain Paint is enough here, because only the viewBox is read and nothing is drawn.
        SvgUtils svgUtils = new SvgUtils(new Paint());
        svgUtils.load(path);
        // A file that parses but has neither a viewBox nor a positive width and height counts as
        // invalid.
        return svgUtils.getViewBox() != null;
    }

    @Override
    public HandDrawInfo copy() {
        SvgHandDrawInfo info = new SvgHandDrawInfo();
        // copyInfo fills the base fields, and path is set by hand because it belongs to this
        // subclass.
        copyInfo(info);
        info.path = path;
        return info;
    }

    /** The drawing, whole, maxHeightInVideo tall with its viewBox's proportions; null when unreadable. */
    @Override
    public Bitmap getBitmap(int maxHeightInVideo) {
        if (TextUtils.isEmpty(path) || !new File(path).exists() || maxHeightInVideo <= 0) {
            return null;
        }
        SvgUtils svgUtils = new SvgUtils(new Paint(Paint.ANTI_ALIAS_FLAG));
        svgUtils.load(path);
        RectF viewBox = svgUtils.getViewBox();
        if (viewBox == null || viewBox.width() <= 0 || viewBox.height() <= 0) {
            return null;
        }
        // Width follows the viewBox ratio: a 200 x 100 viewBox at maxHeightInVideo 300 gives 600 x
        // 300. The floor of 1 keeps createBitmap from getting a zero width for a very tall, narrow
        // box.
        int width = Math.max(1, Math.round(maxHeightInVideo * viewBox.width() / viewBox.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, maxHeightInVideo, Bitmap.Config.ARGB_8888);
        // The bitmap has the viewBox's shape, so the centred fit fills it up to rounding.
        svgUtils.drawSvgAfter(new Canvas(bitmap), width, maxHeightInVideo);
        return bitmap;
    }
}
