/*
 * Makes a 60x40 PNG in the cache folder and opens the picture editor on it through the "path"
 * extra. After waiting for loading, it taps the mosaic menu and the right title button, then polls
 * the output image folder for .jpg files. One test checks that the single saved file keeps 60x40
 * and that the screen finishes; the other saves twice from the same source and expects two files.
 */
package com.dalmeren.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/** The picture edit: the picture chosen in the function list is saved, edited, as a new picture. */
@RunWith(RobolectricTestRunner.class)
public class PictureEditActivityTest {

  /** A 60x40 picture in the cache folder. */
  private static File photo() throws Exception {
    // A blank ARGB_8888 bitmap is enough, because only the picture's size is checked later.
    File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png;
  }

  private static PictureEditActivity openEditor(File picture) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureEditActivity.class)
        .putExtra("path", picture.getPath());
    return Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get();
  }

  /**
   * Each round sleeps 20 ms of real time so background threads can progress, then runs the
   * main-looper tasks due within 100 ms of looper time.
   */
  private static void run(int rounds) throws InterruptedException {
    for (int i = 0; i < rounds; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

  @Test
  public void saveWritesEditedPicture() throws Exception {
    PictureEditActivity activity = openEditor(photo());
    run(10);

    activity.findViewById(R.id.mosaicMenu).performClick();
    activity.findViewById(R.id.rightText).performClick();
    // The output folder is the parent of the path FileManager gives for a file; "x.jpg" serves
    // only to obtain that folder.
    File dir = new File(FileManager.get().getOutImagePath("x.jpg")).getParentFile();
    File[] saved = null;
    // Polls up to 300 rounds until a .jpg appears; listFiles gives null while the folder does not
    // exist, hence the null check.
    for (int i = 0; i < 300 && (saved == null || saved.length == 0); i++) {
      run(1);
      saved = dir.listFiles((d, n) -> n.endsWith(".jpg"));
    }

    assertEquals(1, saved.length);
    assertTrue(activity.isFinishing());
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    // inJustDecodeBounds fills in only the sizes from the header and decodes no pixels.
    BitmapFactory.decodeFile(saved[0].getPath(), o);
    assertEquals(60, o.outWidth);
    assertEquals(40, o.outHeight);
  }

  /** Two pictures edited and saved one after the other, in the same minute, are both kept. */
  @Test
  public void twoSavesKeepBothPictures() throws Exception {
    File png = photo();
    File dir = new File(FileManager.get().getOutImagePath("x.jpg")).getParentFile();
    // Both rounds use the same source file, so the two saved files must get different names for
    // both to be kept.
    for (int n = 1; n <= 2; n++) {
      PictureEditActivity activity = openEditor(png);
      run(10);
      activity.findViewById(R.id.mosaicMenu).performClick();
      activity.findViewById(R.id.rightText).performClick();
      // The screen finishing marks the save as done, so the next editor opens only after the first
      // has saved.
      for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
        run(1);
      }
      assertTrue(activity.isFinishing());
    }

    // The count of 2 holds only if the output folder had no .jpg files before the test.
    assertEquals(2, dir.listFiles((d, name) -> name.endsWith(".jpg")).length);
  }
}
