package listener;

import com.vecore.models.Scene;

import java.util.List;

/** What the editing fragments ask of their host activity: its scenes and the playback position (ms). */
public interface CoverListener {
    List<Scene> getSceneList();

    int getCurrentPosition();
}
