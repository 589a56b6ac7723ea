/*
 * Draws one subtitle as a pill-shaped bar on a vertical timeline, with a selection circle, a
 * delete icon and an optional merge icon, and previews the text inside it in the subtitle's own
 * font, colors, border and gradient. bind must run first: it stores the TimeScale, computes a
 * truncated displayText and calls layout, which builds the rectangles that draw and hitTest read.
 * layout also rewrites the subtitle's start and end times, so moving a bar moves the subtitle.
 * Rectangles are kept in coordinates local to a vertical offset that callers pass as top to draw,
 * drawMergeIcon and hitTest.
 */
package subtitle.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;

import utils.PermissionUtils;

import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;

import java.util.List;

import app.editor.model.SubtitleStyle;

public class SubtitleView {

    private Context context;
    private RectF bodyRect;
    private RectF selectRect;
    private RectF deleteRect;
    private RectF mergeRect;
    /**
     * The constructor points both fields at the same Subtitle; layout reads gradient settings from
     * source and times from subtitle.
     */
    private Subtitle subtitle, source;
    private TextPaint textPaint;
    private Paint guidePaint;
    private Paint selectPaint;
    /**
     * Pixel values converted from dp: padding insets the text inside the bar, and margin keeps the
     * selection circle away from x 600.
     */
    private int padding, margin;
    private TimeScale scale;
    private String displayText;
    private Bitmap mergeIcon;
    private Bitmap deleteIcon;

    public SubtitleView(Context context, Subtitle subtitle) {
        this.context = context;
        this.source = subtitle;
        this.subtitle = subtitle;
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        // Size 21 is in pixels; border stroke widths in drawText scale relative to it.
        this.textPaint.setTypeface(FontCache.loadTypeface(this.subtitle.getTypeface()));
        this.textPaint.setTextSize(21);
        // A color starting with "g_" names a drawable that is tiled as a texture. An empty color
        // keeps the default fill. Anything else goes to Color.parseColor, which throws on an
        // unrecognized string.
        if (TextUtils.isEmpty(this.subtitle.getColor())) {
            this.textPaint.setShader(null);
        } else if (this.subtitle.getColor().startsWith("g_")) {
            // The color string itself is looked up as a drawable resource name in this package.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(this.subtitle.getColor(), "drawable", context.getPackageName()));
            textPaint.setShader(new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            this.textPaint.setColor(Color.parseColor(this.subtitle.getColor()));
            this.textPaint.setShader(null);
        }
        this.guidePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.guidePaint.setStyle(Paint.Style.FILL);
        this.guidePaint.setStrokeWidth(3);
        this.guidePaint.setColor(Color.parseColor("#666666"));
        this.selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.padding = PermissionUtils.dpToPx(17);
        this.margin = PermissionUtils.dpToPx(15);
        this.mergeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_hebing_ico);
        this.deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete);
    }

    /**
     * Renders the text with its left edge at x and the given baseline, undoing its translate
     * before it returns. Render mode 3 draws each styled letter run in turn; other modes style the
     * whole text at once, with mode 2 a horizontal gradient, mode 1 a vertical one, and otherwise
     * a plain color, a texture or no shader.
     */
    private void drawText(Canvas canvas, float x, float baseline, Paint textPaint) {
        canvas.save();
        canvas.translate(x, 0);
        Paint.FontMetricsInt fm;
        float width;
        int height;
        if (subtitle.getRenderMode() == 3) {
            List<SubtitleStyle> letters = subtitle.getSubLetters();
            float originX = 0;
            for (int i = 0; i < letters.size(); ++i) {
                SubtitleStyle letter = letters.get(i);
                textPaint.setTypeface(FontCache.loadTypeface(letter.getTypeface()));
                fm = textPaint.getFontMetricsInt();
                width = textPaint.measureText(letter.getText());
                height = fm.descent - fm.ascent;
                canvas.save();
                canvas.translate(originX, 0);
                // 画边框
                if (letter.getBorderWidth() > 0 && !TextUtils.isEmpty(letter.getBorderColor())) {
                    // The border is stroked before the fill, so the fill covers the stroke's inner
                    // half and only an outline shows.
                    textPaint.setStyle(Paint.Style.STROKE);
                    // Border width is relative to a 30px text size: width 3 at size 21 gives a
                    // 2.1px stroke.
                    textPaint.setStrokeWidth(letter.getBorderWidth() * textPaint.getTextSize() / 30);
                    textPaint.setColor(Color.parseColor(letter.getBorderColor()));
                    textPaint.setShader(null);
                    canvas.drawText(letter.getText(), 0, baseline, textPaint);
                }
                textPaint.setStyle(Paint.Style.FILL);
                if (letter.isGradient()) {
                    final String[] colors = letter.getGradientColors();
                    int[] colorNums = new int[colors.length];
                    for (int j = 0; j < colors.length; ++j) {
                        colorNums[j] = Color.parseColor(colors[j]);
                    }
                    // Vertical gradient over the run's font height, built from only the first two
                    // colors, so the array needs at least two entries.
                    textPaint.setShader(new LinearGradient(0, 0, 0, height, colorNums[0], colorNums[1], Shader.TileMode.CLAMP));
                } else if (!TextUtils.isEmpty(letter.getColor())) {
                    if (letter.getColor().startsWith("g_")) {
                        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(letter.getColor(), "drawable", context.getPackageName()));
                        textPaint.setShader(new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    } else {
                        textPaint.setColor(Color.parseColor(letter.getColor()));
                        textPaint.setShader(null);

                    }
                }
                canvas.drawText(letter.getText(), 0, baseline, textPaint);
                canvas.restore();
                // Runs sit side by side: the next one starts after this run's measured advance.
                originX += width;
            }
        } else {
            textPaint.setTypeface(FontCache.loadTypeface(subtitle.getTypeface()));
            fm = textPaint.getFontMetricsInt();
            width = textPaint.measureText(subtitle.getText());
            height = fm.descent - fm.ascent;
            final String[] colors = subtitle.getGradientColors();
            final float[] positions = subtitle.getGradientPosition();
            if (subtitle.getBorderWidth() > 0 && !TextUtils.isEmpty(subtitle.getBorderColor())) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(subtitle.getBorderWidth() * textPaint.getTextSize() / 30);
                textPaint.setColor(Color.parseColor(subtitle.getBorderColor()));
                textPaint.setShader(null);
                canvas.drawText(subtitle.getText(), 0, baseline, textPaint);
            }
            textPaint.setStyle(Paint.Style.FILL);
            if (subtitle.getRenderMode() == 2) {
                int[] colorNums = new int[colors.length];
                for (int i = 0; i < colors.length; ++i) {
                    colorNums[i] = Color.parseColor(colors[i]);
                }
                // Horizontal gradient across the measured text width; positions must be null or
                // match the color count, as LinearGradient requires.
                textPaint.setShader(new LinearGradient(0, 0, width, 0, colorNums, positions, Shader.TileMode.CLAMP));
            } else if (subtitle.getRenderMode() == 1) {
                int[] colorNums = new int[colors.length];
                for (int i = 0; i < colors.length; ++i) {
                    colorNums[i] = Color.parseColor(colors[i]);
                }
                // Same two-color vertical gradient that a letter run uses, spanning the font
                // height.
                textPaint.setShader(new LinearGradient(0, 0, 0, height, colorNums[0], colorNums[1], Shader.TileMode.CLAMP));
            } else if (!TextUtils.isEmpty(subtitle.getColor())) {
                if (subtitle.getColor().startsWith("g_")) {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(subtitle.getColor(), "drawable", context.getPackageName()));
                    textPaint.setShader(new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                } else {
                    textPaint.setColor(Color.parseColor(subtitle.getColor()));
                    textPaint.setShader(null);
                }
            } else {
                textPaint.setShader(null);
            }
            canvas.drawText(subtitle.getText(), 0, baseline, textPaint);
        }
        canvas.restore();
    }

    public float timeAt(float left) {
        // Converts a vertical pixel distance into seconds at five 20px units per second (100px):
        // 250px below a subtitle starting at 1000ms gives 3.5s.
        return subtitle.getStartTimeMs() / 1000f + (left / (scale.getUnitWidth() * 5));
    }

    /**
     * Places a 30px icon 15px right of this bar, halfway between this bar's center and the next
     * bar's; centers at 200 and 350 with a right edge at 480 give the box 480..510 by 260..290.
     * mergeRect is stored before the top translation, matching hitTest, and stays null until this
     * method runs.
     */
    public void drawMergeIcon(Canvas canvas, SubtitleView next, float top) {
        canvas.save();
        canvas.translate(0, top);
        float middleY = (bodyRect.centerY() + next.getRect().centerY()) / 2;
        float middleX = bodyRect.right + 15;
        mergeRect = new RectF(middleX - 15, middleY - 15, middleX + 15, middleY + 15);
        canvas.drawBitmap(mergeIcon, new Rect(0, 0, mergeIcon.getWidth(), mergeIcon.getHeight()), mergeRect, null);
        canvas.restore();
    }

    public RectF getRect() {
        return bodyRect;
    }

    public Subtitle getSubtitle() {
        return subtitle;
    }

    /**
     * Must run before draw and hitTest. Calling layout with the current start time rebuilds the
     * rectangles without moving the subtitle.
     */
    public void bind(TimeScale scale) {
        this.scale = scale;
        layout(subtitle.getStartTimeMs() / 1000f); // 布局
        float maxWidth = bodyRect.width() - padding;
        // breakText counts how many leading characters fit in the bar width minus padding; when
        // only some fit, count-1 of them are kept and an ellipsis is appended.
        int count = textPaint.breakText(subtitle.getText(), 0, subtitle.getText().length(), true, maxWidth, null);
        if (count < subtitle.getText().length() && count > 0) {
            displayText = subtitle.getText().toString().substring(0, count - 1);
            displayText += "..."; // 有被截取
        } else {
            // 没有被截取
            displayText = subtitle.getText().toString();
        }
        Rect bounds = new Rect();
        this.textPaint.getTextBounds(displayText, 0, displayText.length(), bounds);
    }

    // 返回点击区域: 1 主体, 2 选择, 4 合并, 5 删除, -1 无
    public int hitTest(float x, float y, float top) {
        // Shifts into the same local space that draw uses; the body is tested first, so it wins
        // wherever areas overlap.
        y = y - top;
        if (bodyRect.contains(x, y)) {
            return 1;
        }
        if (selectRect.contains(x, y)) {
            return 2;
        }
        if (mergeRect != null && mergeRect.contains(x, y)) {
            return 4;
        }
        if (deleteRect != null && deleteRect.contains(x, y)) {
            return 5;
        }
        return -1;
    }

    public void draw(Canvas canvas, float top) {
        canvas.save();
        canvas.translate(0, top);
        if (subtitle.isSelect()) {
            selectPaint.setStyle(Paint.Style.FILL);
            // An empty color or a texture name cannot tint the circle, so those fall back to
            // white.
            selectPaint.setColor(TextUtils.isEmpty(subtitle.getColor()) || subtitle.getColor().startsWith("g_")
                    ? Color.WHITE : Color.parseColor(subtitle.getColor()));
        } else {
            selectPaint.setStyle(Paint.Style.STROKE);
            selectPaint.setColor(Color.WHITE);
        }
        canvas.drawCircle(selectRect.centerX(), selectRect.centerY(), selectRect.height() / 2, selectPaint);
        canvas.drawBitmap(deleteIcon, new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight()), deleteRect, null);
        // A corner radius of half the height rounds both ends into a pill.
        canvas.drawRoundRect(bodyRect, bodyRect.height() / 2, bodyRect.height() / 2, guidePaint);
        // A 30px connector from the bar's left edge toward the ruler, along the bar's center line.
        canvas.drawLine(bodyRect.left - 30, bodyRect.centerY(), bodyRect.left, bodyRect.centerY(), guidePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // fm.top is negative (above the baseline), so the baseline below works out to height/2 +
        // |top|/2 - bottom/2; with height 50, top -20 and bottom 5 it lands at 32.5.
        final float textHeight = fm.top;
        final float textBottomPadding = fm.bottom;
        canvas.save();
        canvas.translate(0, bodyRect.top);
        // After moving to the bar's top, clips to the bar's height, inset by padding on both
        // sides, so long text cannot spill past the pill.
        canvas.clipRect(new RectF(bodyRect.left + padding, 0, bodyRect.right - padding, bodyRect.height()));
        drawText(canvas, bodyRect.left + padding, bodyRect.height() / 2 - textHeight / 2 - textBottomPadding / 2, textPaint);
        canvas.restore();
        canvas.restore();
    }

    public void layout(float startTime) {
        // Duration is kept only when an end time is set: start 1500 and end 4500 moved to 2.0s
        // become 2000 and 5000; with no end time the end is left unchanged.
        long duration = -1;
        if (subtitle.getEndTimeMs() > 0) {
            duration = subtitle.getEndTimeMs() - subtitle.getStartTimeMs();
        }
        subtitle.setStartTimeMs((int) (startTime * 1000));
        if (duration != -1) {
            subtitle.setEndTimeMs(subtitle.getStartTimeMs() + duration);
        }
        // Bar height is 0.5 x 20 x 5 = 50px, centered on the time's position at 100px per second:
        // 2.0s gives top 175 and bottom 225.
        float height = scale.getScaleFactor() * scale.getUnitWidth() * 5;
        float top = startTime * scale.getUnitWidth() * 5 - height / 2;
        // Bars start three major-tick lengths (45px) from the left and end at x 480; the delete
        // icon is a 30px box at x 420..450, 10px above the bar.
        float left = scale.getMajorTickHeight() * 3;
        deleteRect = new RectF(420, top - 30 - 10, 450, top - 10);
        bodyRect = new RectF(left, top, 480, top + height);
        // The vertical two-color gradient is tied to the bar's own y range, so it is rebuilt on
        // every layout that moves the bar.
        if (source.getGradientColors() != null && source.isGradient()) {
            Shader shader = new LinearGradient(0, top, 0, top + height,
                    Color.parseColor(source.getGradientColors()[0]), Color.parseColor(source.getGradientColors()[1]), Shader.TileMode.REPEAT);
            textPaint.setShader(shader);
        }
        // The selection box is a 30px square ending margin pixels left of x 600, centered
        // vertically on the bar.
        selectRect = new RectF(600 - margin - 30, bodyRect.top + (bodyRect.height() - 30) / 2, 600 - margin, bodyRect.top + (bodyRect.height() + 30) / 2);
        if (source.getGradientColors() != null && source.isGradient()) {
            Shader shader = new LinearGradient(0, selectRect.top, 0, bodyRect.bottom,
                    Color.parseColor(source.getGradientColors()[0]), Color.parseColor(source.getGradientColors()[1]), Shader.TileMode.REPEAT);
            selectPaint.setShader(shader);
        }
    }
}
