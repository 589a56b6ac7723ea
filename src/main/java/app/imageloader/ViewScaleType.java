/*
 * Reduces an ImageView scale type to two cases. The FIT modes and CENTER_INSIDE become FIT_INSIDE;
 * MATRIX, CENTER and CENTER_CROP become CROP.
 */
package app.imageloader;

import android.widget.ImageView;

public enum ViewScaleType {
    /** 如果view的尺寸小于图片的尺寸, 就先等比缩小，然后再放大, 使一边和图片对应的边长度相同, 另一边和图片的对应边相等或小于对应边. */
    FIT_INSIDE,
    /*
     * 裁剪完全填充view, 和图片相关联的两边的长度可能不相关, 和图片不相关联的两边的长度相同.
     */

    CROP;

    public static ViewScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            case MATRIX:
            default:
                return CROP;
        }
    }

}
