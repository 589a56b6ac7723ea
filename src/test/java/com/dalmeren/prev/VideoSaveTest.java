/*
 * Tests the video preview's save flow for a signed-in user whose status is EXPIRED. Each test
 * writes a 12-byte file, opens the preview on it with the "path", "type" 1 and "needVip" extras,
 * taps share, fills in the name dialog and waits for a toast. Saved files are checked in
 * FileManager's output video folder and in MovieActivity's works list. The limit test turns
 * DalmerenUI's limit check on, and limitOff turns it off after every test so the flag does not
 * carry over.
 */
package com.dalmeren.prev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.ui.DalmerenUI;
import com.google.gson.Gson;
import com.solvalin.wordsaying.MovieActivity;
import com.solvalin.wordsaying.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The video save screen: name, save into the output folder, and the free-save trial for non-members. */
@RunWith(RobolectricTestRunner.class)
public class VideoSaveTest {
  /**
   * These exact bytes are compared with the saved file, so the save must copy them unchanged.
   */
  private final byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
  private VideoPreviewActivity screen;

  @Before
  public void signedInNonMember() {
    // Clearing stored local data keeps earlier saves and users from counting toward the free-save
    // limit.
    LocalData.get().clear();
    // The id is System.nanoTime() modulo 100000, a number from 0 to 99999, so runs tend to get
    // different user ids; the status EXPIRED makes the user a non-member.
    LocalData.get().setUserInfo(new Gson().fromJson(
        "{\"id\":\"" + System.nanoTime() % 100000 + "\",\"status\":\"EXPIRED\"}", UserInfo.class));
    // Storage permissions are granted up front so the save does not stop to ask for them.
    org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  @After
  public void limitOff() {
    DalmerenUI.setCheckLimit(false);
  }

  private void open(boolean needVip) throws Exception {
    File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made.mp4");
    Files.write(in.toPath(), video);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
        .putExtra("path", in.getPath()).putExtra("type", 1).putExtra("needVip", needVip);
    screen = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
  }

  /** Taps share; when the name dialog opens, names the file and waits for the save to answer. */
  private Dialog save(String name) throws Exception {
    ShadowToast.reset();
    screen.findViewById(R.id.shareText).performClick();
    ShadowLooper.idleMainLooper();
    Dialog shown = ShadowDialog.getLatestDialog();
    EditText field = shown.findViewById(R.id.editContent);
    // With no name field, the dialog is something else, such as the limit prompt, and it is
    // returned untouched.
    if (field == null) {
      return shown;
    }
    field.setText(name);
    shown.findViewById(R.id.editPositive).performClick();
    // Waits up to 100 rounds of 20 ms for any toast, which marks the save as answered; the reset
    // at the start keeps an earlier toast from counting.
    for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    return shown;
  }

  @Test
  public void savesTheVideoUnderItsName() throws Exception {
    open(false);
    save("holiday");
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    assertArrayEquals(video,
        Files.readAllBytes(new File(FileManager.get().getOutVideoPath("holiday.mp4")).toPath()));

    // The saved video is listed under the profile tab's works.
    RecyclerView works = Robolectric.buildActivity(MovieActivity.class).setup().get().findViewById(R.id.recyclerView);
    // measure(0, 0) passes UNSPECIFIED specs; the layout then gives a 1080x4000 box so the rows
    // exist as children.
    works.measure(0, 0);
    works.layout(0, 0, 1080, 4000);
    boolean listed = false;
    for (int i = 0; i < works.getChildCount(); i++) {
      // Checks every laid-out row; the listed name shows without the ".mp4" extension.
      listed |= "holiday".contentEquals(((TextView) works.getChildAt(i).findViewById(R.id.nameTv)).getText());
    }
    assertTrue(listed);
  }

  @Test
  public void aWorkWithoutAFileExtensionIsListedUnderItsName() throws Exception {
    // The file name has no dot, so the whole name is expected in the list.
    File work = new File(FileManager.get().getOutVideoPath("clip"));
    work.getParentFile().mkdirs();
    Files.write(work.toPath(), video);
    RecyclerView works = Robolectric.buildActivity(MovieActivity.class).setup().get().findViewById(R.id.recyclerView);
    works.measure(0, 0);
    works.layout(0, 0, 1080, 4000);
    assertEquals("clip", ((TextView) works.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
  }

  @Test
  public void nonMemberGetsTwoFreeSavesThenTheMemberPrompt() throws Exception {
    // The limit check is on only for this test; limitOff turns it off again afterwards.
    DalmerenUI.setCheckLimit(true);
    open(true);
    save("one");
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    save("two");
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    // The third save finds the trial used up, so save returns the prompt dialog, which has no name
    // field.
    Dialog limit = save("three");
    assertTrue(((TextView) limit.findViewById(R.id.promptMessage)).getText().toString().contains("免费试用已用完"));
    // The refused save writes no file.
    assertFalse(new File(FileManager.get().getOutVideoPath("three.mp4")).exists());
  }
}
