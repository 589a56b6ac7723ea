package app.picker.callbacks;

import android.content.Context;

/**
 * Receives one chosen file path together with the caller's context.
 */
public interface PathCallback {
	/**
	 * @param path Path to file
	 */
	void onPathSelected(Context context, String path);
}
