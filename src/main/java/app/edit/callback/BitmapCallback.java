/*
 * Delivers an image as a Bitmap or a sized pixel buffer, or an error message.
 */
package app.edit.callback;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface BitmapCallback {
    void onSuccess(Bitmap bitmap);

    void onSuccess(ByteBuffer buffer, int width, int height);

    void onFail(String error_msg);
}
