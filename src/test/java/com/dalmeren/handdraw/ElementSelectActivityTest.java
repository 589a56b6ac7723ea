/*
 * Fills the element folder from FileManager with a .png, an .svg and a .txt, starts the picker for
 * a result from a plain caller activity, and builds the picker from that recorded intent. The test
 * selects the first row, presses its use button, and checks the finished picker's result path.
 */
package com.dalmeren.handdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.common.FileManager;
import com.dalmeren.ui.R;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Picking a hand-draw element from the recent ones: newest first, and the one used goes back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class ElementSelectActivityTest {

  @Test
  public void listsRecentSvgAndPngElementsNewestFirstAndReturnsTheOneUsed() throws Exception {
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // The folder is shared, not made per test, so files left by earlier runs would change the item
    // count.
    File dir = new File(FileManager.get().getResource("hand_draw_element"));
    dir.mkdirs();
    File older = new File(dir, "older.png");
    File newer = new File(dir, "newer.svg");
    Files.write(older.toPath(), new byte[] {1});
    Files.write(newer.toPath(), new byte[] {2});
    // The .txt file is expected to be skipped, which leaves two items.
    Files.write(new File(dir, "notes.txt").toPath(), new byte[] {3});
    // Giving the .svg the later time should put it first in the list.
    older.setLastModified(1_000_000L);
    newer.setLastModified(2_000_000L);
    ElementSelectActivity.start(caller, 4102);
    Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
    ElementSelectActivity activity = Robolectric.buildActivity(ElementSelectActivity.class, intent).setup().get();
    // Gives the picker a second of main looper time to finish loading the folder listing.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    RecyclerView list = activity.findViewById(R.id.listView);
    // Without a measure and layout the RecyclerView has no child views to click.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    assertEquals(2, list.getAdapter().getItemCount());

    list.getChildAt(0).performClick();
    // Laid out again after the click so the rebound first row shows its use button.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    View use = list.getChildAt(0).findViewById(R.id.useButton);
    assertEquals(View.VISIBLE, use.getVisibility());
    use.performClick();

    assertTrue(activity.isFinishing());
    // The first row is the newer .svg, so its absolute path must come back under "path".
    assertEquals(newer.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    // The folder outlives the test.
    for (File file : new File[] {older, newer, new File(dir, "notes.txt")}) {
      file.delete();
    }
  }
}
