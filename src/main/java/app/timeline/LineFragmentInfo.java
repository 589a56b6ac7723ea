/*
 * Pairs an AEFragmentInfo with the span it occupies on the displayed timeline. The span is stored
 * as start and end, and its length is derived on demand.
 */
package app.timeline;

import com.vecore.models.AEFragmentInfo;

/**
 * AE对应关系
 */
public class LineFragmentInfo {
    /**
     * 当前显示时间开始时间
     */
    private float lineFrom;
    /**
     * 当前显示时间结束时间
     */
    private float lineTo;

    private AEFragmentInfo fragmentInfo;


    public LineFragmentInfo(float nLineFrom, float nLineTo, AEFragmentInfo fragmentInfo) {
        this.lineFrom = nLineFrom;
        this.lineTo = nLineTo;
        this.fragmentInfo = fragmentInfo;
    }

    public AEFragmentInfo getFragmentInfo() {
        return fragmentInfo;
    }

    /**
     * Derived rather than stored, e.g. lineFrom 2.5 and lineTo 6.0 give 3.5; nothing checks the
     * order, so an end before the start yields a negative length.
     */
    public float getDuration() {
        return lineTo - lineFrom;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    @Override
    public String toString() {
        return "LineAEFragmentInfo{" +
                "nLineFrom=" + lineFrom +
                ", nLineTo=" + lineTo +
                '}';
    }
}
