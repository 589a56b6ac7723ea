/*
 * Each test writes a picture, calls a screen's start method on a bare host activity, and launches
 * the intent that start recorded. The detail screens are read back through the latest dialog's
 * text view, so the checks are substrings of that one text. The crop test instead confirms the
 * crop and reads the result the screen sets before finishing.
 */
package com.dalmeren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;
import com.dalmeren.subtitles.CutPicActivity;
import com.solvalin.wordsaying.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The picture and video detail screens show the file's details; the crop screen hands back a cropped picture. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailScreensTest {

  /**
   * Writes a blank 120 by 90 PNG into the cache folder and returns its path; each call overwrites
   * the same file.
   */
  private static String picture() throws Exception {
    File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png.getPath();
  }

  /**
   * Builds the activity class named in the intent's component, makes it visible, then idles the
   * main looper so work the screen posts on start has run.
   */
  private static Activity launch(Intent intent) throws Exception {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity screen = Robolectric.buildActivity(type, intent).setup().visible().get();
    ShadowLooper.idleMainLooper();
    return screen;
  }

  private static String detailText() {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString();
  }

  @Test
  public void pictureAndVideoDetailsAreShown() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    String png = picture();
    PictureInfoActivity.start(host, png);
    launch(shadowOf(host).getNextStartedActivity());
    // The whole detail text is the failure message, so a failed check prints what the screen
    // showed.
    assertTrue(detailText(), detailText().contains("名称：photo.png") && detailText().contains("位置：" + png));

    String video = com.dalmeren.subtitles.VideoToolJobsTest.video();
    VideoInfoActivity.start(host, video);
    // getNextStartedActivity consumes each intent in order, so this is the video screen's intent,
    // not the picture's again.
    launch(shadowOf(host).getNextStartedActivity());
    assertTrue(detailText(), detailText().contains("宽度：320") && detailText().contains("名称：in.mp4"));
  }

  @Test
  public void pictureDetailsGiveASouthWestPositionNegativeCoordinates() throws Exception {
    File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "south.jpg");
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
    android.media.ExifInterface exif = new android.media.ExifInterface(jpg.getPath());
    // Degrees, minutes and seconds as rationals: 33 + 51/60 = 33.85, made negative by the S
    // reference; likewise 58 + 30/60 = 58.5, made negative by W.
    exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, "33/1,51/1,0/1");
    exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "S");
    exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, "58/1,30/1,0/1");
    exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
    exif.saveAttributes();

    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    PictureInfoActivity.start(host, jpg.getPath());
    launch(shadowOf(host).getNextStartedActivity());
    // The trailing newline makes each match end at the value, so a longer number such as -33.851
    // would not pass.
    assertTrue(detailText(), detailText().contains("纬度：-33.85\n") && detailText().contains("经度：-58.5\n"));
  }

  @Test
  public void cropSavesASquarePictureAndReturnsItsPath() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    CutPicActivity.startForResult(host, picture(), 4114);
    Activity crop = launch(shadowOf(host).getNextStartedActivity());
    android.view.View cut = crop.findViewById(R.id.cut_pic_view);
    // Draws the view once into a throwaway bitmap of its own size, so its draw pass has run before
    // the crop is confirmed.
    cut.draw(new android.graphics.Canvas(Bitmap.createBitmap(cut.getWidth(), cut.getHeight(), Bitmap.Config.ARGB_8888)));
    crop.findViewById(R.id.rightText).performClick();

    assertTrue(crop.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    BitmapFactory.Options size = new BitmapFactory.Options();
    // Only the size is decoded, not the pixels; the saved picture must be 200 pixels wide.
    size.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path"), size);
    assertEquals(200, size.outWidth);
  }
}
