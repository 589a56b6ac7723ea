/*
 * Receives a context, a typed item list and the useSelectionConfigRecord int.
 */
package app.picker.callbacks;

import android.content.Context;

import java.util.List;

public interface ItemsCallback<T> {
	void onItemsReady(Context context, List<T> dataItems, int useSelectionConfigRecord);
}
