/*
 * Builds and draws the tick marks of a vertical time ruler. updateLines walks down the scale's
 * total length one unit at a time, making every fifth step a long major tick and the others short
 * minor ticks, and packs them into flat line arrays. draw then renders both arrays and labels each
 * major tick with its ordinal. draw must come after updateLines, which creates the arrays it
 * reads.
 */
package subtitle.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import utils.PermissionUtils;

import java.util.ArrayList;

public class TimeRuler {
    private TextPaint textPaint;
    private Paint majorPaint;
    private Paint minorPaint;
    private float[] majorLines;
    private float[] minorLines;
    private float textOffsetX;
    private float textOffsetY;
    private TimeScale scale;

    public TimeRuler() {
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(Color.parseColor("#666666"));
        this.textPaint.setTextSize(14);
        this.majorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.majorPaint.setStyle(Paint.Style.FILL);
        this.majorPaint.setStrokeWidth(1);
        this.majorPaint.setColor(Color.parseColor("#666666"));
        this.minorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.minorPaint.setStyle(Paint.Style.FILL);
        this.minorPaint.setStrokeWidth(1);
        this.minorPaint.setColor(Color.parseColor("#666666"));
        this.textOffsetX = 5;
        this.textOffsetY = 10;
    }

    public void updateLines(TimeScale scale) {
        this.scale = scale;
        ArrayList<Float> major = new ArrayList<>();
        ArrayList<Float> minor = new ArrayList<>();
        int index = 0;
        // With zoom 3 the length is 310, so y runs 0, 20, ..., 300: sixteen ticks, of which
        // indices 0, 5, 10 and 15 (y 0, 100, 200, 300) are major.
        for (float y = 0; y < this.scale.getTotalWidth(); y += this.scale.getUnitWidth()) {
            if (index % 5 == 0) {
                major.add(y);
            } else {
                minor.add(y);
            }
            index++;
        }
        // Each tick takes four floats, x0, y0, x1, y1, as drawLines expects: a horizontal segment
        // from x 0 to the tick height at its y.
        this.majorLines = new float[major.size() * 4];
        index = 0;
        for (Float y : major) {
            this.majorLines[index * 4] = 0;
            this.majorLines[index * 4 + 1] = major.get(index);
            this.majorLines[index * 4 + 2] = this.scale.getMajorTickHeight();
            this.majorLines[index * 4 + 3] = major.get(index);
            index++;
        }
        this.minorLines = new float[minor.size() * 4];
        index = 0;
        for (Float y : minor) {
            this.minorLines[index * 4] = 0;
            this.minorLines[index * 4 + 1] = minor.get(index);
            this.minorLines[index * 4 + 2] = this.scale.getMinorTickHeight();
            this.minorLines[index * 4 + 3] = minor.get(index);
            index++;
        }
    }

    public void draw(Canvas canvas, float offset) {
        canvas.save();
        canvas.translate(0, offset);
        canvas.drawLines(majorLines, majorPaint); // 绘制主要刻度线
        canvas.drawLines(minorLines, minorPaint); // 绘制次要刻度线
        for (int i = 0; i < majorLines.length; i += 4) {
            // 绘制时间刻度文本
            String text = "" + (i / 4);
            // The label sits 5px right of the tick's end, shifted 10px down and 5dp up from its
            // line.
            canvas.drawText(text, majorLines[i + 2] + textOffsetX, majorLines[i + 3] - PermissionUtils.dpToPx(5) + textOffsetY, textPaint);
        }
        canvas.restore();
    }

}
