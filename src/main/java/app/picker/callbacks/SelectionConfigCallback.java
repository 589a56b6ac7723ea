/*
 * Hands a context, a PictureSelectionConfig and the useSelectionConfigRecord int to the
 * implementer.
 */
package app.picker.callbacks;

import android.content.Context;

import com.luck.picture.lib.config.PictureSelectionConfig;

public interface SelectionConfigCallback {
	void onConfigReady(Context context, PictureSelectionConfig pictureSelectionConfig, int useSelectionConfigRecord);
}
