/*
 * Sets up a one-page book template on disk under the AE path for id "3" and source "shudan",
 * registers metadata for its background video with the shadow retriever, then opens the editor
 * through its start method and confirms. The render is judged only by its outcome: the next screen
 * must be the video preview, and the path it gets must name an existing file. The key flag is
 * switched on before the test and off after it.
 */
package com.dalmeren.bookae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import app.model.AeItem;
import com.dalmeren.common.FileManager;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.ui.DalmerenUI;
import com.lansosdk.videoeditor.LanSoEditor;
import com.solvalin.wordsaying.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The book-list effect editor: a one-page template with its title text is rendered to a video that the preview shows. */
@RunWith(RobolectricTestRunner.class)
public class BookNordaNixActivityTest {

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /**
   * Creates any missing parent folders, writes the text as UTF-8 and returns the same file, so a
   * caller can chain on it, as the background video does below.
   */
  private static File write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return f;
  }

  @Test
  public void onePageBookRendersToPreview() throws Exception {
    DalmerenUI.initImpl();
    File dir = new File(FileManager.get().getAEFilePath("3", "shudan"));
    // The config points at data.json and bg.mp4 in the same folder and sizes the output 72 by 128
    // for 2 s; its one page uses p.png, and its one editable text sits on page 0 for the whole 0
    // to 2 s.
    write(new File(dir, "config.json"), "{\"jsonData\":\"data.json\",\"videoBg\":\"bg.mp4\",\"outWidth\":72,\"outHeight\":128,"
        + "\"durationS\":2,\"pictures\":{},\"pageConfigList\":[{\"pageId\":0,\"pageIcon\":\"p.png\",\"pageBg\":\"p.png\"}],"
        + "\"changeableTextList\":[{\"pageId\":0,\"x\":0,\"y\":0,\"width\":72,\"height\":20,\"defaultContent\":\"书\","
        + "\"textSize\":12,\"color\":\"#FFFFFF\",\"startTime\":0,\"endTime\":2}]}");
    write(new File(dir, "data.json"), "{\"assets\":[]}");
    try (FileOutputStream out = new FileOutputStream(new File(dir, "p.png"))) {
      Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The background is a five-byte text file; only the metadata added for its path below makes
    // the shadow retriever report a 2000 ms, 72 by 128 video.
    DataSource bg = DataSource.toDataSource(write(new File(dir, "bg.mp4"), "video").getPath());
    ShadowMediaMetadataRetriever.addMetadata(bg, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    ShadowMediaMetadataRetriever.addMetadata(bg, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    ShadowMediaMetadataRetriever.addMetadata(bg, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "72");
    ShadowMediaMetadataRetriever.addMetadata(bg, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "128");
    AeItem ae = new AeItem();
    // The id and source match the ones the folder path was built from, so the editor opened from
    // this item reads the files written above.
    ae.setId("3");
    ae.setSource("shudan");

    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    BookNordaNixActivity.start(host, ae);
    Activity editor = VideoToolJobsTest.launch(host);
    ShadowLooper.idleMainLooper();
    editor.findViewById(R.id.rightText).performClick();

    Intent preview = VideoToolJobsTest.awaitNext(editor);
    assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
    assertTrue(new File(preview.getStringExtra("path")).isFile());
  }
}
