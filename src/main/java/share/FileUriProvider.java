package share;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** The uri another app may read a shared file through: the app's FileProvider (authority package.provider). */
public class FileUriProvider {

    private FileUriProvider() {
    }

    /** mime is the shared type; the uri is the same whatever it is. */
    public static Uri getFileUri(Context context, String mime, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
