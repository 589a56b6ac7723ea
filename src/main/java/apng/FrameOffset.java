package apng;

/**
 * Where converted frames sit on the output canvas: alignType 1 top, 2 centre, 3 bottom (always
 * centred across), and, unless it is -1, the fraction of the canvas height the alignment line lies at.
 */
public class FrameOffset {

    public int alignType = 2;
    public float offsetYRatio = -1;

    public FrameOffset() {
    }

    public FrameOffset(int alignType, float offsetYRatio) {
        this.alignType = alignType;
        this.offsetYRatio = offsetYRatio;
    }
}
