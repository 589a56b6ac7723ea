package com.valnero.animation.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valnero.animation.widget.book.CurtainAnimateDrawHelper;

/**
 * The change from one scene to the next, as the book pages make it: type 0 cuts straight to the
 * next scene; any other type draws the next scene and lifts the previous one off it like a curtain,
 * progress running from 0 to 1.
 */
public final class TransAnimate {

    /** Draws the two scenes of a change, each whole, filling the canvas. */
    public interface SceneDrawer {

        void drawPrevious(Context context, Canvas canvas);

        void drawNext(Context context, Canvas canvas);
    }

    private static final CurtainAnimateDrawHelper CURTAIN = new CurtainAnimateDrawHelper();

    private TransAnimate() {
    }

    public static void draw(Context context, Canvas canvas, int type, float progress, long positionUs,
                            SceneDrawer drawer) {
        drawer.drawNext(context, canvas);
        if (type == 0 || canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            return;
        }
        Bitmap previous = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        drawer.drawPrevious(context, new Canvas(previous));
        synchronized (CURTAIN) {
            CURTAIN.drawBitmap(canvas, previous, Math.max(0f, Math.min(1f, progress)));
        }
    }
}
