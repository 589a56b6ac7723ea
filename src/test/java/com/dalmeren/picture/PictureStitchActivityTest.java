/*
 * Makes two 120-wide PNGs, 200 and 300 high, and opens the stitch screen on their paths through
 * the "paths" extra. After waiting for loading, it taps the right title button and polls until the
 * screen finishes. It then decodes the only .jpg in the public Pictures folder.
 */
package com.dalmeren.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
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

/** The long-picture stitch: two pictures chosen in the function list are saved as one picture. */
@RunWith(RobolectricTestRunner.class)
public class PictureStitchActivityTest {

  private static String png(String name, int w, int h) throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f.getPath();
  }

  /**
   * Returns an empty array when the folder is missing, since listFiles gives null in that case.
   */
  private static File[] saved(File dir) {
    File[] files = dir.listFiles((d, n) -> n.endsWith(".jpg"));
    return files == null ? new File[0] : files;
  }

  @Test
  public void saveStitchesPicturesIntoOneFile() throws Exception {
    ArrayList<String> paths = new ArrayList<>();
    paths.add(png("top.png", 120, 200));
    paths.add(png("bottom.png", 120, 300));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureStitchActivity.class)
        .putStringArrayListExtra("paths", paths);
    PictureStitchActivity activity =
        Robolectric.buildActivity(PictureStitchActivity.class, intent).setup().get();
    // A fixed 40 rounds of 25 ms real sleep and 100 ms of looper time give both pictures time to
    // load before the save.
    for (int i = 0; i < 40; i++) {
      Thread.sleep(25);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    // Saved files are expected directly in the public Pictures directory.
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    activity.findViewById(R.id.rightText).performClick();
    // Waits up to 300 rounds; the screen finishing marks the save as done.
    for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
      Thread.sleep(25);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    assertTrue(activity.isFinishing());
    File[] files = saved(dir);
    assertEquals(1, files.length);
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(files[0].getPath(), o);
    // Stacked vertically, the width stays 120 and the heights add up: 200 + 300 = 500.
    assertEquals(120, o.outWidth);
    assertEquals(500, o.outHeight);
  }
}
