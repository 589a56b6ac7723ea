/*
 * Robolectric tests cover DraftActivity, its link to EditActivity and its backup list. Each test
 * roots the app's storage paths in a temporary folder through PathUtils2.initPaths, and the VECore
 * key is accepted before each test and refused after it. Drafts are written, read and exported on
 * worker threads, so the tests repeatedly sleep and idle the main looper, with a cap on the number
 * of rounds, until the expected state appears. The helper chooseFromItsMenu opens the first row's
 * menu dialog and clicks an option by its index: 0 leads to the backup upload rows, 1 exports or
 * updates, and 2 reads "Edit" and reopens the draft.
 */
package com.pelvovik.demo.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.LoadingDialog;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.media.PathUtils2;
import testsupport.PhoneSize;

/**
 * A draft the editor saves (saving the project as a template saves its draft first) is listed on the drafts screen,
 * opens in the editor again from its menu, and its menu's export returns the video's path. A draft backed up from its
 * menu is listed with its size and how long ago it changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraftActivityTest {

  /**
   * Holds the storage root, the clip and the draft folder, and is deleted after each test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
  }

  /**
   * Polls for up to 250 rounds of 20 ms, about 5 s, until the editor has scenes, then idles once
   * more so the view setup posted afterwards also runs. If no scenes ever arrive, the editor is
   * returned anyway and the caller's assertions fail.
   */
  private static EditActivity openEditor(Intent intent) throws Exception {
    EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    // The project is prepared on the draft thread, then the views are set up on the main thread.
    for (int i = 0; i < 250 && editor.getSceneList().isEmpty(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    ShadowLooper.idleMainLooper();
    return editor;
  }

  private static void chooseFromItsMenu(RecyclerView list, int option) {
    // The menu is a dialog. Its content root's first child holds the options, in the order that
    // the option index counts.
    list.getChildAt(0).findViewById(R.id.tv_more).performClick();
    ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    ((ViewGroup) menu.getChildAt(0)).getChildAt(option).performClick();
  }

  @Test
  public void aDraftSavedInTheEditorIsListedReopenedAndExported() throws Exception {
    // Every path the app derives, including the draft root, falls under this temporary folder.
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    File clip = folder.newFile("clip.mp4");
    try (FileOutputStream out = new FileOutputStream(clip)) {
      // The clip holds 4096 zero bytes, so it has a length that the exported video is compared
      // with at the end.
      out.write(new byte[4096]);
    }
    Scene scene = VirtualVideo.createScene();
    scene.addMedia(new MediaObject(RuntimeEnvironment.getApplication(), clip.getPath()));
    ArrayList<Scene> scenes = new ArrayList<>();
    scenes.add(scene);
    Activity album = Robolectric.buildActivity(Activity.class).setup().get();
    AbstractEditActivity.startEditFromList(album, false, scenes, 987);
    // startEditFromList only records the intent, so the editor is built from the next intent
    // started on the caller's shadow.
    EditActivity editor = openEditor(shadowOf(album).getNextStartedActivity());
    editor.findViewById(R.id.btn_export_template).performClick();
    // The draft is written on the draft thread; the template's message follows.
    for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(editor.getString(R.string.save_template_complete), ShadowToast.getTextOfLatestToast());

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class).putExtra("draft_id", -1);
    Activity screen = Robolectric.buildActivity(DraftActivity.class, intent).setup().get();
    RecyclerView list = screen.findViewById(R.id.recyclerView);
    // The drafts are read on a worker thread, then listed on the main thread.
    for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    // Exactly one row must exist, namely the draft saved by the editor above.
    assertEquals(1, list.getAdapter().getItemCount());
    assertEquals("Drafts", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
    // Measuring with zero specs (unspecified size) and laying the list out at 720x1280 creates its
    // rows, so getChildAt(0) finds the draft's row.
    list.measure(0, 0);
    list.layout(0, 0, 720, 1280);

    // Option 2 reopens the draft in the editor, and the new editor must hold the same single clip.
    chooseFromItsMenu(list, 2);
    EditActivity reopened = openEditor(shadowOf(screen).getNextStartedActivity());
    assertEquals(1, reopened.getSceneList().size());
    assertEquals(clip.getPath(), reopened.getSceneList().get(0).getAllMedia().get(0).getMediaPath());

    // Option 1 exports. The screen finishes with RESULT_OK and puts the video path under
    // "edit_result".
    chooseFromItsMenu(list, 1);
    for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    File video = new File(shadowOf(screen).getResultIntent().getStringExtra("edit_result"));
    assertTrue(video.isFile());
    // The exported file has the clip's length, 4096 bytes.
    assertEquals(clip.length(), video.length());
  }

  @Test
  public void aDraftIdWhoseDraftIsGoneOpensTheDraftList() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    // No draft has been saved under this fresh root, so neither id passed here finds one.
    DraftActivity.start(caller, 42, 7);
    Activity screen = Robolectric.buildActivity(DraftActivity.class,
        shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    ShadowLooper.idleMainLooper();
    assertEquals("Drafts", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
    // The screen stays open and shows the list instead of finishing.
    assertFalse(screen.isFinishing());
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aDraftToBackUpShowsItsSizeAndAge() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    // A draft folder is made directly under the draft root, with no editor involved.
    File dir = new File(ShortVideoInfoImp.getDraftRoot(), "draft_1");
    assertTrue(dir.mkdirs());
    try (RandomAccessFile clip = new RandomAccessFile(new File(dir, "clip.mp4"), "rw")) {
      // setLength grows the file to 6 × 1024 × 1024 bytes without writing its contents, and that
      // size is expected to read as "6 MB".
      clip.setLength(6L * 1024 * 1024);
    }
    // A draft last changed 45 minutes ago.
    ShortVideoInfoImp draft = new ShortVideoInfoImp();
    // The creation time is left as it is, and the update time is set 45 × 60 × 1000 = 2,700,000 ms
    // before now.
    draft.setTime(draft.getCreateTime(), System.currentTimeMillis() - 45 * 60 * 1000);
    draft.setBasePath(dir.getPath());
    // Inserting through DraftManager is what makes the draft appear on the list screen.
    DraftManager.getInstance().insert(draft);

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class).putExtra("draft_id", -1);
    Activity screen = Robolectric.buildActivity(DraftActivity.class, intent).setup().visible().get();
    RecyclerView list = screen.findViewById(R.id.recyclerView);
    // Polls until the visible screen has laid out at least one row.
    for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    PhoneSize.tap(list.getChildAt(0).findViewById(R.id.tv_more));
    ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    assertEquals("Edit", ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(2)).getText().toString());
    // Option 0 leads to the upload rows in rv_upload.
    PhoneSize.tap(((ViewGroup) menu.getChildAt(0)).getChildAt(0));

    RecyclerView rows = screen.findViewById(R.id.rv_upload);
    PhoneSize.assertShown(screen, R.id.rv_upload);
    TextView size = rows.getChildAt(0).findViewById(R.id.tv_size);
    TextView age = rows.getChildAt(0).findViewById(R.id.tv_prompt);
    assertEquals("6 MB", size.getText().toString());
    // The age label for an update made 45 minutes ago, as the screen formats it.
    assertEquals("45 分钟前更新", age.getText().toString());
  }

  @Test
  public void updateFromABackupsMenuKeepsItListedAndImportsIt() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class).putExtra("draft_id", -1);
    DraftActivity screen = Robolectric.buildActivity(DraftActivity.class, intent).setup().get();
    ArrayList<IShortVideoInfo> backups = new ArrayList<>();
    for (String name : new String[] {"trip", "party"}) {
      ShortVideoInfoImp backup = new ShortVideoInfoImp(System.currentTimeMillis(), 5f);
      backup.setBackup(null, name, "ub_" + name, "https://cdn.example/" + name + ".zip", null);
      backups.add(backup);
    }
    // The backup list as the uploader hands it over once fetched.
    screen.onUploadList(backups);
    // The BackupFragment is found among the attached fragments. If there were several, the last
    // one would be kept.
    BackupFragment backupPage = null;
    for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof BackupFragment) {
        backupPage = (BackupFragment) fragment;
      }
    }
    RecyclerView list = backupPage.getView().findViewById(R.id.recyclerView);
    list.measure(0, 0);
    // A layout is forced so that row 0 exists before its menu is opened.
    list.layout(0, 0, 720, 1280);

    // Option 1 on a backup's menu starts the update. Both backups must stay listed, and a
    // LoadingDialog must be showing while the import runs.
    chooseFromItsMenu(list, 1);
    assertEquals(2, list.getAdapter().getItemCount());
    Dialog loading = ShadowDialog.getLatestDialog();
    assertTrue(loading instanceof LoadingDialog);
    assertTrue(loading.isShowing());
  }
}
