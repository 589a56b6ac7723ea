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

	VirtualVideo getEditorVideo();
}
