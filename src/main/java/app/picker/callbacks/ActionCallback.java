/*
 * Single no-argument callback invoked to signal an action.
 */
package app.picker.callbacks;

public interface ActionCallback {
	void onAction();
}
