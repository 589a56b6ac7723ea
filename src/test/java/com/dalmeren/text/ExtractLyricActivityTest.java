/*
 * Tests the lyric extraction screen, from recognised lines to a saved text file. The lines go to
 * the static start method, and the launched intent builds the activity. Its input box must show
 * each line with a [mm:ss.cc] time prefix and, when a role is set, a [role] tag. The right-hand
 * action asks whether to keep the times; answering no must write one .txt file without them to the
 * document output folder and then show a share dialog.
 */
package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.ui.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Extracting lyrics: the recognised lines are shown with their times and saved as a text file. */
@RunWith(RobolectricTestRunner.class)
public class ExtractLyricActivityTest {

  @Test
  public void showsTimedLinesAndSavesThemWithoutTimesWhenAskedTo() throws Exception {
    ArrayList<AudioConvertText> lines = new ArrayList<>();
    AudioConvertText first = new AudioConvertText("hello");
    first.setStartTime(1500);
    lines.add(first);
    AudioConvertText second = new AudioConvertText("world");
    second.setRoleName("A");
    // 65050 ms is 1 min 5.05 s, shown as [01:05.05], and the first line's 1500 ms becomes
    // [00:01.50].
    second.setStartTime(65050);
    lines.add(second);
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    ExtractLyricActivity.start(caller, lines);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    ExtractLyricActivity activity =
        Robolectric.buildActivity(ExtractLyricActivity.class, intent).setup().get();

    EditText box = activity.findViewById(R.id.lyric_input);
    assertEquals("[00:01.50]hello\n[01:05.05][A]world\n", box.getText().toString());

    activity.findViewById(R.id.rightText).performClick();
    Dialog ask = ShadowDialog.getLatestDialog();
    // The negative choice drops the time tags but keeps the role tag, as the file check below
    // shows.
    ask.findViewById(R.id.promptNegative).performClick();

    // Expecting exactly one .txt file assumes the output folder held none before this test.
    File[] saved = new File(FileManager.get().getOutDocumentPath(null)).listFiles((d, n) -> n.endsWith(".txt"));
    assertEquals(1, saved.length);
    assertEquals("hello\n[A]world\n", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
    assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.shareText) != null);
  }
}
