/*
 * Single-method callback through which a bitmap result is handed back to the caller.
 */
package app.effect;

import android.graphics.Bitmap;

public interface BitmapListener {


    void onBitmap(Bitmap bitmap);

}
