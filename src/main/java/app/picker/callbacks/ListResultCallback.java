/*
 * Receives a typed result list, the useSelectionConfigRecord int and a totalCount boolean.
 */
package app.picker.callbacks;

import java.util.List;

public interface ListResultCallback<T> {
	void onResultsReady(List<T> list, int useSelectionConfigRecord, boolean totalCount);
}
