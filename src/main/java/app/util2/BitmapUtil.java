package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import rx.Observable;
import rx.schedulers.Schedulers;

/** Bitmap copies, drawable renders and recycling for the cut-out views. */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** A bitmap of that size with the source drawn scaled into it. */
    public static Bitmap createBitmap(int width, int height, Bitmap source, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
        if (source != null && !source.isRecycled()) {
            new Canvas(bitmap).drawBitmap(source, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }
        return bitmap;
    }

    public static Bitmap createFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The picture of the file, read off the main thread; it emits null when the file cannot be read. */
    public static Observable<Bitmap> loadBitmap(String path) {
        return Observable.fromCallable(() -> BitmapFactory.decodeFile(path)).subscribeOn(Schedulers.io());
    }
}
