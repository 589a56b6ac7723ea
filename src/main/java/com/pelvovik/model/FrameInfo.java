package com.pelvovik.model;

/**
 * One frame of a sticker or bubble style: the picture file it shows and when (ms into the
 * animation).
 */
public class FrameInfo {

    public int time;
    public String pic;

    public void reset() {
        time = 0;
        pic = null;
    }
}
