/*
 * Opens the system document picker and turns the chosen content URIs into media paths for a
 * callback. The constructor registers the result launcher with the activity, so the picker must be
 * built before the activity is started. launch hands a request to that launcher, and each result
 * flows through handleResult. handleResult keeps the grant, resolves each URI to a path, drops
 * unsupported items and reports any loss with a toast.
 */
package album;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.contracts.SAFContract;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.util.ArrayList;
import java.util.List;

import app.editor.WebmUtils;
import app.media.TimeUtils;
import result.ActivityResultData;

/**
 * 处理 SAF 的逻辑合并，统一路径转换（String path）
 */
public class SafAlbumPicker {
    public FragmentActivity activity;

    private ActivityResultLauncher<OpenDocumentRequest> launcher = null;

    private PickCallback callback;

    public SafAlbumPicker(FragmentActivity activity, PickCallback callback) {
        this.activity = activity;
        this.callback = callback;
        launcher = activity.registerForActivityResult(new SAFContract(), this::onSafResult);
    }

    private void onSafResult(ActivityResultData resultData) {
        if (resultData == null) {
            return;
        }
        handleResult(resultData);
    }

    private void handleResult(ActivityResultData resultData) {
        List<Uri> uris = resultData.getUris();

        if (null == uris || uris.size() <= 0) {
            return;
        }

        // Keeps only the read and write grant bits from the result flags, since these are the bits
        // takePersistableUriPermission accepts.
        int flag = (resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        List<String> pathList = new ArrayList<>();

        int count = uris.size();

        int mEditMode = SdkEntry.getSdkService().getUIConfig().getEditMode();

        for (int i = 0; i < count; i++) {
            try {
                Uri uri = uris.get(i);
                activity.getContentResolver().takePersistableUriPermission(uri, flag);
                String path = MediaPathUtils.getPathFromUri(activity, uri);
                MediaObject mediaObject = new MediaObject(activity, path);
                // In edit mode 3, WebM items are skipped without a log, so they count as dropped
                // in the size check below.
                if (mEditMode == 3 && WebmUtils.isWebm(mediaObject.getMime())) {
                    continue;
                }
                pathList.add(mediaObject.getMediaPath());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                Log.e("AlbumSAFHelper", "onSAFResult: " + e.getMessage());
            }
        }

        if (pathList.size() > 0) {
            for (String path : pathList) {
                callback.onMediaPicked(path);
            }
        }

        // Any dropped item, whether skipped or failed, triggers one toast. The single-file message
        // shows when one URI was picked, the multi-file message otherwise; for 3 URIs with 2 kept,
        // the multi-file message shows.
        if (pathList.size() != uris.size()) {
            if (uris.size() == 1) {
                TimeUtils.showToast(activity, R.string.vemultitrack_file_not_supported);
            } else {
                TimeUtils.showToast(activity, R.string.vemultitrack_files_error);
            }
        }
    }

    public void launch(OpenDocumentRequest request) {
        launcher.launch(request);
    }

    public interface PickCallback {
        void onMediaPicked(String path);
    }
}
