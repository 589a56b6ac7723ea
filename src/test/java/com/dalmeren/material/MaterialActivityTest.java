/*
 * Opens the material-template screen under a 360x640dp configuration and taps its ratio menu. It
 * then taps the 3:4 cell of the ratio grid and, once the layout settles, checks the
 * width-to-height ratio of the edit view.
 */
package com.dalmeren.material;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import com.dalmeren.ui.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;

/** The material-template screen: the ratio picked in its 比例 menu shapes the edit area. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MaterialActivityTest {

  @Test
  public void ratioPickedInTheMenuShapesTheEditArea() {
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    MaterialActivity.start(caller, false);
    MaterialActivity activity = Robolectric.buildActivity(MaterialActivity.class, shadowOf(caller).getNextStartedActivity())
        .setup().visible().get();
    PhoneSize.tap(activity.findViewById(R.id.leftText1));
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    GridView ratios = activity.findViewById(R.id.gridView);
    ratios.setSelection(4); // scrolled to 3:4, after 无, 9:16, 16:9 and 1:1
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    // setSelection only scrolls, so the cell must still be tapped. A GridView's children are only
    // its visible cells, so the adapter position becomes a child index by subtracting the first
    // visible position: position 4 with first visible 2 is child 2.
    PhoneSize.tap(ratios.getChildAt(4 - ratios.getFirstVisiblePosition()));
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    View area = activity.findViewById(R.id.edit_view);
    // 3/4 is 0.75; the 0.01 tolerance absorbs pixel rounding in the measured sizes.
    assertEquals(3f / 4f, (float) area.getWidth() / area.getHeight(), 0.01f);
  }
}
