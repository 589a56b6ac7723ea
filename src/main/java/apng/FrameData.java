package apng;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * One frame of an APNG (its fcTL): the region it covers on the canvas, how long it shows
 * (delayNum / delayDen seconds), how its region is disposed of after it and blended onto what is
 * there, and its pixels as a standalone PNG file.
 */
public class FrameData {

    public static final int DISPOSE_NONE = 0;
    public static final int DISPOSE_BACKGROUND = 1;
    public static final int DISPOSE_PREVIOUS = 2;
    public static final int BLEND_SOURCE = 0;
    public static final int BLEND_OVER = 1;

    private final int width;
    private final int height;
    private final int xOffset;
    private final int yOffset;
    private final int delayNum;
    private final int delayDen;
    private final int disposeOp;
    private final int blendOp;
    private final byte[] png;

    public FrameData(int width, int height, int xOffset, int yOffset, int delayNum, int delayDen,
                     int disposeOp, int blendOp, byte[] png) {
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.delayNum = delayNum;
        // A denominator of 0 means hundredths of a second (APNG spec).
        this.delayDen = delayDen == 0 ? 100 : delayDen;
        this.disposeOp = disposeOp;
        this.blendOp = blendOp;
        this.png = png;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getxOffset() {
        return xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public int getDelayNum() {
        return delayNum;
    }

    public int getDelayDen() {
        return delayDen;
    }

    public int getDisposeOp() {
        return disposeOp;
    }

    public int getBlendOp() {
        return blendOp;
    }

    /** The frame's pixels as a PNG file of the frame's own size. */
    public InputStream getDataStream() {
        return new ByteArrayInputStream(png);
    }
}
