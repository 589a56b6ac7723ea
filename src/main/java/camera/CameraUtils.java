package camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Opens the camera app to take a photo, a video, or either; the result lands in the gallery, and
 * the activity gets the request code back when the camera closes.
 */
public class CameraUtils {

    private static Intent photoIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        try {
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } catch (RuntimeException ignored) {
            // without a gallery entry the camera keeps the photo itself
        }
        return intent;
    }

    public static void capturePhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(photoIntent(activity), requestCode);
    }

    public static void captureVideo(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
    }

    /** Lets the user choose between taking a photo and a video. */
    public static void captureMedia(Activity activity, int requestCode) {
        Intent chooser = Intent.createChooser(photoIntent(activity), null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_VIDEO_CAPTURE)});
        activity.startActivityForResult(chooser, requestCode);
    }

    private CameraUtils() {
    }
}
