/*
 * Exercises SceneController over two clips that ShadowMediaPlayer has been told about. setUp
 * builds the controller on a real activity, loads both clips and runs the main looper, so both
 * completion callbacks arrive before any test starts. One test walks the clips in order with
 * playNext and rewind; the other plays both together and then pauses them all.
 */
package scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The K-song blend preview: clips played one after another, then together. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SceneControllerTest {
  /**
   * Only onSceneCompleted fills this list, and after setUp it must hold a then b, so that callback
   * fires once per clip in clip order while setClips loads them.
   */
  private final List<String> prepared = new ArrayList<>();
  private SceneController controller;

  @Before
  public void setUp() {
    for (String p : Arrays.asList("/clips/a.mp4", "/clips/b.mp4")) {
      // Without registered media info the shadow player cannot prepare these paths;
      // MediaInfo(4000, 0) gives each clip a 4000 ms duration and no preparation delay.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    controller = new SceneController(activity, new DrawPadView(activity));
    controller.setOnCompletionListener(new SceneController.Listener() {
      @Override public void onSceneClipDone(SceneController.Scene scene, String videoPath) { }
      @Override public void onSceneSelected(SceneController.Scene scene) { }
      @Override public void onSceneCompleted(SceneController.Scene scene) { prepared.add(scene.getVideoPath()); }
      @Override public void onSceneClipStarted(SceneController.Scene scene) { }
    });
    controller.setClips(Arrays.asList("/clips/a.mp4", "/clips/b.mp4"));
    // Idling the main looper lets the posted player callbacks reach the listener before the tests
    // read the list.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void inOrderOnlyTheCurrentClipPlaysAndNextMovesOn() {
    assertEquals(Arrays.asList("/clips/a.mp4", "/clips/b.mp4"), prepared);
    // In sequence mode only the current scene, index 0, is playing.
    assertTrue(controller.startSequence());
    assertTrue(controller.isScenePlaying(controller.getScene(0)));
    assertFalse(controller.isScenePlaying(controller.getScene(1)));

    controller.playNext();
    assertEquals(1, controller.getCurrentIndex());
    assertFalse(controller.isScenePlaying(controller.getScene(0)));
    assertTrue(controller.isScenePlaying(controller.getScene(1)));

    // After rewind, playNext lands on index 0 rather than 2, so rewind puts the position back
    // before the first clip.
    controller.rewind();
    controller.playNext();
    assertEquals(0, controller.getCurrentIndex());
  }

  @Test
  public void togetherEveryClipPlaysUntilPaused() {
    controller.startTogether();
    assertTrue(controller.isScenePlaying(controller.getScene(0)));
    assertTrue(controller.isScenePlaying(controller.getScene(1)));
    controller.pauseAll();
    assertFalse(controller.isPlaying());
    // Pausing stops every player but keeps the clip list, which hasClips still matches path for
    // path.
    assertTrue(controller.hasClips(Arrays.asList("/clips/a.mp4", "/clips/b.mp4")));
  }
}
