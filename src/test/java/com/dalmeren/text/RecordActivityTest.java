/*
 * Walks the recording screen through its steps under Robolectric while real time passes. The
 * record button starts a count-down and then recording, a second press pauses, and next must
 * launch AudioConvertTextActivity with an existing file in its audio_path extra. The LanSo key
 * check is set to accept before each test and set to refuse after it, so the setting does not
 * carry over into other tests.
 */
package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.ui.DalmerenUI;
import com.lansosdk.videoeditor.LanSoEditor;
import com.solvalin.wordsaying.R;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The text video's recording: after the count-down the voice is recorded, paused, and handed to recognition. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /**
   * Each step advances the main looper by 200 ms and then sleeps 20 ms of real time, so that other
   * threads can run too; 25 steps is 5 s of looper time.
   */
  private static void run(int steps) throws InterruptedException {
    for (int i = 0; i < steps; i++) {
      ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

  @Test
  public void recordedVoiceGoesToRecognition() throws Exception {
    DalmerenUI.initImpl();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    RecordActivity.start(host, 2);
    RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, shadowOf(host).getNextStartedActivity())
        .setup().visible().get();

    screen.findViewById(R.id.imageView3).performClick(); // count-down, then recording
    run(25);
    screen.findViewById(R.id.imageView3).performClick(); // pause
    run(10);
    screen.findViewById(R.id.imageView5).performClick(); // next
    Intent next = null;
    // Polls for up to 50 steps because the next screen may start only after later looper work. If
    // it never starts, next stays null and the assertion below throws.
    for (int i = 0; i < 50 && next == null; i++) {
      run(1);
      next = shadowOf(screen).getNextStartedActivity();
    }
    assertEquals(AudioConvertTextActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(new File(next.getStringExtra("audio_path")).isFile());
  }
}
