package apng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Composes APNG frames, fed in file order, into full canvas images: each frame's pixels are blended
 * onto the canvas at the frame's offset, after the region of the frame before it was disposed of
 * as that frame asked (left, cleared, or set back to what was there before it).
 */
public class FrameRenderer {

    private Bitmap canvasBitmap;
    private Canvas canvas;
    private Bitmap previousState;
    private FrameData lastFrame;
    private final Paint sourcePaint = new Paint();
    private final Paint clearPaint = new Paint();

    public FrameRenderer() {
        sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** The canvas size (the APNG's own); starts a new, transparent animation. */
    public void setSize(int width, int height) {
        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        previousState = null;
        lastFrame = null;
    }

    /** The whole canvas once this frame is on it. The bitmap is reused for the next frame. */
    public Bitmap render(FrameData frame, Bitmap frameBitmap) {
        if (canvasBitmap == null) {
            setSize(frame.getxOffset() + frame.getWidth(), frame.getyOffset() + frame.getHeight());
        }
        disposeLast();
        Rect region = new Rect(frame.getxOffset(), frame.getyOffset(),
                frame.getxOffset() + frame.getWidth(), frame.getyOffset() + frame.getHeight());
        if (frame.getDisposeOp() == FrameData.DISPOSE_PREVIOUS) {
            previousState = canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        canvas.drawBitmap(frameBitmap, null, region, frame.getBlendOp() == FrameData.BLEND_SOURCE ? sourcePaint : null);
        lastFrame = frame;
        return canvasBitmap;
    }

    private void disposeLast() {
        if (lastFrame == null) {
            return;
        }
        Rect region = new Rect(lastFrame.getxOffset(), lastFrame.getyOffset(),
                lastFrame.getxOffset() + lastFrame.getWidth(), lastFrame.getyOffset() + lastFrame.getHeight());
        if (lastFrame.getDisposeOp() == FrameData.DISPOSE_BACKGROUND) {
            canvas.drawRect(region, clearPaint);
        } else if (lastFrame.getDisposeOp() == FrameData.DISPOSE_PREVIOUS && previousState != null) {
            canvas.drawBitmap(previousState, region, region, sourcePaint);
            previousState.recycle();
            previousState = null;
        }
    }
}
