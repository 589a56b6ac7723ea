/*
 * Runs the FLV conversion screen on a video path passed in the intent, with the editor's key check
 * accepted and storage permissions granted before each test. A button click starts the conversion
 * off the main thread. The tests poll, sleeping and advancing the main looper, until the name
 * dialog or a toast appears. A readable input is expected to end as an identical file under the
 * typed name, and a missing input is expected to end as a failure toast with no name dialog left.
 */
package com.dalmeren.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import com.dalmeren.common.FileManager;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.LanSoEditor;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The FLV conversion: "转换" converts the video, then the named file is saved into the output folder. */
@RunWith(RobolectricTestRunner.class)
public class VideoFlvFormatActivityTest {
  /**
   * Written as the input video; the success test expects the saved .flv to equal these twelve
   * bytes exactly.
   */
  private final byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

  @Before
  public void startBehindTheKeyCheck() {
    // Switched on for every test and back off in the @After method, so the accepted key does not
    // carry over into other tests run in the same process.
    LanSoEditor.acceptKeyForTest(true);
    // Granting both storage permissions up front keeps the conversion and the save from stopping
    // at a permission request.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  @Test
  public void convertsAndSavesTheFlvUnderTheChosenName() throws Exception {
    File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
    Files.write(in.toPath(), video);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFlvFormatActivity.class)
        .putExtra("path", in.getPath());
    VideoFlvFormatActivity screen =
        Robolectric.buildActivity(VideoFlvFormatActivity.class, intent).setup().get();

    screen.findViewById(R.id.rightText).performClick();
    Dialog named = null;
    // Polls for up to 300 rounds; each sleeps 20 ms so the conversion thread can work, then
    // advances the looper 100 ms. If the dialog never appears, named stays null and the next line
    // fails the test.
    for (int i = 0; i < 300 && named == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      named = nameDialog();
    }
    ((EditText) named.findViewById(R.id.editContent)).setText("party");
    // Clearing old toasts means the wait below ends only on a toast raised by the save itself.
    ShadowToast.reset();
    named.findViewById(R.id.editPositive).performClick();
    for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }

    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    assertArrayEquals(video,
        Files.readAllBytes(new File(FileManager.get().getOutVideoPath("party.flv")).toPath()));
  }

  @Test
  public void aVideoThatFailsToConvertIsReportedAndNotOfferedForSaving() throws Exception {
    // The file is never written, so the conversion has no input and is expected to fail.
    File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFlvFormatActivity.class)
        .putExtra("path", gone.getPath());
    VideoFlvFormatActivity screen =
        Robolectric.buildActivity(VideoFlvFormatActivity.class, intent).setup().get();

    ShadowToast.reset();
    screen.findViewById(R.id.rightText).performClick();
    for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      // Should a name dialog appear anyway, its confirm is pressed so any save attempt can raise
      // its own toast; the assertions then still expect the failure message and no open dialog.
      if (nameDialog() != null) {
        nameDialog().findViewById(R.id.editPositive).performClick();
      }
    }

    assertEquals("视频转换失败", ShadowToast.getTextOfLatestToast());
    assertNull(nameDialog());
  }

  /** The name dialog while it is open, else null. */
  private static Dialog nameDialog() {
    // The newest dialog need not be the name dialog, so every shown dialog is scanned and the
    // first still-open one that contains an editContent field is returned.
    for (Dialog shown : ShadowDialog.getShownDialogs()) {
      if (shown.isShowing() && shown.findViewById(R.id.editContent) != null) {
        return shown;
      }
    }
    return null;
  }
}
