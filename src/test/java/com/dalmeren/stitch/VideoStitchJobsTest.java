/*
 * Covers the multi-trim screen and the stitch screen using two 512-byte files that the media
 * shadows report as 320x240 video lasting 2000 ms. LanSoEditor's test key switch is turned on
 * before each test and off after it. The trim tests start VideoMultiTrimActivity through its start
 * helper with a callback that collects the trimmed paths, mark each VideoView as prepared and tap
 * the right title button. The stitch test opens VideoStitchActivity on the paths and waits for a
 * preview screen.
 */
package com.dalmeren.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.LanSoEditor;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video stitch of the function list: the videos are trimmed, then saved as one and previewed. */
@RunWith(RobolectricTestRunner.class)
public class VideoStitchJobsTest {

  @Before
  public void startBehindTheKeyCheck() {
    // acceptKeyForTest(true) lets the editor's key check pass during the test, and the @After
    // method sets it back to false.
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  private static ArrayList<String> videos() throws Exception {
    // Every data source the shadow player opens reports a 2000 ms duration with no preparation
    // delay; prepareVideoViews relies on this provider being set first.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    ArrayList<String> paths = new ArrayList<>();
    for (String name : new String[] {"left.mp4", "right.mp4"}) {
      File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
      try (FileOutputStream out = new FileOutputStream(f)) {
        // The content is all zeros, because the shadows answer from the registered metadata and
        // not from the file bytes.
        out.write(new byte[512]);
      }
      paths.add(f.getPath());
      // Metadata is keyed by a DataSource built from the same path string the screens are given.
      DataSource source = DataSource.toDataSource(f.getPath());
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    }
    return paths;
  }

  private static void run(int rounds) throws InterruptedException {
    for (int i = 0; i < rounds; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

  /** The players report the videos ready, as they do once their surface exists. */
  private static void prepareVideoViews(View view) throws Exception {
    // Each VideoView's prepared listener is called directly with a MediaPlayer prepared on an
    // arbitrary path; the shadow player accepts that path because the media info provider covers
    // every source.
    if (view instanceof VideoView) {
      MediaPlayer player = new MediaPlayer();
      player.setDataSource("/sdcard/any.mp4");
      player.prepare();
      // getOnPreparedListener gives the listener the view already holds, so every VideoView in the
      // tree is expected to have one set by this point.
      shadowOf((VideoView) view).getOnPreparedListener().onPrepared(player);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        prepareVideoViews(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  /** "确定" trims every chosen video and hands the trimmed files to the stitch. */
  @Test
  public void confirmTrimsEveryVideo() throws Exception {
    List<String> trimmed = new ArrayList<>();
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    // The callback trimmed::addAll receives the trimmed paths, and the test waits for the list to
    // become non-empty.
    VideoMultiTrimActivity.start(caller, videos(), trimmed::addAll);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    VideoMultiTrimActivity activity = Robolectric.buildActivity(VideoMultiTrimActivity.class, intent).setup().get();
    // The views are prepared after setup, once their listeners exist.
    prepareVideoViews(activity.getWindow().getDecorView());
    run(5);

    activity.findViewById(R.id.rightText).performClick();
    for (int i = 0; i < 300 && trimmed.isEmpty(); i++) {
      run(1);
    }

    // One trimmed file per input video, so two.
    assertEquals(2, trimmed.size());
    assertTrue(new File(trimmed.get(0)).isFile());
    assertTrue(new File(trimmed.get(1)).isFile());
  }

  /** Turned before "确定" (the screen made anew), the screen still hands the trimmed files back and closes. */
  @Test
  public void confirmAfterTurningTheScreenHandsTheTrimmedVideosBack() throws Exception {
    List<String> trimmed = new ArrayList<>();
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    VideoMultiTrimActivity.start(caller, videos(), trimmed::addAll);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    // The controller is kept so the same activity can go through a configuration change.
    ActivityController<VideoMultiTrimActivity> screen = Robolectric.buildActivity(VideoMultiTrimActivity.class, intent).setup();
    run(5);
    // "+land" adds the landscape qualifier, and configurationChange recreates the activity, so the
    // views are prepared on the new instance; the callback given to the start helper must still
    // reach the list.
    RuntimeEnvironment.setQualifiers("+land");
    VideoMultiTrimActivity activity = screen.configurationChange().visible().get();
    prepareVideoViews(activity.getWindow().getDecorView());
    run(5);

    activity.findViewById(R.id.rightText).performClick();
    for (int i = 0; i < 300 && trimmed.isEmpty(); i++) {
      run(1);
    }

    assertEquals(2, trimmed.size());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void saveStitchesVideosAndOpensPreview() throws Exception {
    ArrayList<String> paths = videos();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoStitchActivity.class)
        .putStringArrayListExtra("paths", paths);
    VideoStitchActivity activity = Robolectric.buildActivity(VideoStitchActivity.class, intent).setup().get();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    activity.findViewById(R.id.rightText).performClick();
    Intent next = null;
    // Up to 300 rounds of 20 ms sleep and 100 ms of looper time, until the preview screen is
    // started.
    for (int i = 0; i < 300 && next == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      next = shadowOf(activity).getNextStartedActivity();
    }

    assertNotNull(next);
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    // The stitch screen is expected to pass type 11; the 0 default would show if the extra were
    // missing.
    assertEquals(11, next.getIntExtra("type", 0));
    assertTrue(new File(next.getStringExtra("path")).isFile());
  }
}
