package app.bitmap;

import android.graphics.Bitmap;

/** A picture item that is shown from a bitmap: a dynamic one (a frame of a moving picture) keeps an alpha channel. */
public class CommentInfo {
    private final boolean dynamic;
    private Bitmap bitmap;

    public CommentInfo(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
