/*
 * Computes the top-left x,y at which a scaled bitmap is drawn on a canvas, and
 * ApngConverter.drawFrame applies it as a translation after scaling. The scaled size is first
 * clamped to the canvas. For flags 1 to 3 the image is centered horizontally, and flag picks top,
 * middle or bottom placement. That placement is inside the canvas, or, when offsetYRatio is not
 * -1, relative to a line at that fraction of the canvas height.
 */
package apng;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class FrameAligner {
    /**
     * 返回x，y的偏离
     * @param canvas
     * @param bitmap
     * @param flag
     * @param scale
     * @param offsetYRatio
     * @return
     */
    public static float[] computeOffset(Canvas canvas, Bitmap bitmap,
                                        int flag, float scale,
                                        float offsetYRatio) {
        float x = 0;
        float y = 0;
        float cw = canvas.getWidth();
        float ch = canvas.getHeight();
        float bitmapSW = bitmap.getWidth() * scale;
        float bitmapSH = bitmap.getHeight() * scale;
        // After clamping, cw - bitmapSW and ch - bitmapSH are never negative, so each else branch
        // below runs only when they are zero and yields 0.
        if (bitmapSW > cw) {
            bitmapSW = cw;
        }
        if (bitmapSH > ch) {
            bitmapSH = ch;
        }
        // Any ratio other than -1 positions against y = ch * offsetYRatio, e.g. ch 450, ratio 0.5,
        // scaled height 200: flag 1 gives y 225, flag 2 gives 125, flag 3 gives 25.
        if (offsetYRatio != -1) {
            switch (flag) {
                case 1: {
                    if (cw - bitmapSW > 0) {
                        x = (cw - bitmapSW) / 2;
                    } else {
                        x = (bitmapSW - cw) / 2;
                    }
                    y = ch * offsetYRatio;
                    break;
                }
                case 2: {
                    if (cw - bitmapSW > 0) {
                        x = (cw - bitmapSW) / 2;
                    } else {
                        x = (bitmapSW - cw) / 2;
                    }
                    y = ch * offsetYRatio - bitmapSH / 2;
                    break;
                }
                case 3: {
                    if (cw - bitmapSW > 0) {
                        x = (cw - bitmapSW) / 2;
                    } else {
                        x = (bitmapSW - cw) / 2;
                    }
                    y = ch * offsetYRatio - bitmapSH;
                    break;
                }
            }
        } else {
            // With no reference line, flag 1 pins the image to the top, 2 centers it and 3 pins it
            // to the bottom, and any other flag returns (0, 0).
            switch (flag) {
                case 1: {
                    if (cw - bitmapSW > 0) {
                        x = (cw - bitmapSW) / 2;
                    } else {
                        x = (bitmapSW - cw) / 2;
                    }
                    break;
                }
                case 2: {
                    if (cw - bitmapSW > 0) {
                        x = (cw - bitmapSW) / 2;
                    } else {
                        x = (bitmapSW - cw) / 2;
                    }
                    if (ch - bitmapSH > 0) {
                        y = (ch - bitmapSH) / 2;
                    } else {
                        y = (bitmapSH - ch) / 2;
                    }
                    break;
                }
                case 3: {
                    if (cw - bitmapSW > 0) {
                        x = (cw - bitmapSW) / 2;
                    } else {
                        x = (bitmapSW - cw) / 2;
                    }
                    if (ch - bitmapSH > 0) {
                        y = ch - bitmapSH;
                    } else {
                        y = bitmapSH - ch;
                    }
                    break;
                }
            }
        }
        return new float[]{x, y};
    }
}
