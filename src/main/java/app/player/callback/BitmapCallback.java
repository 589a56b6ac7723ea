/*
 * Callback that hands back a single bitmap result.
 */
package app.player.callback;

import android.graphics.Bitmap;

/**
 * @title 结果回调
 */
public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
