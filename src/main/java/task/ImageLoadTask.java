package task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.dalmeren.ips.widget.WSCutoutBrushImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes the picture at a uri for the cut-out view, sampled down to about twice the screen, and
 * reads its EXIF rotation; the view gets the result unless it is gone or the task was cancelled.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, ImageLoadTask.LoadResult> {

    public static class LoadResult {
        public final Uri uri;
        public final Bitmap bitmap;
        public final int sampleSize;
        public final int rotation;
        public final Exception error;

        LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation, Exception error) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
            this.rotation = rotation;
            this.error = error;
        }
    }

    private final WeakReference<WSCutoutBrushImageView> viewRef;
    private final Context context;
    private final Uri uri;
    private final int maxWidth;
    private final int maxHeight;

    public ImageLoadTask(WSCutoutBrushImageView view, Uri uri) {
        this.viewRef = new WeakReference<>(view);
        this.context = view.getContext().getApplicationContext();
        this.uri = uri;
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        this.maxWidth = Math.max(1, metrics.widthPixels * 2);
        this.maxHeight = Math.max(1, metrics.heightPixels * 2);
    }

    @Override
    protected LoadResult doInBackground(Void... voids) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sampleSize = 1;
            while (bounds.outWidth / sampleSize > maxWidth || bounds.outHeight / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inMutable = true;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("cannot decode " + uri);
            }
            return new LoadResult(uri, bitmap, sampleSize, readRotation(), null);
        } catch (Exception e) {
            return new LoadResult(uri, null, 1, 0, e);
        }
    }

    private int readRotation() {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        WSCutoutBrushImageView view = viewRef.get();
        if (view != null && !isCancelled()) {
            view.onImageLoaded(result);
        } else if (result.bitmap != null) {
            result.bitmap.recycle();
        }
    }
}
