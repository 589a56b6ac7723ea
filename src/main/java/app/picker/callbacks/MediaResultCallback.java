/*
 * Delivers picked LocalMedia items with their count, total size, one path and an isOriginal flag.
 */
package app.picker.callbacks;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public interface MediaResultCallback {
	void onMediaResult(int selectedFileCount, boolean isOriginal, long selectedFileSize, String selectedFilePath, List<LocalMedia> result);
}
