package task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalmeren.ips.widget.WSCutoutBrushImageView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Writes the cut-out picture to a uri in the given format; with makeTransparent its white pixels
 * become transparent first. The view gets the result unless it is gone or the task was cancelled.
 */
public class ImageSaveTask extends AsyncTask<Void, Void, ImageSaveTask.SaveResult> {

    public static class SaveResult {
        public final Bitmap bitmap;
        public final Uri uri;
        public final Exception error;
        public final int sampleSize;

        SaveResult(Bitmap bitmap, Uri uri, Exception error, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }
    }

    private final WeakReference<WSCutoutBrushImageView> viewRef;
    private final Context context;
    private final Bitmap bitmap;
    private final Uri uri;
    private final Bitmap.CompressFormat format;
    private final int quality;
    private final boolean makeTransparent;

    public ImageSaveTask(WSCutoutBrushImageView view, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format,
                         int quality, boolean makeTransparent) {
        this.viewRef = new WeakReference<>(view);
        this.context = view.getContext().getApplicationContext();
        this.bitmap = bitmap;
        this.uri = uri;
        this.format = format;
        this.quality = quality;
        this.makeTransparent = makeTransparent;
    }

    @Override
    protected SaveResult doInBackground(Void... voids) {
        try {
            Bitmap out = makeTransparent ? whiteToTransparent(bitmap) : bitmap;
            try (OutputStream stream = context.getContentResolver().openOutputStream(uri)) {
                if (stream == null || !out.compress(format, quality, stream)) {
                    throw new IOException("cannot write " + uri);
                }
            }
            return new SaveResult(out, uri, null, 1);
        } catch (Exception e) {
            return new SaveResult(bitmap, uri, e, 1);
        }
    }

    private static Bitmap whiteToTransparent(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] | 0xFF000000) == Color.WHITE) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    @Override
    protected void onPostExecute(SaveResult result) {
        WSCutoutBrushImageView view = viewRef.get();
        if (view != null && !isCancelled()) {
            view.onImageSaved(result);
        }
    }
}
