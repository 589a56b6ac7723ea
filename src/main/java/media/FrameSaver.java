package media;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrivio.publik.utils.FileUtils2;
import com.pelvovik.R;
import com.pelvovik.manager.ExportConfiguration;

import app.media.BitmapSaver;
import app.media.TimeUtils;

/**
 * Saves a frame of the preview as a jpg picture in the export folder (the configuration's save
 * folder when it names one), adds it to the gallery when the configuration saves to the album, and
 * tells whether it was saved. It returns once the file is written, so the caller may recycle the
 * bitmap.
 */
public class FrameSaver {

    public void save(Context context, Bitmap bitmap, ExportConfiguration config) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        String path = FileUtils2.getSavePath(config == null ? null : config.saveDir, "jpg");
        if (BitmapSaver.saveBitmap(bitmap, path, false)) {
            if (config == null || config.saveToAlbum) {
                com.dalrivio.publik.utils.TimeUtils.insertToGallery(context, path);
            }
            TimeUtils.showToast(context, context.getString(R.string.save_success));
        } else {
            TimeUtils.showToast(context, context.getString(R.string.photo_save_fail));
        }
    }
}
