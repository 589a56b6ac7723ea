package app.picker.callbacks;

import android.view.View;

/**
 * Interface callback for click events
 */
public interface ItemClickListener {
	/**
	 * @param position Clicked position
	 */
	void onItemClick(View v, int position);
}
