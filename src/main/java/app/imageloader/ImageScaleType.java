package app.imageloader;

/**
 * 图片显示到View的缩放式.
 */

public enum ImageScaleType {
    /** no scale type */
    NONE,

    NONE_SAFE,

    IN_SAMPLE_POWER_OF_2,

    IN_SAMPLE_INT,

    /** exact scale_type组件视图的长或宽相等. */
    EXACTLY,

    /** exact scale_type, 等比拉伸 */
    EXACTLY_STRETCHED;

}
