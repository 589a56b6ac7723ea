package app.picker.callbacks;

import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

/**
 * Confirm hands back the chosen data; cancel ends without any data. The picker reports through
 * onResult, which hands its data to onConfirm.
 */
public interface ResultListener<T> extends OnResultCallbackListener<T> {

	@Override
	default void onResult(List<T> result) {
		onConfirm(result);
	}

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
