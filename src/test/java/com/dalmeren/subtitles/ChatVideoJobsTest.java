/*
 * Exercises the chat video screen through its launch helper. Each test opens a new chat from a
 * bare host and waits for it to load, then either exports it or saves it. An export must open the
 * video preview with an existing file. A save writes a project whose av.json is read back from
 * disk. Before each test the editing engine's key is accepted and the UI setup runs; after it the
 * key is refused again. The projects folder is wiped before each save test because it is not
 * cleared between tests.
 */
package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import com.dalmeren.common.FileManager;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.DalmerenUI;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lansosdk.videoeditor.LanSoEditor;
import com.solvalin.wordsaying.R;
import com.valnero.animation.widget.chat.ChatItemInfo;
import com.valnero.animation.widget.chat.SystemMessageInfo;
import com.valnero.animation.widget.chat.SystemRoleInfo;
import com.valnero.animation.widget.chat.TextMessageInfo;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The chat video of the function list: a new chat is exported to a video, or kept as a draft. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoJobsTest {

  @Before
  public void consentGiven() {
    LanSoEditor.acceptKeyForTest(true);
    DalmerenUI.initImpl(); // what the start runs once the user agrees
  }

  @After
  public void refuseTheKeyAgain() {
    // Resetting the key keeps the accepted state from carrying into later tests in the same run.
    LanSoEditor.acceptKeyForTest(false);
  }

  /**
   * The order matters: start builds the intent on the host, launch creates the chat from that
   * intent, and awaitLoaded waits for loading to end before any view is clicked.
   */
  private static Activity openNewChat() throws InterruptedException {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    ChatVideoActivity.start(host);
    Activity chat = VideoToolJobsTest.launch(host);
    VideoToolJobsTest.awaitLoaded();
    return chat;
  }

  /** The projects' folder, emptied before a test that saves one (it outlives a test's sandbox). */
  static File projects() {
    // getAVFilePath gives folder/project/av.json, so the second getParentFile reaches the projects
    // folder; "any" only serves to derive that path.
    File root = new File(FileManager.get().getAVFilePath("any", "av.json")).getParentFile().getParentFile();
    // Deleted here so that savedDraft later finds exactly the one project this test saves.
    FileUtils2.deleteFile(root);
    return root;
  }

  /** The one project saved under the projects' folder (the draft list itself is kept per signed-in user). */
  static AV savedDraft(File root) {
    // Only subfolders that hold an av.json file count as projects, and exactly one must be there.
    File[] saved = root.listFiles(dir -> new File(dir, "av.json").isFile());
    assertEquals(1, saved.length);
    return AV.getFromJsonPath(new File(saved[0], "av.json").getPath());
  }

  @Test
  public void savingANewChatExportsItsVideoAndOpensThePreview() throws Exception {
    Activity chat = openNewChat();

    // The right title button opens the save dialog, and its save entry starts the export.
    chat.findViewById(R.id.rightText).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();

    // awaitNext polls until the chat starts another activity, because the export does not finish
    // synchronously.
    Intent next = VideoToolJobsTest.awaitNext(chat);
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(new File(next.getStringExtra("path")).isFile());
  }

  @Test
  public void leavingWithSaveKeepsTheChatInTheDrafts() throws Exception {
    File projects = projects();
    Activity chat = openNewChat();

    chat.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    // Saving finishes off the main thread, so the main looper is idled in 100 ms steps, up to 50
    // times, until the chat is finishing.
    for (int i = 0; i < 50 && !chat.isFinishing(); i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }

    assertTrue(chat.isFinishing());
    AV draft = savedDraft(projects);
    // A new chat is saved as type 7 and already holds two items, even though nothing was typed.
    assertEquals(7, draft.getType());
    assertEquals(2, draft.getChatItemInfoList().size());
  }

  @Test
  public void aSystemNoticeAddedToTheChatIsKeptAsOneInTheDraft() throws Exception {
    File projects = projects();
    Activity chat = openNewChat();

    chat.findViewById(R.id.add_system_message_btn).performClick();
    // There is no back press or save: adding a system message alone is expected to write the
    // project within one second of idled time.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    List<ChatItemInfo> items = savedDraft(projects).getChatItemInfoList();
    // The added notice is appended as the third item, after the two the new chat starts with; the
    // first of those is a text message.
    assertEquals(3, items.size());
    assertTrue(items.get(2).getRoleInfo() instanceof SystemRoleInfo);
    assertTrue(items.get(2).getMessageInfo() instanceof SystemMessageInfo);
    assertTrue(items.get(0).getMessageInfo() instanceof TextMessageInfo);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // a picture that does not decode
  public void aChatWithADamagedPictureStillExportsItsVideo() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Activity chat = openNewChat();
    File damaged = new File(chat.getCacheDir(), "damaged.png");
    // The file has a .png name but plain text content, so with native graphics the decode really
    // fails.
    Files.write(damaged.toPath(), "no picture".getBytes());

    chat.findViewById(R.id.insert_pic).performClick();
    ShadowLooper.idleMainLooper();
    // The tap must reach the picture selector; the selector itself is never run.
    assertEquals(PictureSelectorActivity.class.getName(),
        shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    LocalMedia media = new LocalMedia();
    media.setPath(damaged.getPath());
    // The selector's static result listener is called directly with the one damaged picture, which
    // is how a pick is handed back.
    PictureSelectionConfig.listener.onResult(new ArrayList<>(List.of(media)));
    chat.findViewById(R.id.rightText).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();

    // Export must still produce a video file even though the inserted picture cannot be decoded.
    Intent next = VideoToolJobsTest.awaitNext(chat);
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(new File(next.getStringExtra("path")).isFile());
  }
}
