package com.dalmeren.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.ui.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The video stitch: two videos chosen in the function list are saved as one and previewed. */
@RunWith(RobolectricTestRunner.class)
public class VideoStitchActivityTest {

  @Test
  public void saveStitchesVideosAndOpensPreview() throws Exception {
    ArrayList<String> paths = new ArrayList<>();
    for (String name : new String[] {"left.mp4", "right.mp4"}) {
      File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
      try (FileOutputStream out = new FileOutputStream(f)) {
        out.write(new byte[512]);
      }
      paths.add(f.getPath());
      DataSource source = DataSource.toDataSource(f.getPath());
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoStitchActivity.class)
        .putStringArrayListExtra("paths", paths);
    VideoStitchActivity activity = Robolectric.buildActivity(VideoStitchActivity.class, intent).setup().get();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    activity.findViewById(R.id.rightText).performClick();
    Intent next = null;
    for (int i = 0; i < 100 && next == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      next = shadowOf(activity).getNextStartedActivity();
    }

    assertNotNull(next);
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(11, next.getIntExtra("type", 0));
    assertTrue(new File(next.getStringExtra("path")).isFile());
  }
}
