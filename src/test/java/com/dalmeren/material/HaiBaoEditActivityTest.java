package com.dalmeren.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.ui.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Poster editing: a shape picked from the shape menu joins the page and its list of units. */
@RunWith(RobolectricTestRunner.class)
public class HaiBaoEditActivityTest {

  @Test
  public void addsTheShapePickedFromTheShapeMenu() {
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    HaiBaoEditActivity.start(caller);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    HaiBaoEditActivity activity = Robolectric.buildActivity(HaiBaoEditActivity.class, intent).setup().get();
    RecyclerView units = activity.findViewById(R.id.list_view);

    activity.findViewById(R.id.menuAddShape).performClick();
    Dialog shapes = ShadowDialog.getLatestDialog();
    shapes.findViewById(R.id.ratio_circle).performClick();
    assertEquals(1, units.getAdapter().getItemCount());
    assertFalse(shapes.isShowing());
  }
}
