/*
 * Minimal playback contract: start, pause, seek, and read duration, position and state.
 */
package app.nordanix;

public interface PlayerControl2 {
	
	void start();

	void pause();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int i);

	boolean isPlaying();

}
