/*
 * Gives editor panels under Robolectric an activity to live in by implementing EditorView. Calls a
 * test wants to check are either logged as short strings in calls or kept in public fields
 * (scenes, scale, locked, loop) for assertions. The rest answer with fixed values or do nothing.
 * onCreate must run before a panel asks for getContainer or getParamHandler, because both are
 * created there.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelvovik.model.CollageInfo;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.EffectInfo;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.PositionListener;
import app.edit.data.ParamHandler;

/** The editor as its panels see it (EditorView), for tests: it keeps what the panels set on it. */
public class EditorHostActivity extends FragmentActivity implements EditorView {

  /**
   * Log of panel calls in the order they arrive, as strings such as "selectScene 2", "seek 500",
   * "start" or "pause", for a test to compare against an expected list.
   */
  public final List<String> calls = new ArrayList<>();
  /**
   * Filled by the test. getSceneList hands out this same list, so a panel's edits show up here,
   * and getSceneNum and getCurrentScene read from it.
   */
  public final List<Scene> scenes = new ArrayList<>();
  /**
   * -1 means setScale has not been called yet.
   */
  public float scale = -1;
  /**
   * Starts true so a test can see setLocked(false) take effect.
   */
  public boolean locked = true;
  public boolean loop;
  private ParamHandler paramHandler;
  private FrameLayout container;
  /**
   * One video object is returned by every getEditorVideo call, so anything a panel adds to it
   * stays visible to the test.
   */
  private final VirtualVideo video = new VirtualVideo();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    container = new FrameLayout(this);
    // A fragment transaction adds into a container by id, so the frame gets the framework id
    // android.R.id.custom.
    container.setId(android.R.id.custom);
    setContentView(container);
    // Built with the activity as context and null for the other two arguments. getParamHandler
    // returns null until onCreate has run.
    paramHandler = new ParamHandler(this, null, null);
  }

  /**
   * Every scene counts as valid and the editor as playable, so panels never take their refusal
   * paths.
   */
  @Override public boolean isSceneValid(int position) { return true; }
  @Override public List<CollageInfo> getCollages() { return new ArrayList<>(); }
  @Override public List<Scene> getSceneList() { return scenes; }
  @Override public boolean isPlayable() { return true; }
  @Override public void selectScene(int index) { calls.add("selectScene " + index); }
  @Override public int getSceneNum() { return scenes.size(); }
  @Override public void seekToIndex(int pos) { calls.add("seekToIndex " + pos); }
  /**
   * The selection stays at 0 whatever selectScene received; only the call is logged.
   */
  @Override public int getSelectedIndex() { return 0; }
  @Override public FrameLayout getContainer() { return container; }
  @Override public void unregisterPositionListener(PositionListener listener) { }
  @Override public void onVideoStart() { calls.add("start"); }
  @Override public void updateRange(int start, int end, int sel) { }
  @Override public void refreshTimeline() { calls.add("refreshTimeline"); }
  @Override public ImageView getPreviewImage() { return null; }
  @Override public void showShelter() { }
  @Override public void setLoopEnabled(boolean b) { loop = b; }
  @Override public void setSceneText(int shadowSize, String text) { }
  /**
   * Returns the first scene, or null when the test added none.
   */
  @Override public Scene getCurrentScene() { return scenes.isEmpty() ? null : scenes.get(0); }
  @Override public void registerPositionListener(PositionListener listener) { }
  @Override public boolean isInside(float x, float y) { return true; }
  @Override public int[] getLocation() { return new int[2]; }
  @Override public void setMuted(boolean b) { }
  @Override public void updateBounds(boolean auto, int[] bounds) { }
  @Override public VirtualVideo getEditorVideo() { return video; }
  @Override public void refreshPreview() { calls.add("refreshPreview"); }
  @Override public void setScale(float rr) { scale = rr; }
  @Override public boolean applyEffect(EffectInfo effect, String s, boolean doNext) { return true; }
  @Override public void setTransitions(ArrayList<Transition> transitionsList) { }
  @Override public void setLocked(boolean b) { locked = b; }
  @Override public boolean isModified() { return false; }
  @Override public void setTitle(String titleData) { }
  @Override public void setTrimMode(boolean b) { }
  /**
   * Panels that ask for the player view get null.
   */
  @Override public VirtualVideoView getEditor() { return null; }
  @Override public void onSeekTo(int value, boolean fromUser) { calls.add("seek " + value); }
  /**
   * A fixed duration of 10000, with the position at 0 and playback reported as stopped.
   */
  @Override public int getDuration() { return 10000; }
  @Override public int getCurrentPosition() { return 0; }
  @Override public boolean isPlaying() { return false; }
  @Override public ParamHandler getParamHandler() { return paramHandler; }
  @Override public void onVideoPause() { calls.add("pause"); }
}
