package stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

/** The automatic cut between two pictures of the long-picture stitch (the scissors of the stitch screen). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StitcherTest {

  /** A picture of rows whose grey follows the row of a long page (so every band is distinct). */
  private static Bitmap page(long seed, int fromRow, int rows, int width) {
    Bitmap b = Bitmap.createBitmap(width, rows, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < rows; y++) {
      int r = fromRow + y;
      for (int x = 0; x < width; x++) {
        int g = (int) (((r * 2654435761L) ^ (x * 40503L) ^ seed) * 0x9E3779B1L >>> 16) & 255;
        b.setPixel(x, y, Color.rgb(g, g, g));
      }
    }
    return b;
  }

  private static Stitcher.StitchResult[] run(Stitcher stitcher, Bitmap upper, Bitmap lower, boolean[] failed) {
    Stitcher.StitchResult[] out = new Stitcher.StitchResult[1];
    stitcher.createMatchTask(upper, lower, new Stitcher.StitchCallback() {
      @Override public void onCancel() { failed[0] = true; }
      @Override public void onFail() { failed[0] = true; }
      @Override public void onSuccess(Stitcher.StitchResult result) { out[0] = result; }
    }).run();
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    return out;
  }

  @Test
  public void overlappingScreenshotsAreCutWhereTheLowerOneContinuesTheUpper() {
    // The upper picture shows page rows 0..599, the lower one rows 400..999: 200 rows overlap.
    boolean[] failed = new boolean[1];
    Stitcher.StitchResult r = run(new Stitcher(), page(1, 0, 600, 64), page(1, 400, 600, 64), failed)[0];
    assertNotNull(r);
    // Cutting the upper at upperBottomY and keeping the lower from lowerTopY joins the page seamlessly.
    assertEquals(r.upperBottomY, 400 + r.lowerTopY);
    assertTrue(r.upperBottomY >= 400 && r.upperBottomY < 600);
  }

  @Test
  public void picturesWithNoCommonRowsFail() {
    boolean[] failed = new boolean[1];
    Stitcher.StitchResult[] out = run(new Stitcher(), page(1, 0, 600, 64), page(2, 0, 600, 64), failed);
    assertEquals(null, out[0]);
    assertTrue(failed[0]);
  }
}
