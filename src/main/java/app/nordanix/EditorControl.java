package app.nordanix;

import com.vecore.VirtualVideo;

/**
 * Adds edit-session actions (onSure, cancel, refresh, hasChanges) on top of playback control.
 */
public interface EditorControl extends PlayerControl2 {

	void setEditable(boolean release);

	void cancel();

	void onSure();

	boolean hasChanges();
	
	void refresh();

	/** Rebuilds the player from the edited timeline, from the start when toFirst. */
	default void reload(boolean toFirst) {
		refresh();
		if (toFirst) {
			seekTo(0);
		}
	}

	/** Leaves the panel, dropping its changes. */
	default void onBack() {
		cancel();
	}

	VirtualVideo getEditorVideo();
}
