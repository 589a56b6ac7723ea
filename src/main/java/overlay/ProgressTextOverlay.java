/*
 * Draws the elapsed time and the remaining time of a clip, both formatted by TimeFormatter,
 * centered near the bottom of a CanvasObject. setDuration takes the length in milliseconds and
 * must be called first. Until then, duration is 0 and both times are computed as 0. Either line
 * can be hidden through setTextsVisible.
 */
package overlay;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.pelvovik.R;
import com.vecore.models.CanvasObject;

import app.media.TimeFormatter;

public class ProgressTextOverlay {

    public Paint paint;

    private Context context;
    private int duration;

    /**
     * Reused on every draw to hold the bounds of the elapsed-time text.
     */
    public Rect textBounds = new Rect(0, 0, 0, 0);
    private boolean showCurrentTime = true;
    private boolean showRemainingTime = true;

    public ProgressTextOverlay(Context context) {
        this.context = context;
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new TextPaint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setAntiAlias(true);
        paint.setTextSize(30f);
    }

    public String formatTime(int timeInMs) {
        return TimeFormatter.format(timeInMs, true, true);
    }

    public void drawProgress(CanvasObject canvasObject, float currentProgress) {
        // The elapsed time is duration times progress. For example, 60000 ms at 0.25 gives 15000.
        String just = formatTime((int) (duration * currentProgress));

        Log.e("===>", "currentProgress++++>" + currentProgress+ "just===>: " + just);


        paint.getTextBounds(just, 0, just.length(), textBounds);
        float jusWidth = paint.measureText(just);

        // Both lines start at the x that centers the elapsed text. The remaining-time line is not
        // measured separately.
        float left = (canvasObject.getWidth() - jusWidth) / 2;
        // The baseline sits 100 px plus one text height above the bottom. The remaining time is
        // drawn 80 px lower.
        float top = canvasObject.getHeight() - textBounds.height() - 100;
        float right = (canvasObject.getWidth() + jusWidth) / 2;
        float bottom = canvasObject.getHeight() + textBounds.height();

        canvasObject.lockDrawText();
        // The ascent is negative, so adding it to the baseline moves the clip top up to the top of
        // the glyphs.
        canvasObject.clipRect(left, paint.getFontMetricsInt().ascent + top, right, bottom);
        if (showCurrentTime) {
            canvasObject.drawText(just, left, top, paint);
        }
        if (showRemainingTime) {
            // The remaining time is duration minus elapsed: 45000 in the example above.
            canvasObject.drawText(formatTime(duration - (int) (currentProgress * duration)), left, top + 80, paint);
        }
        canvasObject.unLockDrawText();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTextsVisible(boolean showCurrentTime, boolean showRemainingTime) {
        this.showCurrentTime = showCurrentTime;
        this.showRemainingTime = showRemainingTime;
    }
}
