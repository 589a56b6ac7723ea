/*
 * Measures and draws one split unit of a subtitle as a replacement span. getSize and draw both
 * style their own copy of the given paint through applyStyle, so the reported width, the line
 * metrics and the drawn text agree. letterStyle decides whether the unit's own style or the
 * subtitle's applies. parseColor turns the stored colour strings into colours, falling back to the
 * paint's current colour.
 */
package span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.subtitles.entity.Subtitle;

import java.util.List;

import app.editor.model.SubtitleStyle;

/**
 * Draws one letter (one split unit) of a subtitle in the edit box with that letter's own style
 * when the subtitle is styled per letter (render mode 3), else with the subtitle's: colour (or
 * gradient), size (sp) and bold.
 */
public class LetterSpan extends ReplacementSpan {
    /**
     * The render mode in which subtitle.getSubLetters holds one style per unit, matched to the
     * unit by index.
     */
    private static final int MODE_LETTERS = 3;

    /**
     * Converts the stored sp size to px; for example, size 20 at a scaledDensity of 2.75 gives 55
     * px.
     */
    private final float density;
    private final Subtitle subtitle;
    /**
     * Each entry is one unit and may hold several chars. index picks this span's unit, and the
     * same index picks its style.
     */
    private final List<Character[]> characters;
    private final int index;

    public LetterSpan(Context context, Subtitle subtitle, List<Character[]> characters, int index) {
        this.density = context.getResources().getDisplayMetrics().scaledDensity;
        this.subtitle = subtitle;
        this.characters = characters;
        this.index = index;
    }

    @Nullable
    private SubtitleStyle letterStyle() {
        if (subtitle.getRenderMode() != MODE_LETTERS) {
            return null;
        }
        List<SubtitleStyle> letters = subtitle.getSubLetters();
        // A missing list, or one with no entry at index, falls back to the subtitle's style
        // instead of failing.
        return letters != null && index < letters.size() ? letters.get(index) : null;
    }

    private void applyStyle(Paint paint, float left, float width) {
        // All attributes come from one source: the unit's style when there is one, else the
        // subtitle's, never a mix of the two.
        SubtitleStyle style = letterStyle();
        int size = style != null ? style.getSize() : subtitle.getSize();
        boolean bold = style != null ? style.isBold() : subtitle.isBold();
        String color = style != null ? style.getColor() : subtitle.getColor();
        boolean gradient = style != null ? style.isGradient() : subtitle.isGradient();
        String[] gradientColors = style != null ? style.getGradientColors() : subtitle.getGradientColors();
        // A size of zero or less keeps the size the paint already had.
        if (size > 0) {
            paint.setTextSize(size * density);
        }
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Cleared first because the paint is a copy of the text paint and may already carry a
        // shader, which would override the solid colour.
        paint.setShader(null);
        // A gradient needs two or more colours; with fewer, the solid colour is used. Any colour
        // string that cannot be parsed falls back to the paint's current colour.
        if (gradient && gradientColors != null && gradientColors.length >= 2) {
            int[] colors = new int[gradientColors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = parseColor(gradientColors[i], paint.getColor());
            }
            // Runs horizontally from left to left + width, so it spans the unit; CLAMP extends the
            // end colours beyond that range.
            paint.setShader(new LinearGradient(left, 0, left + width, 0, colors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(parseColor(color, paint.getColor()));
        }
    }

    private static int parseColor(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Joins the unit's chars into the text that is measured and drawn.
     */
    private String letter() {
        Character[] unit = characters.get(index);
        StringBuilder sb = new StringBuilder(unit.length);
        for (Character c : unit) {
            sb.append(c.charValue());
        }
        return sb.toString();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        // A copy, so the shared text paint keeps its own style for the rest of the text.
        Paint own = new Paint(paint);
        applyStyle(own, 0, 0);
        // Filling fm makes the line's height follow this unit's size rather than that of the
        // surrounding text.
        if (fm != null) {
            own.getFontMetricsInt(fm);
        }
        return Math.round(own.measureText(letter()));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Paint own = new Paint(paint);
        String letter = letter();
        applyStyle(own, x, 0);
        // The first call sets size and typeface so that measureText returns this unit's width. The
        // second call builds the gradient over that width. The text is drawn on the baseline y.
        applyStyle(own, x, own.measureText(letter));
        canvas.drawText(letter, x, y, own);
    }
}
