package app.player;

/**
 * What hosts a player view: the editor screens' host (VideoEditorView) is one, and its playback
 * members come with it.
 */
public interface PlayerHost {
}
