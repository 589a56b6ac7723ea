// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import java.nio.ByteBuffer;

/** A mask buffer with its size. */
public class ExtraDrawElvoLor {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    public ExtraDrawElvoLor(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() { return buffer; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
