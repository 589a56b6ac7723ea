/*
 * Exposes playback progress, duration and scenes, and can be told that playback paused.
 */
package app.edit.callback;

import com.vecore.models.Scene;

import java.util.List;

public interface PlaybackSource {
    float getProgress();

    int getDuration();

    List<Scene> getSceneList();

    void onVideoPause();
}
