// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/** A layer showing a video file from startUs to endUs of the pad's time. */
public class VideoFrameLayer extends Layer {
    private final LSOVideoOption option;
    private final long startTimeUs;
    private final long endTimeUs;
    private final boolean holdFirstFrame;
    private final boolean holdLastFrame;

    public VideoFrameLayer(LSOVideoOption option, long startTimeUs, long endTimeUs, boolean holdFirstFrame,
                           boolean holdLastFrame, int padWidth, int padHeight) {
        super(padWidth, padHeight, option.getWidth(), option.getHeight());
        this.option = option;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.holdFirstFrame = holdFirstFrame;
        this.holdLastFrame = holdLastFrame;
    }

    public LSOVideoOption getOption() {
        return option;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public boolean isHoldFirstFrame() {
        return holdFirstFrame;
    }

    public boolean isHoldLastFrame() {
        return holdLastFrame;
    }
}
