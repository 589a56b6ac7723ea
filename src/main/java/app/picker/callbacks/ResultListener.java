package app.picker.callbacks;

import java.util.List;

/**
 * Confirm hands back the chosen data; cancel ends without any data.
 */
public interface ResultListener<T> {

	/**
	 * onConfirm callback
	 *
	 * @param mData mData
	 */
	void onConfirm(List<T> mData);

	/**
	 * onCancel callback
	 */
	void onCancel();
}
