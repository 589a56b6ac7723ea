/*
 * Runs RemoveWatermarkActivity under Robolectric with the LanSoEditor key check accepting for each
 * test and refusing again afterwards. The save test writes a 512-byte file of zeros and gives it a
 * 320 by 180 first frame through the media retriever shadow. It opens the activity on that path,
 * clicks rightText, and polls until the activity starts another screen. toVideoRect is checked on
 * its own with plain numbers.
 */
package com.dalmeren.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.LanSoEditor;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The watermark removal: the box drawn over the video's first frame is cleared from the video. */
@RunWith(RobolectricTestRunner.class)
public class RemoveWatermarkActivityTest {

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    // Refusing again afterwards keeps later tests in the same run from starting with the key
    // accepted.
    LanSoEditor.acceptKeyForTest(false);
  }

  @Test
  public void saveWritesVideoAndOpensPreview() throws Exception {
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marked.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[512]);
    }
    // The shadow hands back this bitmap for time 0 of that path, so the activity has a frame to
    // show.
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0,
        Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoveWatermarkActivity.class)
        .putExtra("path", video.getPath());
    RemoveWatermarkActivity activity =
        Robolectric.buildActivity(RemoveWatermarkActivity.class, intent).setup().get();
    // Runs main-looper work posted during setup, such as showing the frame.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    activity.findViewById(R.id.rightText).performClick();
    Intent next = null;
    // Up to 300 rounds: the real 20 ms sleep gives work on other threads time to finish, and the
    // looper idle runs what they post back. Polling stops once a started activity appears.
    for (int i = 0; i < 300 && next == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      next = shadowOf(activity).getNextStartedActivity();
    }

    assertNotNull(next);
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(new File(next.getStringExtra("path")).isFile());
  }

  /** The box is mapped from the shown frame to video pixels and kept inside the video. */
  @Test
  public void boxMapsToVideoPixels() {
    // Arguments are the box (left, top, width, height) in the 320 by 180 frame, then the video's
    // 640 by 360 size. The scale is 2, so 50,25 with size 100 by 50 becomes 100,50 to 300,150.
    assertEquals(new Rect(100, 50, 300, 150), RemoveWatermarkActivity.toVideoRect(50, 25, 100, 50, 320, 180, 640, 360));
    // Scaled, this box would start at y = -10 and reach x = 800; the result stays within the
    // video's 0..640 by 0..360.
    assertEquals(new Rect(600, 0, 640, 20), RemoveWatermarkActivity.toVideoRect(300, -5, 100, 10, 320, 180, 640, 360));
  }
}
