package com.dalmeren.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import com.blankj.utilcode.util.Utils;
import com.dalmeren.common.FileManager;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.LanSoEditor;
import com.pelvovik.activity.EditorMenuLayoutTest;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The audio jobs of the function list: the music cut of a video and the music edit. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /** The music edit screen on a 3 s wav. */
  private static ActivityController<AudioEditActivity> openEdit() throws Exception {
    File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav");
    try (FileOutputStream out = new FileOutputStream(wav)) {
      out.write(new byte[4044]);
    }
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioEditActivity.class)
        .putExtra("audio_path", wav.getPath());
    return Robolectric.buildActivity(AudioEditActivity.class, intent).setup();
  }

  private static void run(int rounds) throws InterruptedException {
    for (int i = 0; i < rounds; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

  private static File[] savedMusic() throws InterruptedException {
    File dir = new File(FileManager.get().getOutMusicPath("x.mp3")).getParentFile();
    File[] saved = null;
    for (int i = 0; i < 300 && (saved == null || saved.length == 0); i++) {
      run(1);
      saved = dir.listFiles((d, n) -> n.endsWith(".mp3"));
    }
    return saved;
  }

  /** The sound of the video is extracted; the clip button cuts it and saves the mp3. */
  @Test
  public void clipIsCutAndSavedToMusic() throws Exception {
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[2048]);
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioClipActivity.class)
        .putExtra("video_path", video.getPath());
    AudioClipActivity activity = Robolectric.buildActivity(AudioClipActivity.class, intent).setup().get();
    run(20);

    activity.findViewById(R.id.clipImage).performClick();
    File[] saved = savedMusic();

    assertNotNull(saved);
    assertEquals(1, saved.length);
    assertEquals(video.length(), saved[0].length());
  }

  /** The cut's start thumb dragged onto the end, then dragged back to the middle: the cut widens to 2.5 s again. */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void clipStartDraggedOntoTheEndCanBeDraggedBack() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioClipActivity.class)
        .putExtra("video_path", VideoToolJobsTest.video());
    VideoToolJobsTest.asTheVideo(FileManager.get().getTemp("in.mp3")); // its extracted sound, 5 s
    AudioClipActivity activity = Robolectric.buildActivity(AudioClipActivity.class, intent).setup().visible().get();
    run(20);
    View range = activity.findViewById(R.id.slideSeekBar);

    EditorMenuLayoutTest.drag(range, 0f, 1f);
    EditorMenuLayoutTest.drag(range, .99f, .5f);

    assertEquals("已截取2.50秒", ((TextView) activity.findViewById(R.id.timeText)).getText().toString());
  }

  /** The music edit: "save selection" runs the cut chain and saves the result to the music folder. */
  @Test
  public void editSavesSelectionToMusic() throws Exception {
    AudioEditActivity activity = openEdit().get();
    run(10);

    activity.findViewById(R.id.saveSelectedText).performClick();
    File[] saved = savedMusic();

    assertNotNull(saved);
    assertEquals(1, saved.length);
  }

  /** "Save and share" pressed while there is no extracted track to copy shows the failure message. */
  @Test
  public void shareWithoutTrackSaysItFailed() throws Exception {
    Utils.init(RuntimeEnvironment.getApplication()); // as the app's start does (AppInitializer)
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.mp4");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioClipActivity.class)
        .putExtra("video_path", video.getPath());
    AudioClipActivity activity = Robolectric.buildActivity(AudioClipActivity.class, intent).setup().get();
    run(20);

    activity.findViewById(R.id.rightText).performClick();
    run(20);

    assertEquals("处理失败", ShadowToast.getTextOfLatestToast());
  }

  /** A music edit screen that the system destroys without finish() releases its player. */
  @Test
  public void editReleasesPlayerWhenDestroyed() throws Exception {
    ActivityController<AudioEditActivity> controller = openEdit();
    run(10);
    MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
    assertNotNull(player);

    controller.pause().stop().destroy();

    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
  }
}
