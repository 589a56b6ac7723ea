package com.valnero.animation.textstyles.geci;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws the words of karaoke lines (LineInfo.isKaraoke) in two colours: the part already sung in
 * the first karaoke colour, the rest as laid out. currentTime is in microseconds; a word's sung
 * part comes from the line's progress and the word's {begin, end} share of it. Other lines, or a
 * line with no karaoke colour, are drawn as they are, or handed to the next listener if one is
 * given.
 */
public class TextAnimationDrawListener implements GeciTextAnimationDrawable.DrawListener {

    private final Context mContext;
    private final HashMap<String, Rect> mLinesWh;
    private final HashMap<String, ArrayList<String>> mWordList;
    private final HashMap<String, ArrayList<float[]>> mWordProgress;
    private final HashMap<String, ArrayList<RectF>> mWordPosList;
    private final String[] mKaraokeColors;
    private final String mKaraokeBorderColor;
    private final GeciTextAnimationDrawable.DrawListener mNext;

    /**
     * @param karaokeColors      used instead of the line's karaoke colours when not null
     * @param karaokeBorderColor the border of the sung part, or null to keep the word's
     * @param next               draws the words this listener leaves as they are, or null
     */
    public TextAnimationDrawListener(Context context, HashMap<String, Rect> linesWh,
                                     HashMap<String, ArrayList<String>> wordList,
                                     HashMap<String, ArrayList<float[]>> wordProgress,
                                     HashMap<String, ArrayList<RectF>> wordPosList,
                                     String[] karaokeColors, String karaokeBorderColor,
                                     GeciTextAnimationDrawable.DrawListener next) {
        mContext = context;
        mLinesWh = linesWh;
        mWordList = wordList;
        mWordProgress = wordProgress;
        mWordPosList = wordPosList;
        mKaraokeColors = karaokeColors;
        mKaraokeBorderColor = karaokeBorderColor;
        mNext = next;
    }

    private String getKaraokeColor(LineInfo lineInfo) {
        String[] colors = mKaraokeColors != null ? mKaraokeColors : lineInfo.getKaraokeColors();
        if (!lineInfo.isKaraoke() || colors == null || colors.length == 0 || TextUtils.isEmpty(colors[0])) {
            return null;
        }
        return colors[0];
    }

    /** How much of the word at charIndex is sung at currentTime (us): 0 to 1. */
    float getSungPart(long currentTime, LineInfo lineInfo, int charIndex) {
        ArrayList<float[]> progress = mWordProgress.get(lineInfo.getId());
        if (progress == null || charIndex >= progress.size() || lineInfo.getDuration() <= 0) {
            return 0;
        }
        float lineProgress = (currentTime / 1000f - lineInfo.getBeginTime()) / lineInfo.getDuration();
        float[] range = progress.get(charIndex);
        if (lineProgress <= range[0]) {
            return 0;
        }
        if (lineProgress >= range[1] || range[1] <= range[0]) {
            return 1;
        }
        return (lineProgress - range[0]) / (range[1] - range[0]);
    }

    private void draw(Canvas canvas, long currentTime, String word, float x, float y, Paint paint, int charIndex,
                      LineInfo lineInfo, RectF lineBounds, boolean border) {
        String karaokeColor = getKaraokeColor(lineInfo);
        if (karaokeColor == null) {
            if (mNext == null) {
                canvas.drawText(word, x, y, paint);
            } else if (border) {
                mNext.drawTextBorder(canvas, currentTime, word, x, y, paint, charIndex, lineInfo, lineBounds);
            } else {
                mNext.drawText(canvas, currentTime, word, x, y, paint, charIndex, lineInfo, lineBounds);
            }
            return;
        }
        float sung = getSungPart(currentTime, lineInfo, charIndex);
        float width = paint.measureText(word);
        float split = x + width * sung;
        if (sung < 1) {
            canvas.save();
            canvas.clipRect(split, lineBounds.top - 1000, lineBounds.right + 1000, lineBounds.bottom + 1000);
            canvas.drawText(word, x, y, paint);
            canvas.restore();
        }
        if (sung > 0) {
            Paint sungPaint = new Paint(paint);
            String color = border ? mKaraokeBorderColor : karaokeColor;
            if (!TextUtils.isEmpty(color)) {
                sungPaint.setShader(null);
                sungPaint.setColor(Color.parseColor(color));
                sungPaint.setAlpha(paint.getAlpha());
            }
            canvas.save();
            canvas.clipRect(lineBounds.left - 1000, lineBounds.top - 1000, split, lineBounds.bottom + 1000);
            canvas.drawText(word, x, y, sungPaint);
            canvas.restore();
        }
    }

    @Override
    public void beforeDrawLine(Canvas canvas, long currentTime, LineInfo lineInfo, RectF lineBounds) {
        if (mNext != null) {
            mNext.beforeDrawLine(canvas, currentTime, lineInfo, lineBounds);
        }
    }

    @Override
    public void afterDrawLine(Canvas canvas, long currentTime, LineInfo lineInfo, RectF lineBounds) {
        if (mNext != null) {
            mNext.afterDrawLine(canvas, currentTime, lineInfo, lineBounds);
        }
    }

    @Override
    public void drawText(Canvas canvas, long currentTime, String word, float x, float y, Paint paint, int charIndex,
                         LineInfo lineInfo, RectF lineBounds) {
        draw(canvas, currentTime, word, x, y, paint, charIndex, lineInfo, lineBounds, false);
    }

    @Override
    public void drawTextBorder(Canvas canvas, long currentTime, String word, float x, float y, Paint paint,
                               int charIndex, LineInfo lineInfo, RectF lineBounds) {
        draw(canvas, currentTime, word, x, y, paint, charIndex, lineInfo, lineBounds, true);
    }
}
