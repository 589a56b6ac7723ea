// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.gles;

import java.util.concurrent.atomic.AtomicInteger;

/** What textures share: an id, a size, flips, and whether it is recycled. */
public class BasicTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    protected int id;
    protected int width;
    protected int height;
    private boolean flippedVertically;
    private boolean flippedHorizontally;
    private boolean opaque = true;
    private boolean recycled;

    protected BasicTexture(int width, int height) {
        this.id = NEXT_ID.getAndIncrement();
        this.width = width;
        this.height = height;
    }

    public int getId() { return id; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setFlipperVertically(boolean flipped) { flippedVertically = flipped; }
    public boolean isFlippedVertically() { return flippedVertically; }
    public void setFlipperHorizontally(boolean flipped) { flippedHorizontally = flipped; }
    public boolean isFlippedHorizontally() { return flippedHorizontally; }
    public void setOpaque(boolean opaque) { this.opaque = opaque; }
    public boolean isOpaque() { return opaque; }
    public void recycle() { recycled = true; }
    public boolean isRecycled() { return recycled; }
}
