/*
 * Checks AutoRecognizer's static switch against a scene that holds only a still picture. After
 * reset with an empty model and language it is off, and recognize still calls back, but with a
 * null message. After reset with "funasr" and "zh" it is on, and the same scene is answered with
 * the no-audio message string.
 */
package recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrivio.publik.R;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The subtitle screen's automatic recognition: off until a speech model is set, and silent scenes refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutoRecognizerTest {

  /**
   * The enable state is static, so it is switched off after each test and does not carry over into
   * later tests.
   */
  @After
  public void turnOff() {
    AutoRecognizer.reset("", "");
  }

  @Test
  public void offWithoutAModelAndASilentSceneGetsTheNoAudioMessage() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Scene scene = VirtualVideo.createScene();
    scene.addMedia(new MediaObject("/sdcard/still.png"));
    List<Scene> scenes = Collections.singletonList(scene);
    // It starts as "unset", so the first assertNull proves that the callback ran with a null
    // message rather than never being called.
    String[] error = {"unset"};

    AutoRecognizer.reset("", "");
    assertFalse(AutoRecognizer.isEnable());
    new AutoRecognizer(context).recognize(context, scenes, (lines, message) -> error[0] = message);
    assertNull(error[0]);

    AutoRecognizer.reset("funasr", "zh");
    assertTrue(AutoRecognizer.isEnable());
    new AutoRecognizer(context).recognize(context, scenes, (lines, message) -> error[0] = message);
    assertEquals(context.getString(R.string.prompt_none_audio), error[0]);
  }
}
