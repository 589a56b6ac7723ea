package com.valnero.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.material.MaterialTextDrawer;
import com.valnero.animation.widget.material.MaterialTextLineInfo;

import java.util.ArrayList;

/**
 * The running text of a story or animation video: one line after another, each shown over its own
 * span, all in one style. draw shows the line of the moment (in the 600-unit template space) and
 * marks which line is in its time range, so that only that one can be picked. The style setters
 * change every line and lay them out again.
 */
public class LineInfoListDrawer {

    private final ArrayList<MaterialTextLineInfo> mTextLines;
    private MaterialTextDrawer mTextDrawer;

    public LineInfoListDrawer(Context context, ArrayList<MaterialTextLineInfo> textLines) {
        mTextLines = textLines == null ? new ArrayList<>() : textLines;
        initText(context);
    }

    public ArrayList<MaterialTextLineInfo> getTextLines() {
        return mTextLines;
    }

    public ArrayList<LineInfo> getAllLineInfos() {
        ArrayList<LineInfo> lineInfos = new ArrayList<>();
        for (MaterialTextLineInfo textLine : mTextLines) {
            lineInfos.add(textLine.getLineInfo());
        }
        return lineInfos;
    }

    /** Lays every line out again (after their text, times or style changed). */
    public void initText(Context context) {
        mTextDrawer = new MaterialTextDrawer(context, getAllLineInfos());
    }

    private static boolean isShown(LineInfo info, long timeMs) {
        return timeMs >= info.getBeginTime() && timeMs < info.getBeginTime() + info.getDuration();
    }

    /** Draws the line shown at timeUs and returns it, or null when no line is shown then. */
    public MaterialTextLineInfo draw(Canvas canvas, long timeUs) {
        MaterialTextLineInfo shown = null;
        for (MaterialTextLineInfo textLine : mTextLines) {
            boolean inTime = isShown(textLine.getLineInfo(), timeUs / 1000);
            textLine.setInTimeRange(inTime);
            if (inTime && shown == null) {
                shown = textLine;
            }
        }
        if (shown != null && !shown.isHidden()) {
            mTextDrawer.draw(canvas, shown, timeUs);
        }
        return shown;
    }

    /** The lines just before and just after textLine in time ({previous, next}, either null), or null if it isn't here. */
    public MaterialTextLineInfo[] getRecentTextLines(MaterialTextLineInfo textLine) {
        if (textLine == null || !mTextLines.contains(textLine)) {
            return null;
        }
        long begin = textLine.getLineInfo().getBeginTime();
        MaterialTextLineInfo previous = null;
        MaterialTextLineInfo next = null;
        for (MaterialTextLineInfo other : mTextLines) {
            if (other == textLine) {
                continue;
            }
            long otherBegin = other.getLineInfo().getBeginTime();
            if (otherBegin <= begin && (previous == null || otherBegin > previous.getLineInfo().getBeginTime())) {
                previous = other;
            } else if (otherBegin > begin && (next == null || otherBegin < next.getLineInfo().getBeginTime())) {
                next = other;
            }
        }
        return new MaterialTextLineInfo[]{previous, next};
    }

    public void onRemove(Context context, MaterialTextLineInfo textLine) {
        mTextLines.remove(textLine);
        initText(context);
    }

    public void changeTextContent(Context context, MaterialTextLineInfo textLine, String text) {
        textLine.getLineInfo().setStr(text);
        initText(context);
    }

    public void changeLineMargin(Context context, float lineMargin) {
        for (LineInfo info : getAllLineInfos()) {
            info.setLineMargin(lineMargin);
        }
        initText(context);
    }

    public void changeWordMargin(Context context, float wordMargin) {
        for (LineInfo info : getAllLineInfos()) {
            info.setWordMargin(wordMargin);
        }
        initText(context);
    }

    public void changeTextSize(Context context, int textSize) {
        for (LineInfo info : getAllLineInfos()) {
            info.setTextSize(textSize);
        }
        initText(context);
    }

    public void setTextFont(Context context, String fontPath) {
        for (LineInfo info : getAllLineInfos()) {
            info.setFontPath(fontPath);
        }
        initText(context);
    }

    public void setMask(Context context, String maskColor) {
        for (LineInfo info : getAllLineInfos()) {
            info.setMask(maskColor);
        }
    }

    public void setColorType(Context context, String colorType) {
        for (LineInfo info : getAllLineInfos()) {
            LineInfo.setColorType(colorType, info);
        }
        initText(context);
    }

    public void setMultiColorType(Context context, String colorType) {
        for (LineInfo info : getAllLineInfos()) {
            LineInfo.setMultiColorType(colorType, info);
        }
        initText(context);
    }

    public void setTextGradientColors(Context context, String colors) {
        for (LineInfo info : getAllLineInfos()) {
            LineInfo.setTextGradientColors(colors, info);
        }
        initText(context);
    }

    public void setTextShaderColor(Context context, String shaderColor) {
        for (LineInfo info : getAllLineInfos()) {
            LineInfo.setTextShaderColor(shaderColor, info);
        }
        initText(context);
    }

    public void changeTextShaderPosition(Context context, float radius, int offsetX, int offsetY) {
        for (LineInfo info : getAllLineInfos()) {
            info.setShadowRadius(radius);
            info.setShadowOffsetX(offsetX);
            info.setShadowOffsetY(offsetY);
        }
        initText(context);
    }

    public void changeBorderColor(Context context, String borderColor) {
        for (LineInfo info : getAllLineInfos()) {
            LineInfo.setBorderColor(info, borderColor);
        }
        initText(context);
    }

    public void changeBorderWidth(Context context, float borderWidth) {
        for (LineInfo info : getAllLineInfos()) {
            LineInfo.setBorderWidth(info, borderWidth);
        }
        initText(context);
    }

    /**
     * Aligns every line at alignIndex (left, centre, right; top, middle, bottom for upright
     * lines), keeping where each was drawn, in a view width x height.
     */
    public void changeAlign(Context context, int alignIndex, int width, int height) {
        for (MaterialTextLineInfo textLine : mTextLines) {
            LineInfo info = textLine.getLineInfo();
            info.setCaptionAlignIndex(alignIndex);
            RectF area = textLine.getArea();
            if (area == null) {
                area = new RectF();
            }
            LineInfo.onAlignIndexChange(area, info, width, height);
        }
        initText(context);
    }
}
