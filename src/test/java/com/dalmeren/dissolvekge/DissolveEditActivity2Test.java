/*
 * Opens the blend editor with a playlist of one clip, presses save and waits for a toast, then
 * checks the message and that the latest dialog has closed. The two save tests differ only in the
 * key flag: the first runs with it off, the second turns it on itself, and the @After switches it
 * off so each test starts from the same state. The last test leaves the screen soon after start
 * and passes if nothing throws.
 */
package com.dalmeren.dissolvekge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import app.playlist.AvPlaylist;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.LanSoEditor;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The K-song blend editor's "保存": a sequence export that cannot finish closes its progress dialog and says so. */
@RunWith(RobolectricTestRunner.class)
public class DissolveEditActivity2Test {

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /** Opens the editor with one clip, the way DissolveActivity hands its trimmed clips on, and taps "保存". */
  private static void saveOneClip() throws Exception {
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[512]);
    }
    AV av = new AV();
    av.setVideoPath(video.getPath());
    AvPlaylist playlist = new AvPlaylist();
    // The one clip goes into a fresh list before the playlist is put into the intent under the
    // editor's simple class name.
    playlist.avs = new ArrayList<>();
    playlist.avs.add(av);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DissolveEditActivity2.class)
        .putExtra(DissolveEditActivity2.class.getSimpleName(), playlist);
    DissolveEditActivity2 activity = Robolectric.buildActivity(DissolveEditActivity2.class, intent).setup().get();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    // Clears toasts shown while starting, so the wait below ends only on a toast raised by the
    // save.
    ShadowToast.reset();

    activity.findViewById(R.id.rightText).performClick();
    // At most 200 rounds of a 20 ms real sleep plus 100 ms of looper time, about 4 s of sleeping,
    // giving background work time to post its result.
    for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
    // One more idle after the toast runs work posted right after it, such as closing the dialog.
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
  }

  @Test
  public void audioExtractionFailureEndsTheSave() throws Exception {
    saveOneClip(); // the engine refuses the clip's audio extraction

    assertEquals("目标文件不存在", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void missingRecordingEndsTheSave() throws Exception {
    LanSoEditor.acceptKeyForTest(true);
    saveOneClip(); // the clip's media info is unreadable, so the preview pad never records

    assertEquals("目标文件不存在", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void leavingRightAfterTheClipsArePreparedDoesNotCrash() throws Exception {
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[512]);
    }
    AV av = new AV();
    av.setVideoPath(VideoToolJobsTest.asTheVideo(video.getPath()));
    AvPlaylist playlist = new AvPlaylist();
    playlist.avs = new ArrayList<>();
    playlist.avs.add(av);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DissolveEditActivity2.class)
        .putExtra(DissolveEditActivity2.class.getSimpleName(), playlist);
    ActivityController<DissolveEditActivity2> controller =
        Robolectric.buildActivity(DissolveEditActivity2.class, intent).setup().visible();
    ShadowLooper.idleMainLooper(); // the clip is prepared; the pad is set up again 200 ms later

    controller.get().onBackPressed(); // the user leaves before that
    controller.pause().stop().destroy();
    // A second of looper time lets the delayed setup fire after the screen is destroyed; the test
    // has no assertion and fails only if that throws.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }
}
