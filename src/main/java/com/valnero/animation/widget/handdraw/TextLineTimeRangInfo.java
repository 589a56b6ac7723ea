package com.valnero.animation.widget.handdraw;

import com.valnero.animation.data.LineInfo;

/** The time bar of a caption line (a title) in a hand-draw video: the line's id and span. */
public class TextLineTimeRangInfo extends TimeRangeInfo {

    private final LineInfo lineInfo;

    public TextLineTimeRangInfo(LineInfo lineInfo) {
        this.lineInfo = lineInfo;
        setId(lineInfo.getId());
        setTimeRange(lineInfo.getBeginTime(), lineInfo.getBeginTime() + lineInfo.getDuration());
    }

    public LineInfo getLineInfo() {
        return lineInfo;
    }
}
