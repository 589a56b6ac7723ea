/*
 * Writes a 512-byte video file, registers shadow metadata for it, opens the dub screen with an AV
 * for that path and presses save. The test then polls for the next started screen and expects the
 * video preview with type 12 and a path to an existing file. The key flag is on during the test
 * and off after it.
 */
package com.dalmeren.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.entity.AV;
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

/** The video dub: "保存" mixes the video's sound and opens the preview of the new video. */
@RunWith(RobolectricTestRunner.class)
public class VideoChangeSoundActivityTest {

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  @Test
  public void saveMixesSoundAndOpensPreview() throws Exception {
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "talk.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[512]);
    }
    DataSource source = DataSource.toDataSource(video.getPath());
    // The file holds only zero bytes; these entries are what the shadow retriever reports for its
    // path: video and audio present and 2000 ms long, matching the AV's duration.
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    AV av = new AV();
    av.setVideoPath(video.getPath());
    av.setDuration(2000);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChangeSoundActivity.class).putExtra("av", av);
    VideoChangeSoundActivity activity =
        Robolectric.buildActivity(VideoChangeSoundActivity.class, intent).setup().get();
    // A second of looper time lets the screen finish its start-up work before save is pressed.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    activity.findViewById(R.id.rightText).performClick();
    Intent next = null;
    // Up to 300 rounds of a 20 ms sleep and 100 ms of looper time; getNextStartedActivity gives
    // null until the screen starts another one.
    for (int i = 0; i < 300 && next == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      next = shadowOf(activity).getNextStartedActivity();
    }

    assertNotNull(next);
    assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
    // getIntExtra falls back to 0, so a missing type extra fails here too.
    assertEquals(12, next.getIntExtra("type", 0));
    assertTrue(new File(next.getStringExtra("path")).isFile());
  }
}
