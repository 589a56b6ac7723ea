/*
 * Keeps one text's content and style in a LineInfo and draws it with a Paint that is rebuilt from
 * that LineInfo on every draw. Each style setter writes into the LineInfo; loadData swaps in the
 * caller's object itself, so changes made through either side are seen by both. draw checks the
 * time window, splits the content at newlines and lays the lines out either as horizontal rows
 * centred in the frame or as vertical columns. Each piece of text gets an optional stroke pass and
 * then a fill pass.
 */
package com.dalmeren.bookae;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.valnero.animation.data.LineInfo;

import java.io.File;

/**
 * A replaceable text: its content and style are a LineInfo, drawn in its frame while its time on
 * screen lasts (always when the config gives no end, and in the editor, which draws at time -1). Style codes as the text menu sends them:
 * 1 border, 2 bold, 3 slant, 4 shadow, 5 underline, 6 vertical.
 */
public class ReplaceableText extends ReplaceableItem {
    private static final int ALIGN_LEFT = 0;
    /**
     * Any other multiLineAlign value, 1 for example, centres each line.
     */
    private static final int ALIGN_RIGHT = 2;

    /**
     * Seconds from the config turned into microseconds and truncated; 1.5 s becomes 1500000.
     */
    private final long startUs;
    private final long endUs;
    /**
     * An empty LineInfo until loadData replaces it; draw skips empty content.
     */
    private LineInfo lineInfo = new LineInfo();
    private int multiLineAlign;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ReplaceableText(int pageWidth, int pageHeight, ConfigInfo.ChangeableText text) {
        super(pageWidth, pageHeight, text);
        this.startUs = (long) (text.getStartTime() * 1000000);
        this.endUs = (long) (text.getEndTime() * 1000000);
    }

    public void loadData(Context context, LineInfo lineInfo, int multiLineAlign) {
        this.lineInfo = lineInfo;
        this.multiLineAlign = multiLineAlign;
    }

    public LineInfo getLineInfo() {
        return lineInfo;
    }

    public int getMultiLineAlign() {
        return multiLineAlign;
    }

    public void setMultiLineAlign(int multiLineAlign) {
        this.multiLineAlign = multiLineAlign;
    }

    public float getLineMargin() {
        return lineInfo.getLineMargin();
    }

    public void setLineMargin(float lineMargin) {
        lineInfo.setLineMargin(lineMargin);
    }

    public float getWordMargin() {
        return lineInfo.getWordMargin();
    }

    public void setWordMargin(float wordMargin) {
        lineInfo.setWordMargin(wordMargin);
    }

    public float getTextSize() {
        return lineInfo.getTextSize();
    }

    public void setTextSize(float textSize) {
        lineInfo.setTextSize((int) textSize);
    }

    public void setColor(String color) {
        lineInfo.setTextColor(color);
    }

    public void setFontPath(String fontPath) {
        lineInfo.setFontPath(fontPath);
    }

    public void setBorderColor(String color) {
        lineInfo.setBorderColor(color);
    }

    public void setBorderWidth(float width) {
        lineInfo.setBorderWidth(width);
    }

    public boolean isSlant() {
        return lineInfo.isSlant();
    }

    public boolean isBold() {
        return lineInfo.isBold();
    }

    public boolean isBorderSet() {
        return lineInfo.getBorderWidth() > 0;
    }

    public boolean isShadowSet() {
        return lineInfo.getShadowRadius() > 0;
    }

    public boolean isUnderLineSet() {
        return lineInfo.isUnderlined();
    }

    public boolean isVerticalSet() {
        return lineInfo.isVertical();
    }

    /** Turns one style code on or off. */
    public void setStyle(int code, boolean on) {
        switch (code) {
            case 1:
                // Turning the border on keeps an existing width if it is at least 3 and sets 3
                // otherwise; turning it off sets 0, which isBorderSet reads as off. The border
                // colour is set to black only when none exists, and it is kept when the border is
                // turned off.
                lineInfo.setBorderWidth(on ? Math.max(lineInfo.getBorderWidth(), 3f) : 0f);
                if (on && TextUtils.isEmpty(lineInfo.getBorderColor())) {
                    lineInfo.setBorderColor("#000000");
                }
                break;
            case 2:
                lineInfo.setBold(on);
                break;
            case 3:
                lineInfo.setSlant(on);
                break;
            case 4:
                // The same rule as the border, with a minimum radius of 4; the shadow colour is
                // chosen in preparePaint.
                lineInfo.setShadowRadius(on ? Math.max(lineInfo.getShadowRadius(), 4f) : 0f);
                break;
            case 5:
                lineInfo.setUnderlined(on);
                break;
            case 6:
                lineInfo.setVertical(on);
                break;
        }
    }

    /** Sets the styles to exactly the given codes, comma separated ("" clears them all). */
    public void setStyles(String codes) {
        // Clearing all six codes first makes the result exact: "2,4" leaves bold and shadow on and
        // the other four off.
        for (int code = 1; code <= 6; code++) {
            setStyle(code, false);
        }
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        // Empty entries such as in "2,,4" are skipped, codes outside 1 to 6 change nothing, and a
        // non-numeric entry throws NumberFormatException from parseInt.
        for (String code : codes.split(",")) {
            if (!TextUtils.isEmpty(code.trim())) {
                setStyle(Integer.parseInt(code.trim()), true);
            }
        }
    }

    private void preparePaint() {
        // Resetting drops the previous draw's typeface, shadow and skew, so a style that has been
        // turned off does not linger.
        paint.reset();
        paint.setAntiAlias(true);
        // A size of zero or less falls back to 40 pixels.
        paint.setTextSize(lineInfo.getTextSize() > 0 ? lineInfo.getTextSize() : 40);
        String fontPath = lineInfo.getFontPath();
        // The font is loaded only when the path names an existing file; otherwise the default
        // typeface stays.
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        paint.setFakeBoldText(lineInfo.isBold());
        paint.setTextSkewX(lineInfo.isSlant() ? -0.25f : 0f);
        paint.setUnderlineText(lineInfo.isUnderlined());
        // Letter spacing is measured in ems, so the pixel margin is divided by the text size; 8 px
        // at size 40 gives 0.2.
        paint.setLetterSpacing(lineInfo.getWordMargin() / paint.getTextSize());
        if (isShadowSet()) {
            String shadow = lineInfo.getShadowColor();
            paint.setShadowLayer(lineInfo.getShadowRadius(), lineInfo.getShadowOffsetX(), lineInfo.getShadowOffsetY(),
                    TextUtils.isEmpty(shadow) ? Color.argb(128, 0, 0, 0) : Color.parseColor(shadow));
        }
    }

    @Override
    public void draw(Canvas canvas, long presentationTimeUs) {
        // A text is hidden only for a non-negative time, a window whose end is after its start,
        // and a time outside start to end inclusive. With a window of 1 to 3 s, 0.5 s is hidden
        // and 2 s is drawn; an end of 0, or the editor's -1, always draws.
        if (presentationTimeUs >= 0 && endUs > startUs && (presentationTimeUs < startUs || presentationTimeUs > endUs)) {
            return;
        }
        String str = lineInfo.getStr();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        preparePaint();
        String[] lines = str.split("\n");
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Each row is the font's ascent-to-descent height plus the line margin.
        float lineHeight = fm.descent - fm.ascent + lineInfo.getLineMargin();
        canvas.save();
        canvas.clipRect(frame);
        if (lineInfo.isVertical()) {
            // Columns from right to left, one character under another.
            float columnWidth = paint.getTextSize() + lineInfo.getLineMargin();
            // The first line becomes the rightmost column; with 3 lines and 50-pixel columns, x is
            // centerX + 50, then centerX, then centerX - 50.
            float x = frame.centerX() + columnWidth * (lines.length - 1) / 2f;
            for (String line : lines) {
                // Subtracting the ascent, which is negative, puts the top of the first glyph at
                // the frame's top edge; each following character moves down by the text size plus
                // the word margin.
                float y = frame.top - fm.ascent;
                for (int i = 0; i < line.length(); i++) {
                    String c = line.substring(i, i + 1);
                    drawText(canvas, c, x - paint.measureText(c) / 2, y);
                    y += paint.getTextSize() + lineInfo.getWordMargin();
                }
                x -= columnWidth;
            }
        } else {
            // The whole block is centred on the frame; 2 rows of 50 around centerY 200 put the
            // first row's top at 150, and subtracting the ascent turns that top into a baseline.
            float y = frame.centerY() - lineHeight * lines.length / 2f - fm.ascent;
            for (String line : lines) {
                float width = paint.measureText(line);
                float x = multiLineAlign == ALIGN_LEFT ? frame.left
                        : multiLineAlign == ALIGN_RIGHT ? frame.right - width : frame.centerX() - width / 2;
                drawText(canvas, line, x, y);
                y += lineHeight;
            }
        }
        canvas.restore();
    }

    private void drawText(Canvas canvas, String text, float x, float y) {
        // The stroke is drawn before the fill, so the fill covers the inner half of the outline;
        // the style and colour are restored before the fill pass.
        if (isBorderSet()) {
            Paint.Style style = paint.getStyle();
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineInfo.getBorderWidth());
            paint.setColor(parseColor(lineInfo.getBorderColor(), Color.BLACK));
            canvas.drawText(text, x, y, paint);
            paint.setStyle(style);
            paint.setColor(color);
        }
        // The fill is white when the colour is empty or cannot be parsed.
        paint.setColor(parseColor(lineInfo.getTextColor(), Color.WHITE));
        canvas.drawText(text, x, y, paint);
    }

    /**
     * An empty colour or one Color.parseColor rejects gives the fallback instead of an exception.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
