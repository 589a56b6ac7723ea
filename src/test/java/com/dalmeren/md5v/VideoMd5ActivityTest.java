/*
 * Writes a small byte file into the cache folder, opens the md5 screen on it through the "path"
 * extra and taps the right title button. It then polls until a preview screen is started and
 * compares the output file's size and MD5 with those of the input.
 */
package com.dalmeren.md5v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.dalmeren.prev.VideoPreviewActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import util.Md5Util;

/** The md5 screen: "保存" writes a copy of the video whose MD5 differs and opens its preview. */
@RunWith(RobolectricTestRunner.class)
public class VideoMd5ActivityTest {

  @Test
  public void saveWritesCopyWithOtherMd5AndOpensPreview() throws Exception {
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write("not a real video, but bytes to hash".getBytes("UTF-8"));
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMd5Activity.class)
        .putExtra("path", video.getPath());
    VideoMd5Activity activity = Robolectric.buildActivity(VideoMd5Activity.class, intent).setup().get();

    activity.findViewById(com.dalmeren.ui.R.id.rightText).performClick();
    Intent next = null;
    // Each round sleeps real time so background work can progress, then idles the main looper so
    // its callback is delivered; the loop runs up to 300 rounds of 50 ms.
    for (int i = 0; i < 300 && next == null; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
      next = shadowOf(activity).getNextStartedActivity();
    }

    assertNotNull(next);
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    String out = next.getStringExtra("path");
    // The copy is expected to be the input plus 16 bytes: the 35-byte input gives a 51-byte
    // output.
    assertEquals(video.length() + 16, new File(out).length());
    assertNotEquals(Md5Util.fileMd5(video.getPath()), Md5Util.fileMd5(out));
  }
}
