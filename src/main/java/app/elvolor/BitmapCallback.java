package app.elvolor;

import android.graphics.Bitmap;

/**
 * Receives captured frames from ElvoLorRenderer, already rotated, on a pool thread.
 */
public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
