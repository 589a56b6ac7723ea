/*
 * Turns caption lines into per-word boxes once, then draws from those boxes. The constructor runs
 * init, which calls layoutLine for each line; layoutLine fills four maps keyed by the line's id,
 * so two lines sharing an id overwrite each other. draw picks the line for the current time and
 * hands it to drawLine, which reads the maps, lays the line out on demand if they are missing,
 * then draws each word's border and fill, through the DrawListener when one is set. A change to a
 * line or to the wrap width shows only after init, getLineSize or layoutLine runs again.
 */
package com.valnero.animation.textstyles.geci;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.data.WordProgress;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lays out caption lines word by word ("ge ci", lyrics) and draws one line into a box. init()
 * measures every line: its size (allLinesWh), its words (allLinesWordList, one entry per emoji or
 * char, line breaks included), each word's share of the line's time (allLinesWordProgress, {begin,
 * end} fractions) and each word's box within the line (allLinesWordPosList). Lines wrap at
 * subLineMaxWidth (the drawable's, else the line's own, else never) and at "\n"; vertical lines
 * run in columns from right to left. Word and line margins are fractions of the text size.
 */
public class GeciTextAnimationDrawable extends AnimationDrawable {

    /** Lets a subclass or user draw each word (and its border) in its own way. */
    public interface DrawListener {
        /**
         * Called once per drawLine before any word is drawn; lineBounds is (0, 0, width, height)
         * as passed to drawLine.
         */
        void beforeDrawLine(Canvas canvas, long currentTime, LineInfo lineInfo, RectF lineBounds);

        /**
         * Called once per drawLine after the last word.
         */
        void afterDrawLine(Canvas canvas, long currentTime, LineInfo lineInfo, RectF lineBounds);

        /**
         * Replaces canvas.drawText for each word's fill; the canvas is already turned for the
         * word, and the paint carries colour or gradient, alpha and shadow. charIndex equals the
         * word's index in the line's word list, breaks included.
         */
        void drawText(Canvas canvas, long currentTime, String word, float x, float y, Paint paint, int charIndex,
                      LineInfo lineInfo, RectF lineBounds);

        /**
         * Called only when the word has a positive border width and a non-empty border colour,
         * before drawText for the same word; the paint is a stroke twice the border width.
         */
        void drawTextBorder(Canvas canvas, long currentTime, String word, float x, float y, Paint paint,
                            int charIndex, LineInfo lineInfo, RectF lineBounds);
    }

    /**
     * Size of each laid-out line, from (0, 0), including padding on every side and never smaller
     * than 1 × 1.
     */
    protected HashMap<String, Rect> allLinesWh = new HashMap<>();
    protected HashMap<String, ArrayList<String>> allLinesWordList = new HashMap<>();
    /**
     * One {begin, end} pair per entry of the word list, breaks included, so its indexes match
     * allLinesWordList.
     */
    protected HashMap<String, ArrayList<float[]>> allLinesWordProgress = new HashMap<>();
    /**
     * Each word's box in line coordinates, padding included; a break gets a box of zero length
     * along its row.
     */
    protected HashMap<String, ArrayList<RectF>> allLinesWordPosList = new HashMap<>();
    protected DrawListener mDrawListener;
    /**
     * Zero or less means unset; a positive value wins over each line's own wrap width.
     */
    private float mSubLineMaxWidth;

    public GeciTextAnimationDrawable(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
        // Lays every line out at once, so the line list must be non-null here, or the loop in init
        // throws.
        init();
    }

    /** Lays one line out again (its text or style may have changed) and gives its size. */
    public Rect getLineSize(LineInfo lineInfo) {
        // Always lays the line out again, overwriting its entries in all four maps before the size
        // is read.
        layoutLine(lineInfo);
        return allLinesWh.get(lineInfo.getId());
    }

    /**
     * Takes effect only at the next layout; call init or getLineSize for it to show.
     */
    public void setSubLineMaxWidth(float subLineMaxWidth) {
        mSubLineMaxWidth = subLineMaxWidth;
    }

    /** Measures every line again (after its text or style changed). */
    public void init() {
        // Cleared first, so lines no longer in the list do not keep stale entries.
        allLinesWh.clear();
        allLinesWordList.clear();
        allLinesWordProgress.clear();
        allLinesWordPosList.clear();
        for (LineInfo lineInfo : mLineInfos) {
            layoutLine(lineInfo);
        }
    }

    /** The paint of a line's text, before any per-word style. */
    protected Paint createPaint(LineInfo lineInfo) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A text size of zero or less falls back to 40.
        paint.setTextSize(lineInfo.getTextSize() > 0 ? lineInfo.getTextSize() : 40);
        paint.setTypeface(TypefaceUtil.createTypeface(lineInfo.getFontPath()));
        paint.setFakeBoldText(lineInfo.isBold());
        paint.setTextSkewX(lineInfo.isSlant() ? -0.25f : 0);
        paint.setUnderlineText(lineInfo.isUnderlined());
        return paint;
    }

    /** Room around the text for its border and shadow. */
    protected int getPadding(LineInfo lineInfo) {
        // Room for the stroke and the shadow's reach. For example, border 3, offsets (4, −6) and
        // radius 2 give shadow 6 + 2 = 8, and ceil(3 + 8) + 2 = 13.
        float shadow = Math.max(Math.abs(lineInfo.getShadowOffsetX()), Math.abs(lineInfo.getShadowOffsetY()))
                + lineInfo.getShadowRadius();
        return (int) Math.ceil(lineInfo.getBorderWidth() + shadow) + 2;
    }

    private float getMaxWidth(LineInfo lineInfo) {
        if (mSubLineMaxWidth > 0) {
            return mSubLineMaxWidth;
        }
        // Float.MAX_VALUE means the line wraps only at its "\n" breaks.
        return lineInfo.getSubLineMaxWidth() > 0 ? lineInfo.getSubLineMaxWidth() : Float.MAX_VALUE;
    }

    protected void layoutLine(LineInfo lineInfo) {
        Paint paint = createPaint(lineInfo);
        String str = lineInfo.getStr() == null ? "" : lineInfo.getStr();
        ArrayList<String> words = EditTextUtils.splitStrWidthEmoji(str);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // One row's thickness; in vertical text each word also takes this much along its column.
        float rowHeight = fm.descent - fm.ascent;
        float textSize = paint.getTextSize();
        // Margins scale with the text; for example, 0.1 at size 40 gives 4 px.
        float wordGap = lineInfo.getWordMargin() * textSize;
        float rowGap = lineInfo.getLineMargin() * textSize;
        float maxWidth = getMaxWidth(lineInfo);
        int padding = getPadding(lineInfo);

        // Rows (or columns) of word indexes, then each word's box in row coordinates.
        ArrayList<ArrayList<Integer>> rows = new ArrayList<>();
        ArrayList<Float> rowLengths = new ArrayList<>();
        ArrayList<Integer> row = new ArrayList<>();
        float length = 0;
        float[] sizes = new float[words.size()];
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            // A break ends the current row and belongs to it. length carries one gap after every
            // word, so one gap is taken off, never going below 0.
            if ("\n".equals(word)) {
                row.add(i);
                rows.add(row);
                rowLengths.add(Math.max(0, length - wordGap));
                row = new ArrayList<>();
                length = 0;
                continue;
            }
            float size = lineInfo.isVertical() ? rowHeight : paint.measureText(word);
            sizes[i] = size;
            // Wraps only a non-empty row, so a single word wider than the limit still gets a row
            // of its own. With a limit of 100 and 40 px words with 4 px gaps, two words reach 88;
            // the third would make 128, so it starts a new row.
            if (!row.isEmpty() && length + size > maxWidth) {
                rows.add(row);
                rowLengths.add(Math.max(0, length - wordGap));
                row = new ArrayList<>();
                length = 0;
            }
            row.add(i);
            length += size + wordGap;
        }
        // The last row is always added, so an empty string still gives one empty row and a box of
        // just the padding.
        rows.add(row);
        rowLengths.add(Math.max(0, length - wordGap));

        float longest = 0;
        for (float l : rowLengths) {
            longest = Math.max(longest, l);
        }
        // Total thickness across all rows; for example, 3 rows of 50 with a gap of 5 give 160.
        float across = rows.size() * rowHeight + (rows.size() - 1) * rowGap;
        RectF[] boxes = new RectF[words.size()];
        for (int r = 0; r < rows.size(); r++) {
            float free = longest - rowLengths.get(r);
            // 1 centres a row and 2 pushes it to the end; any other value starts it at 0. With
            // longest 200 and a row of 150, centring starts it at 25.
            float start = lineInfo.getAlignX() == 1 ? free / 2 : lineInfo.getAlignX() == 2 ? free : 0;
            float along = start;
            for (int index : rows.get(r)) {
                float size = sizes[index];
                if (lineInfo.isVertical()) {
                    // Columns run from right to left; each word is centred in its column.
                    float columnLeft = across - (r + 1) * rowHeight - r * rowGap;
                    float w = paint.measureText(words.get(index));
                    // The word's own width is centred in a column that is rowHeight wide.
                    float left = columnLeft + (rowHeight - w) / 2;
                    boxes[index] = new RectF(padding + left, padding + along, padding + left + w,
                            padding + along + size);
                } else {
                    float top = r * (rowHeight + rowGap);
                    boxes[index] = new RectF(padding + along, padding + top, padding + along + size,
                            padding + top + rowHeight);
                }
                // A break adds no gap, so the next row's words start fresh.
                along += size + ("\n".equals(words.get(index)) ? 0 : wordGap);
            }
        }
        // For vertical text, width comes from the columns and height from the longest column, the
        // reverse of horizontal text.
        int width = (int) Math.ceil(lineInfo.isVertical() ? across : longest) + padding * 2;
        int height = (int) Math.ceil(lineInfo.isVertical() ? longest : across) + padding * 2;
        String id = lineInfo.getId();
        allLinesWh.put(id, new Rect(0, 0, Math.max(1, width), Math.max(1, height)));
        allLinesWordList.put(id, words);
        ArrayList<RectF> boxList = new ArrayList<>();
        for (RectF box : boxes) {
            boxList.add(box);
        }
        allLinesWordPosList.put(id, boxList);
        // Computed from the same word list, so progress entries line up with words and boxes.
        allLinesWordProgress.put(id, getWordProgress(lineInfo, words));
    }

    /**
     * Each word's {begin, end} share of the line's time: the line's own word timing when it has
     * one for every word, else equal shares (line breaks take none).
     */
    protected ArrayList<float[]> getWordProgress(LineInfo lineInfo, ArrayList<String> words) {
        ArrayList<float[]> progress = new ArrayList<>();
        ArrayList<WordProgress> ranges = lineInfo.getWordProgressRange();
        // Only real words share the line's time; breaks are not counted.
        int count = 0;
        for (String word : words) {
            if (!"\n".equals(word)) {
                count++;
            }
        }
        int n = 0;
        for (String word : words) {
            if ("\n".equals(word)) {
                // A break gets an empty range at the point where it falls; after 2 of 4 words it
                // is {0.5, 0.5}.
                float at = count == 0 ? 0 : n * 1f / count;
                progress.add(new float[]{at, at});
                continue;
            }
            // The line's own timing is used only when it has exactly one entry per word; the array
            // is stored as is, not copied. Otherwise each word gets an equal slice, e.g. the
            // second of 4 words gets {0.25, 0.5}.
            if (ranges != null && ranges.size() == count && ranges.get(n).getProgressRange() != null) {
                progress.add(ranges.get(n).getProgressRange());
            } else {
                progress.add(new float[]{n * 1f / count, (n + 1) * 1f / count});
            }
            n++;
        }
        return progress;
    }

    @Override
    public void draw(Canvas canvas, long timeUs) {
        // The time is divided by 1000 before the lookup; a negative index clears the draw config
        // and draws nothing.
        int index = getCurrentLineIndex(timeUs / 1000);
        if (index < 0) {
            setDrawConfig(null);
            return;
        }
        LineInfo lineInfo = mLineInfos.get(index);
        Rect wh = allLinesWh.get(lineInfo.getId());
        // A line added after init without a layout has no size here and is skipped, not laid out.
        if (wh == null) {
            return;
        }
        // Draws at full opacity, with white as the default colour and no rotation.
        drawLine(canvas, timeUs, lineInfo, wh.width(), wh.height(), 255, Color.WHITE, 0f);
    }

    /**
     * An empty or unparsable colour gives the default instead of throwing.
     */
    private int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * Draws one laid-out line with its top left at (0, 0).
     *
     * @param currentTime  the time handed to the draw listener
     * @param width        the box the line is drawn in (for the gradient)
     * @param height       the box the line is drawn in (for the gradient)
     * @param alpha        0 to 255
     * @param defaultColor the colour of a line or word with none
     * @param rotate       degrees each word is turned about its centre
     */
    public void drawLine(Canvas canvas, long currentTime, LineInfo lineInfo, int width, int height, int alpha,
                         int defaultColor, float rotate) {
        ArrayList<String> words = allLinesWordList.get(lineInfo.getId());
        ArrayList<RectF> boxes = allLinesWordPosList.get(lineInfo.getId());
        // Lays the line out on demand when either map lacks it.
        if (words == null || boxes == null) {
            layoutLine(lineInfo);
            words = allLinesWordList.get(lineInfo.getId());
            boxes = allLinesWordPosList.get(lineInfo.getId());
        }
        RectF lineBounds = new RectF(0, 0, width, height);
        Paint paint = createPaint(lineInfo);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Per-word styles apply only in word render mode with word infos present; otherwise every
        // word uses the line's own style.
        boolean perWord = lineInfo.getRenderMode() == LineInfo.RENDER_MODE_WORD && lineInfo.getWordInfos() != null;
        Shader gradient = null;
        String[] gradientColors = lineInfo.getGradientColors();
        // A gradient needs at least two colours and runs from top to bottom of the given box; an
        // unparsable entry becomes defaultColor.
        if (lineInfo.isGradient() && gradientColors != null && gradientColors.length > 1) {
            int[] colors = new int[gradientColors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = parseColor(gradientColors[i], defaultColor);
            }
            float[] positions = lineInfo.getGradientPosition();
            // Positions of the wrong length are dropped, so LinearGradient spreads the colours
            // evenly.
            if (positions != null && positions.length != colors.length) {
                positions = null;
            }
            gradient = new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
        }
        if (mDrawListener != null) {
            mDrawListener.beforeDrawLine(canvas, currentTime, lineInfo, lineBounds);
        }
        // Advances for breaks as well, so it always equals i, and word infos are looked up by the
        // word's full index.
        int charIndex = 0;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            if ("\n".equals(word)) {
                charIndex++;
                continue;
            }
            WordInfo wordInfo = perWord && charIndex < lineInfo.getWordInfos().size()
                    ? lineInfo.getWordInfos().get(charIndex) : null;
            RectF box = boxes.get(i);
            float x = box.left;
            // fm.ascent is negative, so the baseline falls below the box top by the text's ascent.
            float y = box.top - fm.ascent;
            // When a word info exists, it supplies every border and shadow value, even empty ones,
            // without falling back to the line's.
            String borderColor = wordInfo != null ? wordInfo.getBorderColor() : lineInfo.getBorderColor();
            float borderWidth = wordInfo != null ? wordInfo.getBorderWidth() : lineInfo.getBorderWidth();
            String shadowColor = wordInfo != null ? wordInfo.getShadowColor() : lineInfo.getShadowColor();
            float shadowRadius = wordInfo != null ? wordInfo.getShadowRadius() : lineInfo.getShadowRadius();
            int shadowX = wordInfo != null ? wordInfo.getShadowOffsetX() : lineInfo.getShadowOffsetX();
            int shadowY = wordInfo != null ? wordInfo.getShadowOffsetY() : lineInfo.getShadowOffsetY();

            // Saved and restored around each word, so the per-word rotation does not build up
            // across words.
            canvas.save();
            if (rotate != 0) {
                canvas.rotate(rotate, box.centerX(), box.centerY());
            }
            if (borderWidth > 0 && !TextUtils.isEmpty(borderColor)) {
                Paint border = new Paint(paint);
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeJoin(Paint.Join.ROUND);
                // A stroke is centred on the glyph outline, so doubling the width leaves the full
                // border outside once the fill is drawn on top.
                border.setStrokeWidth(borderWidth * 2);
                border.setColor(parseColor(borderColor, Color.BLACK));
                // Alpha is set after the colour because setColor replaces the alpha; the colour's
                // own alpha is overridden.
                border.setAlpha(alpha);
                if (mDrawListener != null) {
                    mDrawListener.drawTextBorder(canvas, currentTime, word, x, y, border, charIndex, lineInfo, lineBounds);
                } else {
                    canvas.drawText(word, x, y, border);
                }
            }
            Paint fill = new Paint(paint);
            fill.setStyle(Paint.Style.FILL);
            // Colour precedence is the word's colour, then the line's gradient, then the line's
            // text colour, with defaultColor for any that is missing or invalid.
            if (wordInfo != null) {
                fill.setColor(parseColor(wordInfo.getColor(), defaultColor));
            } else if (gradient != null) {
                fill.setShader(gradient);
            } else {
                fill.setColor(parseColor(lineInfo.getTextColor(), defaultColor));
            }
            fill.setAlpha(alpha);
            if (shadowRadius > 0 || shadowX != 0 || shadowY != 0) {
                // A radius of 0 would remove the shadow layer, so it is raised to 0.1, letting
                // offsets alone still cast a shadow.
                fill.setShadowLayer(Math.max(shadowRadius, 0.1f), shadowX, shadowY,
                        parseColor(shadowColor, Color.BLACK));
            }
            if (mDrawListener != null) {
                mDrawListener.drawText(canvas, currentTime, word, x, y, fill, charIndex, lineInfo, lineBounds);
            } else {
                canvas.drawText(word, x, y, fill);
            }
            canvas.restore();
            charIndex++;
        }
        // Runs after all words, even when the line has none.
        if (mDrawListener != null) {
            mDrawListener.afterDrawLine(canvas, currentTime, lineInfo, lineBounds);
        }
    }
}
