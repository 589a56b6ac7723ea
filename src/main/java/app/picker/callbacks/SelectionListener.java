/*
 * Reports a selected item with its result code, the loaded items, and completion.
 */
package app.picker.callbacks;

import java.util.List;

public interface SelectionListener<T> {

	void onItemSelected(T selectedObject, int resultCode);

	void onFinish();

	void onItemsLoaded(List<T> scanMediaFolder);
}
