/*
 * Writes an effect template for id "7" and source "book" into the AE folder, with one image asset
 * and a background video whose metadata is registered with the shadow retriever, then opens the
 * editor through its start method and confirms. Success means the next screen is the video preview
 * and its path names an existing file. The key flag is on during the test and off after it.
 */
package com.dalmeren.effect;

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

/** The effects tab's editor: an unpacked effect template with its picture is rendered to a video that the preview shows. */
@RunWith(RobolectricTestRunner.class)
public class AEffectEditActivityTest {

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /**
   * Creates missing parent folders and writes the text as UTF-8, replacing any earlier file of
   * that name.
   */
  private static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  @Test
  public void templateWithPictureRendersToPreview() throws Exception {
    DalmerenUI.initImpl();
    File dir = new File(FileManager.get().getAEFilePath("7", "book"));
    write(new File(dir, "config.json"), "{\"jsonData\":\"data.json\",\"videoBg\":\"bg.mp4\",\"mvColor\":\"c.mp4\",\"mvMask\":\"m.mp4\"}");
    // The single asset is 72 by 128 at images/img_0.png, the same size and path as the PNG written
    // below.
    write(new File(dir, "data.json"), "{\"assets\":[{\"id\":\"image_0\",\"w\":72,\"h\":128,\"u\":\"images/\",\"p\":\"img_0.png\"}]}");
    new File(dir, "images").mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, "images/img_0.png"))) {
      Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    File bg = new File(dir, "bg.mp4");
    // Five bytes of text; the metadata added for its path makes the shadow retriever report a 2000
    // ms, 72 by 128 video.
    write(bg, "video");
    DataSource ds = DataSource.toDataSource(bg.getPath());
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "72");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "128");
    AeItem ae = new AeItem();
    ae.setId("7");
    // These match the values the folder path was built from, so the editor opened from this item
    // reads the files written above.
    ae.setSource("book");

    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    AEffectEditActivity.start(host, ae);
    Activity editor = VideoToolJobsTest.launch(host);
    ShadowLooper.idleMainLooper();
    editor.findViewById(R.id.rightText).performClick();

    Intent preview = VideoToolJobsTest.awaitNext(editor);
    assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
    assertTrue(new File(preview.getStringExtra("path")).isFile());
  }
}
