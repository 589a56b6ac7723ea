/*
 * Robolectric tests that start each template screen from a bare host activity and check what it
 * saves. Each test gives a Starter that queues the screen's intent, and VideoToolJobsTest.launch
 * builds the screen from it. The save helpers wait for the project to load, press save and then
 * the dialog's save choice, and expect a preview intent with an existing file. The draft helpers
 * press back through the prompts, read the saved draft through ChatVideoJobsTest, and reopen it
 * with a DraftOpener. The lyric tests check the subtitle lines that the editor's intent carries
 * for a 5 s video.
 */
package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.DalmerenUI;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.lansosdk.videoeditor.LanSoEditor;
import com.solvalin.wordsaying.R;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The video-making screens of the function list (moments card, book list, nostalgic video, picture
 * or video with text, song, subtitle and handwriting video): a new project is saved as a video, which
 * the preview then shows, or kept as a draft that opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateVideoJobsTest {

  @Before
  public void consentGiven() {
    // Every test starts with the engine key accepted, and the failure test switches it off itself.
    LanSoEditor.acceptKeyForTest(true);
    DalmerenUI.initImpl(); // what the start runs once the user agrees
  }

  @After
  public void refuseTheKeyAgain() {
    // The key flag is static, so it is reset here to keep it from carrying over into later tests.
    LanSoEditor.acceptKeyForTest(false);
  }

  /**
   * Builds a fresh host, opens the screen and waits until its project has loaded, then presses the
   * top-right button and the save choice. It returns the screen so callers can check what it
   * starts or shows.
   */
  private static Activity save(VideoToolJobsTest.Starter starter) throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    starter.start(host);
    Activity screen = VideoToolJobsTest.launch(host);
    VideoToolJobsTest.awaitLoaded();

    // The click waits for the load, so the getLatestDialog call below finds the dialog that this
    // click opened and not the loading dialog.
    screen.findViewById(R.id.rightText).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
    return screen;
  }

  /**
   * The export succeeded only if the next screen is the preview and its "path" extra names a file
   * that exists.
   */
  private static void exportsToPreview(VideoToolJobsTest.Starter starter) throws Exception {
    Intent next = VideoToolJobsTest.awaitNext(save(starter));
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(new File(next.getStringExtra("path")).isFile());
  }

  @Test
  public void momentsCard() throws Exception {
    exportsToPreview(host -> MomentsActivity.start(host, false));
  }

  @Test
  public void withoutTheEngineKeyTheMomentsCardExportReportsItsFailure() throws Exception {
    // This overrides the @Before setting, so the engine refuses the export.
    LanSoEditor.acceptKeyForTest(false);
    Activity screen = save(host -> MomentsActivity.start(host, false));
    // Polls up to 300 rounds, each 100 ms of looper time plus a 20 ms real sleep, until some toast
    // appears.
    for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) { // the export fails off the main thread
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
    assertEquals("视频合成失败，请重试~", ShadowToast.getTextOfLatestToast());
    // On failure no preview is started.
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void bookList() throws Exception {
    exportsToPreview(host -> BookVideoActivity.start(host, false));
  }

  @Test
  public void nostalgicVideo() throws Exception {
    exportsToPreview(host -> HuaiJiuVideoActivity.start(host, false));
  }

  @Test
  public void videoWithText() throws Exception {
    // A 256-byte file that the shadow media readers report as a 5 s video.
    String video = VideoToolJobsTest.video();
    exportsToPreview(host -> LansoEditActivity.start(host, video, false, null, false));
  }

  @Test
  public void pictureWithText() throws Exception {
    // A real 64x48 PNG in the cache directory, passed with true where the video test passes false.
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    exportsToPreview(host -> LansoEditActivity.start(host, picture.getPath(), true, null, false));
  }




  @Test
  public void songLyricsBecomeSubtitlesThatAreEditedAndKeptInTheDraft() throws Exception {
    String song = VideoToolJobsTest.video(); // 5 s
    File projects = ChatVideoJobsTest.projects();
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // Worked example with a clip start of 1000 ms: "one" at 1000 becomes 0, "two" at 3500 becomes
    // 2500 and ends at the 5000 ms video end, and "past the end" at 6000 becomes 5000, where
    // nothing is left to show, so only two lines are kept.
    VideoSubtitleEditActivity.start(host, song, 1000, "[00:01.00]one[00:03.50]two[00:06.00]past the end", 4);
    // Peek leaves the intent queued, so launch below can still take it.
    Intent opened = shadowOf(host).peekNextStartedActivity();
    Activity editor = VideoToolJobsTest.launch(host);

    // A line opened in the text editor the way the editor opens it, retyped and confirmed.
    Subtitle first = ((AV) opened.getSerializableExtra("av")).getSubtitles().get(0);
    TextEditActivity2.launch(editor, first, 4098, 0, 2500);
    Intent editing = shadowOf(editor).getNextStartedActivity();
    Activity textEditor = Robolectric.buildActivity(TextEditActivity2.class, editing).setup().get();
    ((EditText) textEditor.findViewById(R.id.editText)).setText("uno");
    textEditor.findViewById(R.id.rightText).performClick();
    // Hands the text editor's result intent back to the subtitle editor as the result of the
    // editing request.
    shadowOf(editor).receiveResult(editing, Activity.RESULT_OK, shadowOf(textEditor).getResultIntent());

    // Back, then the positive prompt, saves the draft and finishes the editor.
    editor.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();

    assertTrue(editor.isFinishing());
    // The retyped text and the shifted times from the worked example above are what reach the
    // draft.
    List<Subtitle> lines = ChatVideoJobsTest.savedDraft(projects).getSubtitles();
    assertEquals(2, lines.size());
    assertEquals("uno", lines.get(0).getText());
    assertEquals(0, lines.get(0).getStartTimeMs());
    assertEquals(2500, lines.get(0).getEndTimeMs());
    assertEquals("two", lines.get(1).getText());
    assertEquals(2500, lines.get(1).getStartTimeMs());
    assertEquals(5000, lines.get(1).getEndTimeMs());
  }

  @Test
  public void aSongClippedPartwayKeepsOnlyTheLyricsSungFromTheClipStart() throws Exception {
    String song = VideoToolJobsTest.video(); // 5 s
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // Clip start is 2000 ms. "intro" runs from 500 to 1000, so it ends before the clip and is
    // dropped. "one" runs from 1000 to 3500, so it becomes 0 to 1500. "two" at 3500 becomes 1500.
    VideoSubtitleEditActivity.start(host, song, 2000, "[00:00.50]intro[00:01.00]one[00:03.50]two", 4);

    List<Subtitle> lines = ((AV) shadowOf(host).peekNextStartedActivity().getSerializableExtra("av")).getSubtitles();
    assertEquals(2, lines.size());
    assertEquals("one", lines.get(0).getText()); // still sung when the clip starts
    assertEquals(0, lines.get(0).getStartTimeMs());
    assertEquals(1500, lines.get(0).getEndTimeMs());
    assertEquals("two", lines.get(1).getText());
    assertEquals(1500, lines.get(1).getStartTimeMs());
  }

  @Test
  public void aLineOpenedForEditingThenDeletedLeavesTheOtherLinesInThePreview() throws Exception {
    AV av = new AV(); // lines out of time order, as bilingual copies appended after them leave them
    av.setType(1);
    av.setVideoPath(VideoToolJobsTest.video());
    // A mutable ArrayList wraps the fixed List.of, so the screen can change the lines it is given.
    av.setSubtitles(new ArrayList<>(List.of(line("two", 3000), line("one", 0))));
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoSubtitleEditActivity.start(host, av, false);
    Activity editor = VideoToolJobsTest.launch(host);
    VideoToolJobsTest.awaitLoaded();
    DrawPadViewPlayer player = editor.findViewById(R.id.drawpadview_player);
    // Read through reflection because the field is private.
    DrawPadViewPlayer.EditListener icons = field(player, "mEditListener"); // what the caption's icons call

    icons.onEdit("one", false);
    Intent editing = shadowOf(editor).getNextStartedActivity();
    // The edit is cancelled with no data, and the line is then deleted by its id and confirmed.
    shadowOf(editor).receiveResult(editing, Activity.RESULT_CANCELED, null);
    icons.onDelete("one", false);
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();

    // Only the player's own line list is checked: "one" is gone and "two" is the only line left.
    List<LineInfo> shown = field(player, "mLineInfos");
    assertEquals(1, shown.size());
    assertEquals("two", shown.get(0).getId());
  }

  /**
   * The id doubles as the text, and each line lasts 1000 ms from its start.
   */
  private static Subtitle line(String id, long startMs) {
    Subtitle line = new Subtitle(id);
    line.setText(id);
    line.setStartTimeMs(startMs);
    line.setEndTimeMs(startMs + 1000);
    return line;
  }

  /**
   * Looks only at fields declared on the owner's own class, not its superclasses. The cast is
   * unchecked, so a wrong T fails later where the caller uses the value.
   */
  @SuppressWarnings("unchecked")
  private static <T> T field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }

  /** Back, "save to drafts", then the draft reopened as the draft list opens it, and left unsaved. */
  private static void draftReopens(VideoToolJobsTest.Starter newProject, int type, DraftOpener reopen)
      throws Exception {
    File projects = ChatVideoJobsTest.projects();
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    newProject.start(host);
    Activity screen = VideoToolJobsTest.launch(host);
    // A fixed second of looper time takes the place of awaitLoaded here.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    leave(screen, true);
    assertTrue(screen.isFinishing());
    AV draft = ChatVideoJobsTest.savedDraft(projects);
    // Each screen saves its drafts under its own type number, and the callers below pass that
    // number.
    assertEquals(type, draft.getType());

    reopen.open(host, draft);
    Activity reopened = VideoToolJobsTest.launch(host);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    // A reopened draft that failed to load would show as a screen that is already finishing.
    assertTrue(!reopened.isFinishing());

    // Leaving a reopened draft without saving keeps the draft's files.
    leave(reopened, false);
    assertTrue(reopened.isFinishing());
    // The draft saved before is still the one found.
    assertEquals(draft.getId(), ChatVideoJobsTest.savedDraft(projects).getId());
  }

  /** Back, confirmed where the screen first asks whether to leave, then the draft question answered. */
  private static void leave(Activity screen, boolean saveDraft) throws InterruptedException {
    screen.onBackPressed();
    Dialog ask = ShadowDialog.getLatestDialog();
    // If the first prompt is not the draft question, it is treated as a leave confirmation: it is
    // confirmed and the dialog it opens is used instead.
    if (!"是否保存到草稿箱".contentEquals(((TextView) ask.findViewById(R.id.promptMessage)).getText())) {
      ask.findViewById(R.id.promptPositive).performClick();
      ask = ShadowDialog.getLatestDialog();
    }
    // Positive keeps a draft and negative leaves without one.
    ask.findViewById(saveDraft ? R.id.promptPositive : R.id.promptNegative).performClick();
    // Polls up to 50 rounds and does not fail by itself, so callers assert isFinishing afterwards.
    for (int i = 0; i < 50 && !screen.isFinishing(); i++) { // a chat is saved off the main thread
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

  /**
   * Reopens a saved draft on its screen from the host, the way the draft list hands it over.
   */
  interface DraftOpener {
    void open(Activity host, AV draft) throws Exception;
  }

  @Test
  public void draftsOfTheMomentsBookAndNostalgicVideosReopen() throws Exception {
    // The draft types are 8 for moments, 9 for book and 11 for nostalgic. Each call builds its own
    // host.
    draftReopens(host -> MomentsActivity.start(host, false), 8, (host, d) -> MomentsActivity.start(host, d, true));
    draftReopens(host -> BookVideoActivity.start(host, false), 9, (host, d) -> BookVideoActivity.start(host, d, true));
    draftReopens(host -> HuaiJiuVideoActivity.start(host, false), 11, (host, d) -> HuaiJiuVideoActivity.start(host, d, true));
  }

  @Test
  public void draftsOfTheSubtitleHandwritingTextAndChatVideosReopen() throws Exception {
    String video = VideoToolJobsTest.video();
    // Subtitle drafts are type 1, handwriting 6, text video 10 and chat 7.
    draftReopens(host -> VideoSubtitleEditActivity.start(host, video, 0, null, 1), 1, (host, d) -> VideoSubtitleEditActivity.start(host, d, true));
    draftReopens(host -> HandWriteVideoActivity.start(host, video, new ArrayList<>(), false), 6, (host, d) -> HandWriteVideoActivity.start(host, d, true));
    draftReopens(host -> LansoEditActivity.start(host, video, false, null, false), 10, (host, d) -> LansoEditActivity.start(host, d, true));
    // Both method references resolve to ChatVideoActivity.start overloads, one taking the host and
    // one taking the host and the draft.
    draftReopens(ChatVideoActivity::start, 7, ChatVideoActivity::start);
  }
}
