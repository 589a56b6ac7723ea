package com.valnero.animation.widget.material;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.valnero.animation.data.LineInfo;

/**
 * A text line of a material template as a draw unit. Its area is where the text drawer last put
 * it (in template space), so that it can be picked and moved; moving it moves the line's offset.
 */
public class MaterialTextLineInfo extends DrawUnit {

    private LineInfo lineInfo;

    /**
     * @param area  its area, or null until it is first drawn
     * @param index its draw order
     */
    public MaterialTextLineInfo(LineInfo lineInfo, RectF area, int index) {
        super(index);
        this.lineInfo = lineInfo;
        setArea(area);
    }

    public LineInfo getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(LineInfo lineInfo) {
        this.lineInfo = lineInfo;
    }

    public void setVertical(boolean vertical) {
        lineInfo.setVertical(vertical);
    }

    public void setLineMargin(float lineMargin) {
        lineInfo.setLineMargin(lineMargin);
    }

    /** Aligns the line's rows on their left, its left edge at x = left (template space). */
    public void setAlignLeft(int left) {
        lineInfo.setAlignX(0);
        lineInfo.setOffsetX(left);
    }

    /** Aligns the line's rows on their right, its right edge at x = left + width. */
    public void setAlignRight(int left, int width) {
        lineInfo.setAlignX(2);
        lineInfo.setOffsetX(left + width - 600);
    }

    /** A copy with its own line, under a new id. */
    @NonNull
    @Override
    public MaterialTextLineInfo clone() {
        MaterialTextLineInfo copy = (MaterialTextLineInfo) super.clone();
        if (lineInfo != null) {
            copy.lineInfo = lineInfo.clone();
            copy.lineInfo.updateId();
        }
        copy.resetId();
        return copy;
    }
}
