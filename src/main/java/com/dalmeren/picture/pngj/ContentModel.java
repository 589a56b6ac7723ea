package com.dalmeren.picture.pngj;

/**
 * What a PNG image is made of, as its chunks read it: size in pixels, bits a sample, and the
 * channels (grey or RGB, with or without alpha, or palette indexed).
 */
public final class ContentModel {
    public final int cols;
    public final int rows;
    public final int bitDepth;
    public final boolean alpha;
    public final boolean greyscale;
    public final boolean indexed;
    public final int channels;

    public ContentModel(int cols, int rows, int bitDepth, boolean alpha, boolean greyscale, boolean indexed) {
        this.cols = cols;
        this.rows = rows;
        this.bitDepth = bitDepth;
        this.alpha = alpha;
        this.greyscale = greyscale;
        this.indexed = indexed;
        this.channels = (greyscale || indexed) ? (alpha ? 2 : 1) : (alpha ? 4 : 3);
    }
}
