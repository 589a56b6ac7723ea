package com.dalmeren.ips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The cut-out screen's background task: decodes the picked background picture off the main thread
 * (scaled down so that its longer side stays within MAX_SIDE) and hands the bitmap, or the error, to
 * the screen's {@link Host#applyMatResult} unless the task was cancelled or the screen is gone.
 */
public class CommentInfo extends AsyncTask<Void, Void, CommentInfo.MatResult> {
    private static final int MAX_SIDE = 2048;

    /** The screen that shows the background. */
    public interface Host {
        void applyMatResult(MatResult result);
    }

    private final WeakReference<Activity> activityRef;
    private final Context appContext;
    private final Uri uri;

    public CommentInfo(Activity activity, Uri uri) {
        this.activityRef = new WeakReference<>(activity);
        this.appContext = activity.getApplicationContext();
        this.uri = uri;
    }

    @Override
    protected MatResult doInBackground(Void... voids) {
        MatResult result = new MatResult();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                result.bitmap = BitmapFactory.decodeStream(in, null, opts);
            }
            if (result.bitmap == null) {
                result.error = new IllegalArgumentException("not a picture: " + uri);
            }
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(MatResult result) {
        Activity activity = activityRef.get();
        if (activity instanceof Host && !activity.isFinishing()) {
            ((Host) activity).applyMatResult(result);
        }
    }

    /** The decoded background, or the error that stopped it (then bitmap is null). */
    public static class MatResult {
        public Bitmap bitmap;
        public Exception error;
    }
}
