/*
 * Gives a panel the editor's player and video, lets it apply an item of type T, read the position
 * and report a deletion.
 */
package app.edit.callback;

import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;

public interface EditorHost<T> {
    VirtualVideoView getVideoView();

    VirtualVideo getVideo();

    void applyItem(T info, boolean needResetAllTrack);

    int getCurrentPosition();

    void onDelete(int end0);
}
