/*
 * Robolectric tests of the recordings library fragment, hosted in a plain FragmentActivity. Each
 * test points PathUtils2 at a fresh root, creates folders and empty .m4a files, and registers
 * playback info with ShadowMediaPlayer. Where needed, it installs AudioStore under MediaStore's
 * authority so the fragment's audio queries and deletes reach files the test controls. The list
 * field holds whichever RecyclerView is being read, either the fragment's or a folder dialog's,
 * and firstName lays it out before each look. The tests cover folder rename and delete, sharing
 * through the chooser, playback after removal, deletes within a folder, and a batch delete that
 * needs consent.
 */
package com.pelvovik.demo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.media.PathUtils2;

/** The recordings library: a folder of the recordings is listed, renamed and deleted through its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileLibraryFragmentTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The RecyclerView that the next firstName call lays out. Tests point it at a folder dialog's
   * own list once one opens.
   */
  private RecyclerView list;

  /**
   * Runs before every test. The empty map makes the next share rebuild its path strategy from the
   * current test's folders.
   */
  @Before
  public void forgetTheFoldersOfAnEarlierTest() {
    // Each test has its own app folders, and the file provider keeps those of the first test that shared a file.
    ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
  }

  /** The path of the audio that the share sheet started from the host offers. */
  private static String sharedAudio(FragmentActivity host) {
    // Consumes the next started activity, which is expected to be a chooser. A later call sees
    // only activities started after this one.
    Intent chooser = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser carries the actual share intent under EXTRA_INTENT, and its stream is a content
    // uri.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("audio/*", share.getType());
    // This is the uri's path, not a file path, so callers check only how it ends.
    return ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
  }

  /**
   * Idles posted work, then measures with unspecified specs and lays the list out at 1080×1920 so
   * it binds rows. Returns null while no row exists, which the polling loops rely on to wait for
   * rows that load later.
   */
  private TextView firstName() {
    ShadowLooper.idleMainLooper();
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    return list.getChildAt(0) == null ? null : list.getChildAt(0).findViewById(R.id.tv_name);
  }

  @Test
  public void aFolderIsListedRenamedAndDeletedFromItsMenu() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    File talks = new File(PathUtils2.getRecordDir(), "talks");
    assertTrue(talks.mkdirs());
    // The folder holds one recording, and the folder is expected to be the list's first row.
    assertTrue(new File(talks, "a.m4a").createNewFile());
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FileLibraryFragment library = new FileLibraryFragment();
    // commitNow creates the fragment's view at once, so getView is not null on the next line.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
    list = library.getView().findViewById(R.id.rv_audio);
    assertEquals("talks", firstName().getText().toString());

    // Each tap opens a new dialog, so getLatestDialog always reads the one just shown: first the
    // row menu, then the rename box.
    list.getChildAt(0).findViewById(R.id.tv_more).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.rl_rename).performClick();
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("meetings");
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    File meetings = new File(PathUtils2.getRecordDir(), "meetings");
    // The rename is expected to move the folder with its contents, leaving no directory under the
    // old name.
    assertTrue(new File(meetings, "a.m4a").isFile());
    assertFalse(talks.exists());
    assertEquals("meetings", firstName().getText().toString());

    list.getChildAt(0).findViewById(R.id.tv_more).performClick();
    // Delete is expected to act at once from the menu, with no confirmation step before the check.
    ShadowDialog.getLatestDialog().findViewById(R.id.rl_delete).performClick();
    assertFalse(meetings.exists());
    // Called only to idle and relayout. With the last folder gone, the empty-state view should
    // show.
    firstName();
    assertEquals(View.VISIBLE, library.getView().findViewById(R.id.tvNoData).getVisibility());
  }

  @Test
  public void shareAudioFromTheTextMenuSharesTheRecording() throws Exception {
    // The app keeps its files where its file provider shares them from.
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(),
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "root"));
    File recording = new File(PathUtils2.getRecordDir(), "a.m4a");
    assertTrue(recording.createNewFile());
    // AudioStore's lists are static and outlive a test, so they are reset before use.
    AudioStore.files.clear();
    AudioStore.files.add(recording);
    // 3000 ms duration with no preparation delay, so the player can prepare this path.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    // Registers AudioStore under MediaStore.AUTHORITY, so media queries through the content
    // resolver return its rows.
    Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FileLibraryFragment library = new FileLibraryFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
    list = library.getView().findViewById(R.id.rv_audio);
    firstName();

    // The row's text button opens a sheet whose audio entry starts the share.
    list.getChildAt(0).findViewById(R.id.tv_text).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_stare_audio).performClick();
    assertTrue(sharedAudio(host).endsWith("/a.m4a"));
  }

  @Test
  public void closingTheLibraryWhileATappedRecordingLoadsLeavesNothingPlaying() throws Exception {
    com.vecore.VECore.acceptKeyForTest(true);
    try {
      PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
      File recording = new File(PathUtils2.getRecordDir(), "a.m4a");
      assertTrue(recording.createNewFile());
      AudioStore.files.clear();
      // Clears consent rules an earlier test left, so nothing here needs consent.
      AudioStore.needsConsent.clear();
      AudioStore.files.add(recording);
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
      // The duration is also given to the metadata retriever, keyed by the same data source as the
      // player's.
      org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(recording.getPath()),
          android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
      Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
      FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
      FileLibraryFragment library = new FileLibraryFragment();
      host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
      list = library.getView().findViewById(R.id.rv_audio);
      firstName();
      TextView playTime = library.getView().findViewById(R.id.tv_play_time);
      // The player bar's time before the tap; it should not change once the library is closed.
      String shown = playTime.getText().toString();

      list.getChildAt(0).performClick();
      // The fragment is removed in the same step as the tap, before the looper runs any loading
      // the tap posted.
      host.getSupportFragmentManager().beginTransaction().remove(library).commitNow();
      // Advances one second of looper time so any posted progress updates would have run.
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
      // The closed library's player reports no play time: nothing plays on.
      assertEquals(shown, playTime.getText().toString());
    } finally {
      com.vecore.VECore.acceptKeyForTest(false);
    }
  }

  @Test
  public void aFolderOpensOnItsRecordingsAndSharesOnesAudio() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(),
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "root"));
    File talks = new File(PathUtils2.getRecordDir(), "talks");
    assertTrue(talks.mkdirs());
    File recording = new File(talks, "a.m4a");
    assertTrue(recording.createNewFile());
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FileLibraryFragment library = new FileLibraryFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
    list = library.getView().findViewById(R.id.rv_audio);
    firstName();
    // Tapping a folder row opens a dialog with that folder's own list, which fills later.
    list.getChildAt(0).performClick();

    // The folder's own list, once its files are read.
    list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
    // Polls up to 100 times, 20 ms apart. firstName idles the looper on each check, so the file
    // read can finish.
    for (int i = 0; i < 100 && firstName() == null; i++) {
      Thread.sleep(20);
    }
    // The row shows the file name without its extension.
    assertEquals("a", firstName().getText().toString());

    list.getChildAt(0).findViewById(R.id.tv_text).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_stare_audio).performClick();
    // The shared path keeps the folder, so the right file in the right folder was shared.
    assertTrue(sharedAudio(host).endsWith("/talks/a.m4a"));
  }

  @Test
  public void afterADeleteInAFolderTheRowAtThePlayedPlaceLoadsItsOwnRecording() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    File talks = new File(PathUtils2.getRecordDir(), "talks");
    assertTrue(talks.mkdirs());
    File older = new File(talks, "older.m4a");
    File newer = new File(talks, "newer.m4a");
    for (File file : new File[]{older, newer}) {
      assertTrue(file.createNewFile());
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }
    // older gets a modification time far in the past, while newer keeps the time it was created.
    // newer is then expected to be the first row.
    assertTrue(older.setLastModified(1_000_000L));
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FileLibraryFragment library = new FileLibraryFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
    list = library.getView().findViewById(R.id.rv_audio);
    firstName();
    list.getChildAt(0).performClick();
    list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
    for (int i = 0; i < 100 && firstName() == null; i++) {
      Thread.sleep(20);
    }
    assertEquals("newer", firstName().getText().toString());
    // The player bar's name, beside the list.
    android.view.ViewGroup screen = (android.view.ViewGroup) list.getParent();
    TextView playing = null;
    for (int i = 0; i < screen.getChildCount(); i++) {
      if (screen.getChildAt(i).getId() == R.id.tv_name) {
        playing = (TextView) screen.getChildAt(i);
      }
    }
    // Tapping row 0 loads newer into the player, so the bar shows its name.
    list.getChildAt(0).performClick();
    assertEquals("newer", playing.getText().toString());

    list.getChildAt(0).findViewById(R.id.tv_more).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.rl_delete).performClick();
    assertFalse(newer.exists());
    // Waits until row 0 shows older. Each check calls firstName, which idles and lays out again.
    for (int i = 0; i < 100 && (firstName() == null || !"older".contentEquals(firstName().getText())); i++) {
      Thread.sleep(20);
    }
    // The same row position is tapped again. The player must load the file now at that row, older,
    // not the deleted newer.
    list.getChildAt(0).performClick();
    assertEquals("older", playing.getText().toString());
  }

  /**
   * The device's audio as MediaStore lists it: one row for each file given, its id one more than its place. Deleting
   * the row of a file listed in needsConsent asks the user first, until consented is set.
   */
  public static class AudioStore extends ContentProvider {
    /**
     * One row per file, in list order. A row's id is its index plus one.
     */
    static final List<File> files = new ArrayList<>();
    /**
     * Files whose delete throws until consented is set.
     */
    static final List<File> needsConsent = new ArrayList<>();
    static boolean consented;

    @Override public boolean onCreate() { return true; }
    /**
     * Ignores projection, selection and sort, and returns every file in the list on each call.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
          MediaStore.Audio.Media.TITLE});
      for (int i = 0; i < files.size(); i++) {
        cursor.addRow(new Object[]{i + 1, files.get(i).getPath(), files.get(i).getName()});
      }
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) {
      // The id comes from the first selection argument when one is given, otherwise from the uri's
      // last segment. It maps back to list index id - 1.
      long id = args != null ? Long.parseLong(args[0].trim()) : ContentUris.parseId(uri);
      File file = files.get((int) id - 1);
      // For a file that needs consent, throws RecoverableSecurityException with an Allow action
      // built on an empty intent, so the caller can ask the user and try again.
      if (needsConsent.contains(file) && !consented) {
        PendingIntent ask = PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        throw new RecoverableSecurityException(new SecurityException("not the owner"), "Delete this recording?",
            new RemoteAction(Icon.createWithData(new byte[0], 0, 0), "Allow", "Allow", ask));
      }
      // Reports one row deleted only when the file was really removed, else zero.
      return file.delete() ? 1 : 0;
    }
    /**
     * Changes no rows.
     */
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void aBatchDeleteWhereOneRecordingNeedsConsentDeletesItOnceAllowed() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    File mine = new File(PathUtils2.getRecordDir(), "mine.m4a");
    File shared = new File(PathUtils2.getRecordDir(), "shared.m4a");
    AudioStore.files.clear();
    AudioStore.needsConsent.clear();
    // Resets all three static fields, since a test that ran earlier may have left consent set.
    AudioStore.consented = false;
    for (File file : new File[]{mine, shared}) {
      assertTrue(file.createNewFile());
      AudioStore.files.add(file);
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }
    // Only shared needs consent; mine can be deleted directly.
    AudioStore.needsConsent.add(shared);
    Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FileLibraryFragment library = new FileLibraryFragment();
    // A listener with no-op callbacks is attached before the fragment is added.
    library.setOnManageLinstener(new FileLibraryFragment.ManageListener() {
      @Override public void onSelectModeChanged(boolean isOn) {}
      @Override public void onSelectAllChanged(boolean isSelected) {}
    });
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
    list = library.getView().findViewById(R.id.rv_audio);
    firstName();
    // Both files appear as rows, so the provider's rows were read.
    assertEquals(2, list.getAdapter().getItemCount());

    // iv_right switches to selection mode. firstName relays out the rows for the new mode before
    // they are tapped.
    library.getView().findViewById(R.id.iv_right).performClick();
    firstName();
    list.getChildAt(0).performClick();
    list.getChildAt(1).performClick();
    // The host's delete button.
    library.deleteBatch();
    // In one batch, mine is gone but shared stays, because the provider threw for it.
    assertFalse(mine.exists());
    assertTrue(shared.exists());

    // The user allows it; the host hands the consent result on to the library.
    AudioStore.consented = true;
    // The result is delivered with request code 778 and RESULT_OK. With consent now set, the
    // library's retry removes shared.
    library.onActivityResult(778, Activity.RESULT_OK, null);
    assertFalse(shared.exists());
  }
}
