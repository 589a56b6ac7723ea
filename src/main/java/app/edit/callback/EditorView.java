package app.edit.callback;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvovik.model.CollageInfo;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.EffectInfo;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds scene, preview and timeline access to the seek, duration, position and pause calls from
 * PlayerControls.
 */
public interface EditorView extends PlayerControls {
    boolean isSceneValid(int position);

    List<CollageInfo> getCollages();

    List<Scene> getSceneList();

    boolean isPlayable();

    void selectScene(int index);

    int getSceneNum();

    void seekToIndex(int pos);

    int getSelectedIndex();

    FrameLayout getContainer();

    /**
     * Removes a listener that was added through registerPositionListener.
     */
    void unregisterPositionListener(PositionListener time1);

    void onVideoStart();

    void updateRange(int start, int end, int sel);

    void refreshTimeline();

    ImageView getPreviewImage();

    void showShelter();

    void setLoopEnabled(boolean b);

    void setSceneText(int shadowSize, String text);

    Scene getCurrentScene();

    void registerPositionListener(PositionListener time);

    boolean isInside(float x, float y);

    int[] getLocation();

    void setMuted(boolean b);

    /**
     * bounds is an int array whose size this interface does not fix.
     */
    void updateBounds(boolean auto, int[] bounds);

    VirtualVideo getEditorVideo();

    void refreshPreview();

    void setScale(float rr);

    /**
     * Returns a boolean result for the effect that was applied.
     */
    boolean applyEffect(EffectInfo effect, String s, boolean doNext);

    void setTransitions(ArrayList<Transition> transitionsList);

    void setLocked(boolean b);

    boolean isModified();

    void setTitle(String titleData);

    void setTrimMode(boolean b);

    VirtualVideoView getEditor();

    /** Plays from start to end, from seek on (see updateRange). */
    default void previewRange(int start, int seek, int end) {
        updateRange(start, seek, end);
    }

    /** Leaves a panel's edit: the editor is locked or unlocked again. */
    default void exitEdit(boolean locked) {
        setLocked(locked);
    }

    /** An effect of that filter id and name was applied; an editor that tracks it overrides this. */
    default void onEffectApplied(int filterId, String name) {
    }

    /** A resource of that id was used; an editor that tracks it overrides this. */
    default void onResourceUsed(int resourceId) {
    }
}
