/*
 * Holds a background's type, one of the BACKGROUND_TYPE constants, and a crop rectangle kept as
 * four floats that default to the whole 0 to 1 range.
 */
package com.valnero.animation.data;

import android.graphics.RectF;

public class VideoBackground {

    public static final int BACKGROUND_TYPE_NONE = -1;
    public static final int BACKGROUND_TYPE_COLOR = 0;
    public static final int BACKGROUND_TYPE_GIF = 1;
    public static final int BACKGROUND_TYPE_BITMAP = 2;
    public static final int BACKGROUND_TYPE_RONGTU = 3;
    public static final int BACKGROUND_TYPE_MV = 4;
    public static final int BACKGROUND_TYPE_FILTER = 5;

    /**
     * Protected, so subclasses can set the type directly; the no-argument constructor uses
     * BACKGROUND_TYPE_NONE.
     */
    protected int mType;

    private float[] cropPercent = new float[]{0, 0, 1, 1};//left, top, right, bottom

    public VideoBackground() {
        this(BACKGROUND_TYPE_NONE);
    }

    public VideoBackground(int type) {
        this.mType = type;
    }

    /**
     * Each call builds a new RectF, and setCropPercent copies the four edges into a new array, so
     * the stored crop shares no object with callers.
     */
    public RectF getCropPercent() {
        return new RectF(cropPercent[0], cropPercent[1], cropPercent[2], cropPercent[3]);
    }

    public int getType() {
        return mType;
    }

    public void setCropPercent(RectF cropPercent) {
        this.cropPercent = new float[]{cropPercent.left, cropPercent.top, cropPercent.right, cropPercent.bottom};
    }

    public void setType(int type) {
        this.mType = type;
    }

}
