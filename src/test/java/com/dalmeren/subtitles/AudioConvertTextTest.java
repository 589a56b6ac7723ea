/*
 * Runs the audio-to-text screen against recordings that have no real sound. The audio helper
 * writes 64 zero bytes and registers a duration and an audio track for that path with
 * Robolectric's metadata shadow. The refuses helper launches the screen from a bare host, waits
 * for the prompt, checks its message, confirms it, and expects the screen to finish with RESULT_OK
 * and no result intent. The duration cases sit at 2999 ms and 600000 ms. The quota case signs in a
 * user with status EXPIRED, spends five textTranslate counts, and expects a prompt whose
 * confirmation finishes the screen with RESULT_CANCELED.
 */
package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.QuotaManager;
import com.google.gson.Gson;
import com.solvalin.wordsaying.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Audio to text: recordings the recogniser can't take are refused before anything is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AudioConvertTextTest {

  private static String audio(long durationMs) throws Exception {
    // The duration is part of the file name, so metadata registered for one duration never lands
    // on the path used by another test.
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice" + durationMs + ".m4a");
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[64]);
    }
    DataSource ds = DataSource.toDataSource(f.getAbsolutePath());
    // The shadow answers the screen's metadata queries for this path; durations are strings in
    // milliseconds, so 2999 is one below three seconds.
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    return f.getAbsolutePath();
  }

  /**
   * Launches the screen on path and expects the prompt to carry exactly message; confirming it
   * must end the screen with RESULT_OK but no result intent, which sets these refusals apart from
   * the quota case.
   */
  private static void refuses(String path, String message) throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    AudioConvertTextActivity.start(host, path, false, HandWriteVideoActivity.REQUEST_CODE);
    Activity screen = VideoToolJobsTest.launch(host);
    Dialog prompt = null;
    // Up to 50 rounds, each a 20 ms real sleep plus 300 ms of idled main-looper time, give the
    // background check about a second to post its dialog; if no dialog ever appears, prompt stays
    // null and the next line fails.
    for (int i = 0; i < 50 && prompt == null; i++) { // the file is checked on its own thread
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
      prompt = ShadowDialog.getLatestDialog();
    }
    assertEquals(message, ((TextView) prompt.findViewById(R.id.promptMessage)).getText().toString());
    prompt.findViewById(R.id.promptPositive).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertEquals(null, shadowOf(screen).getResultIntent());
  }

  @Test
  public void audioUnderThreeSecondsIsTooShort() throws Exception {
    refuses(audio(2999), "音频太短，无法转换，请调整后重新制作~");
  }

  @Test
  public void audioOfTenMinutesIsTooLong() throws Exception {
    refuses(audio(600000), "音频太长，无法转换，请调整后重新制作~");
  }

  @Test
  public void aFreeUserWhoseFiveTriesAreUsedIsSentToBuyMembership() throws Exception {
    // The user is signed in with status EXPIRED, which this test treats as having no membership;
    // the id only needs to be present.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\",\"status\":\"EXPIRED\"}", UserInfo.class));
    for (int i = 0; i < 5; i++) { // what each finished conversion takes off
      // Five SUBTRACT steps on the textTranslate count use up the tries before the screen opens.
      QuotaManager.getInstance().updateCounts("textTranslate", QuotaManager.QuotaAction.SUBTRACT, QuotaManager.QuotaAction.NONE);
    }
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    AudioConvertTextActivity.start(host, audio(5000), false, HandWriteVideoActivity.REQUEST_CODE);
    Activity screen = VideoToolJobsTest.launch(host);

    // The dialog is read at once, without polling: the quota prompt is expected to be up as soon
    // as the screen is launched, before any file check.
    Dialog prompt = ShadowDialog.getLatestDialog();
    assertTrue(((TextView) prompt.findViewById(R.id.promptMessage)).getText().toString().contains("5次免费试用已用完"));
    prompt.findViewById(R.id.promptPositive).performClick();
    assertTrue(screen.isFinishing());
    // Here the screen ends with RESULT_CANCELED, unlike the duration refusals, which end with
    // RESULT_OK.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
  }
}
