package apng;

/** What the head of a PNG or APNG file tells: the canvas size, and the number of frames and plays (acTL). */
public class ApngHeader {

    private final int width;
    private final int height;
    private final int frameCount;
    private final int playCount;

    public ApngHeader(int width, int height, int frameCount, int playCount) {
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
        this.playCount = playCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** 1 for a plain PNG. */
    public int getFrameCount() {
        return frameCount;
    }

    /** 0 plays for ever. */
    public int getPlayCount() {
        return playCount;
    }
}
