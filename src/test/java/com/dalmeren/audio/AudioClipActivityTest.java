package com.dalmeren.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import com.dalmeren.common.FileManager;
import com.dalmeren.ui.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The music cut of a video: its sound is extracted, the clip button cuts it and saves the mp3. */
@RunWith(RobolectricTestRunner.class)
public class AudioClipActivityTest {

  private static void run(int rounds) throws InterruptedException {
    for (int i = 0; i < rounds; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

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
    File dir = new File(FileManager.get().getOutMusicPath("x.mp3")).getParentFile();
    File[] saved = null;
    for (int i = 0; i < 100 && (saved == null || saved.length == 0); i++) {
      run(1);
      saved = dir.listFiles((d, n) -> n.endsWith(".mp3"));
    }

    assertNotNull(saved);
    assertEquals(1, saved.length);
    assertEquals(video.length(), saved[0].length());
  }
}
