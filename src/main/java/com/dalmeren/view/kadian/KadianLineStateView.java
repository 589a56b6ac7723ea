/*
 * Shows a three-band lyric preview for tapping out one start time per line: the top band holds the
 * previous line in red, the middle band the current line, and the bottom band the next line.
 * setLineInfos caches each kept line's width and resets the stamps, setTimeUs moves the playback
 * position and schedules a redraw, and recordClickTime stamps the line after the one found
 * current. onDraw recomputes currentIndex from the stamps on every draw, so recordClickTime acts
 * on the line picked at the last draw, and setLineInfos must run before recordClickTime. Stamps
 * can be read through getAllLinesClickTime or wiped through a confirmation dialog.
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

public class KadianLineStateView extends View {
    private final float textSize = 20f;
    private ArrayList<LineInfo> lineInfos;
    /**
     * Line width in the 600-unit drawing space, keyed by line id; onDraw reads it to center the
     * current line.
     */
    private HashMap<String, Float> lineWidths = new HashMap<>();
    /**
     * Recorded start time per line id, in the same units as timeUs; a line can become current only
     * once it has an entry here.
     */
    private HashMap<String, Long> lineClickTimes = new HashMap<>();
    private long timeUs;
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int currentIndex = -1;

    public KadianLineStateView(Context context) {
        super(context);
    }

    public KadianLineStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KadianLineStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width comes from measureText and height from descent minus ascent, both truncated to int,
     * with the rect anchored at 0,0; callers here use only the width.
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
     * Result callback for the prompt dialog: the dialog is closed in both cases, but the stamps
     * for every line are dropped only when isOK is true, followed by a redraw.
     */
    private void clearClickTimes(Dialog dialog, boolean isOK) {
        dialog.dismiss();
        if (isOK) {
            lineClickTimes.clear();
            postInvalidate();
        }
    }

    /**
     * The width is the sum of each piece's truncated measured width after newlines are removed and
     * splitStrWidthEmoji splits the text; because each piece is truncated on its own, the total
     * can come out slightly below a measurement of the whole string.
     */
    private void cacheLineWidth(LineInfo info, Paint p) {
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
        if (lineClickTimes == null || lineClickTimes.isEmpty())
            return -1;

        // Scans lines in order and returns the first stamped line whose window holds timeUs: the
        // window runs from its own stamp up to the next line's stamp when that one is stamped, and
        // is open-ended otherwise. Example with A stamped 1,000,000, B stamped 3,000,000 and C
        // unstamped: timeUs 2,000,000 gives 0, 3,500,000 gives 1, and 500,000 gives -1.
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);

            if (!lineClickTimes.containsKey(lineInfo.getId()))
                continue;

            LineInfo nextLineInfo = null;
            if (i + 1 >= 0 && i + 1 < lineInfos.size()) {
                nextLineInfo = lineInfos.get(i + 1);
            }
            if (nextLineInfo != null && lineClickTimes.containsKey(nextLineInfo.getId())) {
                if (timeUs >= lineClickTimes.get(lineInfo.getId()) && timeUs < lineClickTimes.get(nextLineInfo.getId()))
                    return i;
            } else {
                if (timeUs >= lineClickTimes.get(lineInfo.getId()))
                    return i;
            }
        }
        //匹配不到
        return -1;
    }

    public void showClearDialog() {
        // clearClickTimes is passed as the dialog's result callback, so nothing is cleared until
        // the user answers.
        new PromptDialog(getContext(), "确定要撤销卡点记录吗？", this::clearClickTimes)
                .setTitle("")
                .setNegativeButton("取消")
                .setPositiveButton("确定").show();
    }

    /**
     * 卡点记录一个时间
     */
    public void recordClickTime(float duration) {
        // The stamp is timeUs minus duration times 300000; for example, timeUs 5,000,000 with
        // duration 0.5 stores 4,850,000. When currentIndex is the last line, no following line
        // exists and only a redraw happens.
        LineInfo preLine = null;
        if (currentIndex + 1 >= 0 && currentIndex + 1 < lineInfos.size()) {
            preLine = lineInfos.get(currentIndex + 1);
        }
        if (preLine != null)
            lineClickTimes.put(preLine.getId(), timeUs - (long) (duration * 300000f));
        postInvalidate();
    }

    public HashMap<String, Long> getAllLinesClickTime() {
        // Returns the live map, so callers see later stamps; setLineInfos swaps in a new map,
        // after which a reference returned earlier no longer changes.
        return lineClickTimes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        canvas.save();
        // Everything is drawn in a space 600 units wide; a 1200x600 view gives scale 2 and height
        // 300, so there are three 100-unit bands divided by lines at 100 and 200.
        final float scale = canvas.getWidth() / 600f;
        canvas.scale(scale, scale);
        float height = canvas.getHeight() * 600f / canvas.getWidth();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#999999"));
        paint.setStrokeWidth(1);

        float midHeight1 = (height / 3);
        canvas.drawLine(0, midHeight1, 600, midHeight1, paint);

        float midHeight2 = (height / 3) * 2;
        canvas.drawLine(0, midHeight2, 600, midHeight2, paint);

        // The lookup is repeated on every draw and stored, because recordClickTime reads
        // currentIndex to decide which line to stamp next.
        currentIndex = getCurrentLineInfoIndex();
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

        //上一个
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        if (preLine != null) {
            float midItemHeight = (height / 3);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float preLyricsX = 300;
            textPaint.setColor(Color.parseColor("#FF0000"));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting half of bottom plus top from the band's middle puts the text's vertical
            // center on the band's center; the other two lines use the same formula shifted by one
            // or two bands.
            float preLyricsY = (midItemHeight / 2) - (fm.bottom + fm.top) / 2;
            canvas.drawText(preLine.getStr(), preLyricsX, preLyricsY, textPaint);
        }

        //当前
        if (curLine != null) {
            float midItemHeight = (height / 3);
            // With left alignment, the cached width centers the line on x 300; for example, a
            // 160-unit line starts at 220. The id is present because setLineInfos caches every
            // kept line.
            float lyricsX = 300 - lineWidths.get(curLine.getId()) / 2;

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.parseColor("#000000"));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float lyricsY = midItemHeight + (midItemHeight / 2) - (fm.bottom + fm.top) / 2;
            // A current line always has a stamp, since getCurrentLineInfoIndex returns only
            // stamped lines; the line turns red once timeUs is strictly past that stamp.
            Long clickTime = lineClickTimes.get(curLine.getId());
            if (timeUs > clickTime)
                textPaint.setColor(Color.parseColor("#FF0000"));
            else
                textPaint.setColor(Color.parseColor("#000000"));

            canvas.drawText(curLine.getStr(), lyricsX, lyricsY, textPaint);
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
        // A null list is ignored and leaves the previous lines, widths and stamps as they were.
        if (list == null)
            return;

        // Replacing the maps drops every stamp made for the previous list.
        lineWidths = new HashMap<>();
        lineClickTimes = new HashMap<>();

        lineInfos = new ArrayList<>();

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        //计算每行的宽度
        for (int i = 0; i < list.size(); i++) {
            LineInfo lineInfo = list.get(i);
            // Only lines whose begin time plus duration is above zero are kept and measured; the
            // rest never appear and never take stamps.
            if (lineInfo.getBeginTime() + lineInfo.getDuration() > 0) {
                lineInfos.add(lineInfo);
                cacheLineWidth(lineInfo, paint);
            }
        }
    }

    public void setTimeUs(long time) {
        // postInvalidate may be called from a non-UI thread; the band contents follow from the new
        // time at the next draw.
        timeUs = time;
        postInvalidate();
    }
}
