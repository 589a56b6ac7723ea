package com.valnero.animation.captions.lineRoll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.geci.GeciTextAnimationDrawable;
import com.valnero.animation.textstyles.geci.TextAnimationDrawListener;

import java.util.ArrayList;

/**
 * All lines in one column, seen through a window multiLineShowHeight units high, centred at
 * (300, middle of the preview) plus the first line's offset. Rolling: the window scrolls so that
 * the current line comes to its middle (in the 300 ms after it starts), and lines other than the
 * current one are dimmed. Hand-writing: lines are written word by word over their span, earlier
 * lines stay, later ones are not yet shown, and the window scrolls so that the line being written
 * stays in it.
 */
class MultiLineDrawable extends GeciTextAnimationDrawable {

    private static final long SCROLL_MS = 300;

    private final boolean handWrite;

    MultiLineDrawable(Context context, ArrayList<LineInfo> lineInfos, boolean handWrite) {
        super(context, lineInfos);
        this.handWrite = handWrite;
        mDrawListener = new TextAnimationDrawListener(mContext, allLinesWh, allLinesWordList, allLinesWordProgress,
                allLinesWordPosList, null, null, null);
    }

    /** The index of the latest line begun by timeMs, or -1. */
    private int getStartedLineIndex(long timeMs) {
        int index = -1;
        for (int i = 0; i < mLineInfos.size(); i++) {
            if (timeMs >= mLineInfos.get(i).getBeginTime()) {
                index = i;
            }
        }
        return index;
    }

    /** The top of each line in the column, and (last) the column's height. */
    private float[] getLineTops() {
        float[] tops = new float[mLineInfos.size() + 1];
        float y = 0;
        for (int i = 0; i < mLineInfos.size(); i++) {
            tops[i] = y;
            LineInfo info = mLineInfos.get(i);
            Rect wh = allLinesWh.get(info.getId());
            y += (wh == null ? 0 : wh.height()) + info.getLineMargin() * info.getTextSize();
        }
        tops[mLineInfos.size()] = y;
        return tops;
    }

    @Override
    public void draw(Canvas canvas, long timeUs) {
        long timeMs = timeUs / 1000;
        int current = getStartedLineIndex(timeMs);
        if (mLineInfos.isEmpty() || (handWrite && current < 0)) {
            setDrawConfig(null);
            return;
        }
        LineInfo first = mLineInfos.get(0);
        float windowHeight = first.getMultiLineShowHeight() > 0 ? first.getMultiLineShowHeight() : 600;
        float unit = canvas.getWidth() / 600f;
        float centerX = 300 + first.getOffsetX();
        float centerY = canvas.getHeight() * 300f / canvas.getWidth() + first.getOffsetY();
        RectF window = new RectF(0, centerY - windowHeight / 2, 600, centerY + windowHeight / 2);
        float[] tops = getLineTops();

        // The scroll: the current line's middle at the window's middle (rolling), or the written
        // part's end at the window's bottom once it passes it (hand-writing).
        int focus = Math.max(current, 0);
        Rect focusWh = allLinesWh.get(mLineInfos.get(focus).getId());
        float focusHeight = focusWh == null ? 0 : focusWh.height();
        float scroll;
        if (handWrite) {
            scroll = Math.max(0, tops[focus] + focusHeight - windowHeight);
        } else {
            scroll = tops[focus] + focusHeight / 2 - windowHeight / 2;
            if (focus > 0 && current >= 0) {
                long since = timeMs - mLineInfos.get(focus).getBeginTime();
                if (since < SCROLL_MS) {
                    Rect prevWh = allLinesWh.get(mLineInfos.get(focus - 1).getId());
                    float prevScroll = tops[focus - 1] + (prevWh == null ? 0 : prevWh.height()) / 2f - windowHeight / 2;
                    scroll = prevScroll + (scroll - prevScroll) * (float) ease(since * 1f / SCROLL_MS);
                }
            }
        }

        canvas.save();
        canvas.scale(unit, unit);
        canvas.rotate(first.getRotateDegree(), centerX, centerY);
        canvas.clipRect(window);
        for (int i = 0; i < mLineInfos.size(); i++) {
            if (handWrite && i > current) {
                break;
            }
            LineInfo info = mLineInfos.get(i);
            Rect wh = allLinesWh.get(info.getId());
            if (wh == null) {
                continue;
            }
            float top = window.top + tops[i] - scroll;
            if (top > window.bottom || top + wh.height() < window.top) {
                continue;
            }
            canvas.save();
            canvas.translate(centerX - wh.width() / 2f, top);
            if (handWrite && i == current) {
                // Written up to the line's progress: the rest of the line is clipped away.
                float progress = info.getDuration() <= 0 ? 1
                        : Math.min(1, (timeMs - info.getBeginTime()) * 1f / info.getDuration());
                canvas.clipRect(0, 0, wh.width() * progress, wh.height());
            }
            int alpha = handWrite || i == current ? 255 : 110;
            drawLine(canvas, timeUs, info, wh.width(), wh.height(), alpha, Color.WHITE, 0f);
            canvas.restore();
        }
        canvas.restore();
        AnimationDrawConfig config = new AnimationDrawConfig(window, null);
        config.setDegree(first.getRotateDegree());
        setDrawConfig(config);
    }
}
