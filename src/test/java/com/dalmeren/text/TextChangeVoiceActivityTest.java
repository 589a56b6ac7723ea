/*
 * Tests that text to voice reuses a cached synthesis. The screen is built from the intent its
 * static start method launches, text is typed, and a file is written at the cache name for that
 * text, voice and speed. Pressing the right-hand action must then pass that file's path to
 * AudioConvertTextActivity as audio_path.
 */
package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.voice.VoiceCatalog;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text to voice: a sentence already synthesised with the same voice and speed is reused and sent on to subtitle recognition. */
@RunWith(RobolectricTestRunner.class)
public class TextChangeVoiceActivityTest {

  @Test
  public void handsTheCachedVoiceOfTheTypedTextToSubtitleRecognition() throws Exception {
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    TextChangeVoiceActivity.start(caller, 1);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    TextChangeVoiceActivity activity =
        Robolectric.buildActivity(TextChangeVoiceActivity.class, intent).setup().get();
    // The first catalogue key is the voice used to build the cache name below.
    String voice = VoiceCatalog.voiceTitles.keySet().iterator().next();
    EditText input = activity.findViewById(R.id.text_change_voice_et);
    input.setText("  hello voice ");
    // The counter counts the trimmed text: "hello voice" is 11 of 300 characters.
    assertEquals("11/300", ((TextView) activity.findViewById(R.id.et_num_tv)).getText().toString());
    // The cache name is the hash code of the trimmed text, 0, the voice and "short" joined
    // together, plus .mp3. Any change to how the screen builds this key breaks the match.
    File cached = new File(LocalFileManager.getVoiceCachePath(activity), ("hello voice" + 0 + voice + "short").hashCode() + ".mp3");
    Files.write(cached.toPath(), new byte[] {1, 2, 3});
    activity.findViewById(R.id.rightText).performClick();

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(AudioConvertTextActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(cached.getAbsolutePath(), next.getStringExtra("audio_path"));
  }
}
