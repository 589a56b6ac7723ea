/*
 * Shows the same three-band lyric preview, but here each tap stamps the next word of the current
 * line. The current line is chosen from timeUs alone, converted to milliseconds and compared with
 * each line's begin time and duration. setLineInfos splits and measures every line, keeping its
 * words, their x offsets and its total width, and gives each line an empty stamp list. onDraw
 * records the line it shows in currentLine, and both recordWordClickTime and the clear dialog act
 * on that line. Stamped words turn red once playback passes them.
 */
package com.dalmeren.view.kadian;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalmeren.component.PromptDialog;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.EditTextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class KadianWordStateView extends View {
    private final float textSize = 20f;
    /**
     * Pieces of each line's text after splitting, keyed by line id; position i here matches
     * position i in wordOffsets and in that line's stamp list.
     */
    private HashMap<String, ArrayList<String>> wordsByLine = new HashMap<>();
    /**
     * Left x of each piece relative to the start of its line, in the 600-unit drawing space.
     */
    private HashMap<String, ArrayList<Float>> wordOffsets = new HashMap<>();
    private HashMap<String, Float> lineWidths = new HashMap<>();
    private ArrayList<LineInfo> lineInfos;
    /**
     * Per-line list of word stamps in tap order; its size is how many words of that line have been
     * stamped so far.
     */
    private HashMap<String, ArrayList<Long>> wordClickTimes = new HashMap<>();
    private long timeUs;
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Line drawn in the middle band at the last onDraw, or null when there is none; recording and
     * clearing read this instead of recomputing it.
     */
    private LineInfo currentLine;

    public KadianWordStateView(Context context) {
        super(context);
    }

    public KadianWordStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KadianWordStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width comes from measureText and height from descent minus ascent, both truncated to int;
     * cacheWordLayout uses only the width.
     */
    private Rect getTextBounds(String str, Paint p) {
        Rect rect = new Rect();
        float width = p.measureText(str);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        float height = fm.descent - fm.ascent;
        rect.left = 0;
        rect.right = (int) width;
        rect.top = 0;
        rect.bottom = (int) height;
        return rect;
    }

    /**
     * On confirm, only the shown line's stamps are emptied; the list object stays in the map, so
     * later taps keep appending to it.
     */
    private void clearWordClickTimes(Dialog dialog, boolean isOK) {
        dialog.dismiss();
        if (isOK) {
            if (currentLine != null && wordClickTimes != null) {
                ArrayList<Long> clickTimes = wordClickTimes.get(currentLine.getId());
                if (clickTimes != null) {
                    clickTimes.clear();
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Skips newline pieces and lays the rest out left to right, each offset being the running sum
     * of the truncated widths before it; for example, widths 20, 20 and 20 give offsets 0, 20 and
     * 40 and a line width of 60.
     */
    private void cacheWordLayout(LineInfo info, Paint p) {
        String str = info.getStr().replace("\n", "");
        ArrayList<String> words = EditTextUtils.splitStrWidthEmoji(str);
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<Float> lineXs = new ArrayList<>();
        float offsetX = 0;
        float w = 0;
        for (int i = 0; i < words.size(); i++) {
            String word = EditTextUtils.getWord(words, i);
            if (!TextUtils.equals("\n", word)) {
                Rect textoffset = getTextBounds(word, p);
                arrayList.add(word);
                lineXs.add(offsetX);
                //下一个文字的偏移位置
                offsetX = offsetX + textoffset.width();
                w += textoffset.width();
            }
        }
        wordsByLine.put(info.getId(), arrayList);
        wordOffsets.put(info.getId(), lineXs);
        lineWidths.put(info.getId(), w);
    }

    /**
     * Get the index of the current lyrics
     *
     * @return index
     */
    private int getCurrentLineInfoIndex() {
        if (lineInfos == null || lineInfos.isEmpty())
            return -1;
        // timeUs is divided by 1000 before it is compared with begin times and durations; for
        // example, 6,500,000 becomes 6500.
        long timeMs = timeUs / 1000;
        if (timeMs < lineInfos.get(0).getBeginTime()) {
            return -1;
        }

        // Past the end of the last line, the result is lineInfos.size(), so onDraw shows only the
        // last line in the top band and has no current line.
        LineInfo lastItem = lineInfos.get(lineInfos.size() - 1);
        if (timeMs > lastItem.getBeginTime() + lastItem.getDuration()) {
            return lineInfos.size();
        }
        // Scanning from the end returns the last line that has begun, which relies on the lines
        // being sorted by begin time; in a gap between lines, the earlier line stays current.
        // Example: begins 0, 2000 and 5000 with a last duration of 3000 give index 2 at 6500 ms
        // and index 3 at 9000 ms.
        for (int i = lineInfos.size() - 1; i >= 0; i--) {
            if (timeMs >= lineInfos.get(i).getBeginTime()) {
                return i;
            }
        }
        //匹配不到
        return -1;
    }

    public void showClearDialog() {
        new PromptDialog(getContext(), "确定要撤销当前行的卡点记录吗？", this::clearWordClickTimes)
                .setTitle("")
                .setNegativeButton("取消")
                .setPositiveButton("确定").show();
    }

    /**
     * 卡点记录一个时间
     */
    public void recordWordClickTime(float duration) {
        if (currentLine == null)
            return;

        // Both lookups depend on setLineInfos having made entries for every line it was given,
        // which holds for any line onDraw took from that list.
        ArrayList<Long> clickTimes = wordClickTimes.get(currentLine.getId());
        ArrayList<String> words = wordsByLine.get(currentLine.getId());
        // Once every word has a stamp, further taps are ignored.
        if (clickTimes.size() < words.size()) {
            // The stamp is timeUs minus duration times 300000; for example, timeUs 2,000,000 with
            // duration 0.1 stores 1,970,000.
            clickTimes.add(timeUs - (long) (duration * 300000f));
            postInvalidate();
        }
    }

    public HashMap<String, ArrayList<Long>> getAllLineWordsClickTime() {
        // Live map; setLineInfos replaces it, so a reference taken earlier stops tracking new
        // stamps.
        return wordClickTimes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        canvas.save();
        final float scale = canvas.getWidth() / 600f;
        canvas.scale(scale, scale);
        // A 1200x600 view gives height 300 in drawing units, so each of the three bands is 100
        // units tall.
        float height = canvas.getHeight() * 600f / canvas.getWidth();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#999999"));
        paint.setStrokeWidth(1);

        float midHeight1 = (height / 3);
        canvas.drawLine(0, midHeight1, 600, midHeight1, paint);

        float midHeight2 = (height / 3) * 2;
        canvas.drawLine(0, midHeight2, 600, midHeight2, paint);

        int currentIndex = getCurrentLineInfoIndex();
        //上一个
        LineInfo preLine = null;
        if (currentIndex - 1 >= 0 && currentIndex - 1 < lineInfos.size()) {
            preLine = lineInfos.get(currentIndex - 1);
        }
        //当前的
        LineInfo curLine = null;
        if (currentIndex >= 0 && currentIndex < lineInfos.size()) {
            curLine = lineInfos.get(currentIndex);
        }
        //下一个
        LineInfo nextLine = null;
        if (lineInfos != null && currentIndex + 1 >= 0 && currentIndex + 1 < lineInfos.size()) {
            nextLine = lineInfos.get(currentIndex + 1);
        }
        // Stored so that taps and the clear dialog act on the line the user currently sees.
        currentLine = curLine;
        //上一个
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        if (preLine != null) {
            float midItemHeight = (height / 3);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float preLyricsX = 300;
            textPaint.setColor(Color.parseColor("#FF0000"));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float preLyricsY = (midItemHeight / 2) - (fm.bottom + fm.top) / 2;
            canvas.drawText(preLine.getStr(), preLyricsX, preLyricsY, textPaint);
        }

        //当前
        if (curLine != null) {
            float midItemHeight = (height / 3);
            // Words are drawn left-aligned from 300 minus half the cached width, which centers the
            // line; for example, width 60 starts at 270, so offsets 0, 20 and 40 place words at
            // 270, 290 and 310.
            float lyricsX = 300 - lineWidths.get(curLine.getId()) / 2;

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.parseColor("#000000"));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float lyricsY = midItemHeight + (midItemHeight / 2) - (fm.bottom + fm.top) / 2;

            ArrayList<String> wordList = wordsByLine.get(curLine.getId());
            ArrayList<Float> wordOffset = wordOffsets.get(curLine.getId());

            ArrayList<Long> wordTimes = wordClickTimes.get(curLine.getId());

            for (int i = 0; i < wordList.size(); i++) {
                float curX = wordOffset.get(i);

                // Words beyond the stamps recorded so far stay black, and a stamped word turns red
                // once timeUs is strictly past its stamp. Example: stamps 1,000,000 and 1,500,000
                // at timeUs 1,200,000 color a three-word line red, black, black.
                if (i < wordTimes.size()) {
                    long clickTime = wordTimes.get(i);
                    if (timeUs > clickTime)
                        textPaint.setColor(Color.parseColor("#FF0000"));
                    else
                        textPaint.setColor(Color.parseColor("#000000"));
                } else {
                    textPaint.setColor(Color.parseColor("#000000"));
                }
                String word = wordList.get(i);
                canvas.drawText(word, lyricsX + curX, lyricsY, textPaint);
            }
        }


        //下一个
        if (nextLine != null) {
            float midItemHeight = (height / 3);

            textPaint.setTextAlign(Paint.Align.CENTER);
            float nextLyricsX = 300;
            textPaint.setColor(Color.parseColor("#000000"));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float nextLyricsY = 2 * midItemHeight + (midItemHeight / 2) - (fm.bottom + fm.top) / 2;

            canvas.drawText(nextLine.getStr(), nextLyricsX, nextLyricsY, textPaint);
        }

        canvas.restore();
    }

    public void setLineInfos(ArrayList<LineInfo> list) {
        if (list == null)
            return;

        wordsByLine = new HashMap<>();
        wordOffsets = new HashMap<>();
        lineWidths = new HashMap<>();
        wordClickTimes = new HashMap<>();

        // Keeps the caller's list itself without filtering, and the caches below are built for
        // every entry in it.
        lineInfos = list;

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        //计算每行的宽度
        for (int i = 0; i < list.size(); i++) {
            LineInfo lineInfo = list.get(i);
            cacheWordLayout(lineInfo, paint);

            ArrayList<Long> lineTimes = new ArrayList<>();
            // Each line starts with an empty stamp list, which recordWordClickTime appends to and
            // compares against the line's word count.
            wordClickTimes.put(lineInfo.getId(), lineTimes);
        }
    }

    public void setTimeUs(long time) {
        // The redraw is posted so that the current line, and with it currentLine, follows the new
        // time.
        timeUs = time;
        postInvalidate();
    }
}
