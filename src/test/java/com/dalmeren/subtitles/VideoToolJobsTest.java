/*
 * Helpers shared by the video job tests, plus tests of trimming and stretching. video and
 * asTheVideo make a small file count as a 5 s, 320x240 clip by registering metadata for its path
 * with Robolectric's media shadows. launch builds whatever activity the host last asked to start.
 * awaitLoaded and awaitNext mix looper idling with real sleeps, so background threads get to post
 * their results. The trim tests fire the VideoView's prepared listener by hand, press confirm,
 * then poll the callback until it hands over the cut path.
 */
package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.VideoView;
import com.dalmeren.prev.VideoPreviewActivity;
import com.lansosdk.videoeditor.LanSoEditor;
import com.solvalin.wordsaying.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video tools of the function list: trim a video for the subtitle editor, stretch a video to a ratio. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolJobsTest {

  @Before
  public void startBehindTheKeyCheck() {
    // Screens under test are started behind the engine key check, so the key is accepted for every
    // test.
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /** How a caller opens a screen from its own. */
  interface Starter {
    void start(Activity host) throws Exception;
  }

  /** A small file that the media readers take for a 5 s, 320x240 video with sound. */
  public static String video() throws Exception {
    // The same cache file is overwritten on each call, and its 256 zero bytes are never read as
    // media.
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.mp4");
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[256]);
    }
    return asTheVideo(f.getAbsolutePath());
  }

  /** Tells the media readers that the file is a 5 s, 320x240 video with sound (a copy of the test video is one). */
  public static String asTheVideo(String path) {
    // The metadata belongs to this exact path, so only files passed through here look like video.
    DataSource ds = DataSource.toDataSource(path);
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
    // The player gets a 5000 ms duration and a preparation delay of 0.
    ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(5000, 0));
    return path;
  }

  /** Launches the screen the way its static start(...) asks for it from a host screen. */
  public static Activity launch(Activity host) {
    // Takes the intent off the host's queue, so each launch uses up one start. If nothing was
    // started, the intent is null and this throws.
    Intent intent = shadowOf(host).getNextStartedActivity();
    try {
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      // setup() creates, starts and resumes the activity, and visible() attaches its window so
      // clicks and dialogs work.
      return Robolectric.buildActivity(type, intent).setup().visible().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Projects are built off the main thread behind the screen's progress dialog: lets that work run
   * (two seconds at least) until the dialog is closed, so none of it is left to a later test.
   */
  public static void awaitLoaded() throws InterruptedException {
    // The earliest return is at i = 19, which means 20 idles of 100 ms, or 2 s of looper time. The
    // latest is after 300 rounds.
    for (int i = 0; i < 300; i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Dialog loading = ShadowDialog.getLatestDialog();
      // A dialog that is null or hidden counts as finished loading only after those 2 s, so a
      // dialog that has not opened yet is not taken as done.
      if (i >= 19 && (loading == null || !loading.isShowing())) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("the project never finished loading");
  }

  /** Lets the engine's background export run and post its result, until the screen starts the next one. */
  public static Intent awaitNext(Activity activity) throws InterruptedException {
    // Gives up after 100 rounds of 100 ms idling and a 50 ms sleep.
    for (int i = 0; i < 100; i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        return next;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no screen started");
  }

  @Test
  public void trimmingForTheSongVideoHandsTheCutFileToTheCaller() throws Exception {
    String path = video();
    // A one-element array so the callback lambda can store the path.
    String[] cut = new String[1];
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoTrimActivity.start(host, path, "搜歌词", false, (videoPath, trimmed) -> cut[0] = videoPath, 1);
    Activity trim = launch(host);
    VideoView player = findVideoView(trim.findViewById(R.id.trimmerView));
    MediaPlayer mp = new MediaPlayer();
    mp.setDataSource(path);
    mp.prepare();
    // Calls the listener that the trim view set on its VideoView, with a player prepared on the
    // same path so its 5000 ms duration is known.
    shadowOf(player).getOnPreparedListener().onPrepared(mp);

    trim.findViewById(R.id.rightText2).performClick();

    for (int i = 0; i < 100 && cut[0] == null; i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(50);
    }
    assertNotNull(cut[0]);
    // The cut must be a new file, not the input handed back.
    assertTrue(!cut[0].equals(path) && new File(cut[0]).isFile());
    assertTrue(trim.isFinishing());
  }

  @Test
  public void trimmingAfterTurningTheScreenStillHandsTheCutFileToTheCaller() throws Exception {
    String path = video();
    String[] cut = new String[1];
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoTrimActivity.start(host, path, "搜歌词", false, (videoPath, trimmed) -> cut[0] = videoPath, 1);
    ActivityController<VideoTrimActivity> screen =
        Robolectric.buildActivity(VideoTrimActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible();
    // Switches to landscape, then recreates the screen. trim is the new instance, and the callback
    // from the first start must still be reached.
    RuntimeEnvironment.setQualifiers("+land");
    Activity trim = screen.configurationChange().get();
    VideoView player = findVideoView(trim.findViewById(R.id.trimmerView));
    MediaPlayer mp = new MediaPlayer();
    mp.setDataSource(path);
    mp.prepare();
    shadowOf(player).getOnPreparedListener().onPrepared(mp);

    trim.findViewById(R.id.rightText2).performClick();

    for (int i = 0; i < 100 && cut[0] == null; i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(50);
    }
    assertNotNull(cut[0]);
    assertTrue(trim.isFinishing());
  }

  @Test
  public void stretchingAVideoExportsItAndOpensThePreview() throws Exception {
    String path = video();
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoExtendActivity.start(host, path);
    Activity extend = launch(host);

    extend.findViewById(R.id.rightText).performClick();
    // Pressing the top-right button opens a quality dialog whose save choice starts the export.
    Dialog quality = ShadowDialog.getLatestDialog();
    quality.findViewById(R.id.saveText).performClick();

    Intent next = awaitNext(extend);
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    String out = next.getStringExtra("path");
    assertNotNull(out);
    // The exported file has the same byte count as the 256-byte input.
    assertEquals(new File(path).length(), new File(out).length());
  }

  /**
   * Depth-first search in child order that returns the first VideoView found, or null if there is
   * none.
   */
  static VideoView findVideoView(android.view.View view) {
    if (view instanceof VideoView) {
      return (VideoView) view;
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        VideoView found = findVideoView(group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
