/*
 * Drives the poster editor under Robolectric. Each test starts it from a bare FragmentActivity
 * through its start helper, then builds it from the intent that helper produced, opens the shape
 * menu dialog and taps a shape. The first test checks that the unit list gains a row and the
 * dialog closes. The second opens the new ring's settings and finds the inner-radius row by
 * walking the settings panel's view tree with seekTitled.
 */
package com.dalmeren.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.ui.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Poster editing: a shape picked from the shape menu joins the page and its list of units. */
@RunWith(RobolectricTestRunner.class)
public class HaiBaoEditActivityTest {

  @Test
  public void addsTheShapePickedFromTheShapeMenu() {
    // Robolectric only records a started activity and does not launch it, so the intent is read
    // back from the caller's shadow and passed to a second controller.
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    HaiBaoEditActivity.start(caller);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    HaiBaoEditActivity activity = Robolectric.buildActivity(HaiBaoEditActivity.class, intent).setup().get();
    RecyclerView units = activity.findViewById(R.id.list_view);

    activity.findViewById(R.id.menuAddShape).performClick();
    // The shape menu is a dialog, so its buttons are looked up in the latest shown dialog and not
    // in the activity.
    Dialog shapes = ShadowDialog.getLatestDialog();
    shapes.findViewById(R.id.ratio_circle).performClick();
    assertEquals(1, units.getAdapter().getItemCount());
    assertFalse(shapes.isShowing());
  }

  @Test
  public void ringSettingsStartTheInnerRadiusAtTheRingsInnerRadius() {
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    HaiBaoEditActivity.start(caller);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    // visible() attaches the window so the RecyclerView lays out its rows;
    // findViewHolderForAdapterPosition gives null for a row that has not been laid out.
    HaiBaoEditActivity activity = Robolectric.buildActivity(HaiBaoEditActivity.class, intent).setup().visible().get();
    RecyclerView units = activity.findViewById(R.id.list_view);

    activity.findViewById(R.id.menuAddShape).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.ratio_ring).performClick(); // outer radius 100, inner 70
    // Idling runs the adapter's pending update, so row 0 is laid out before its holder is read.
    ShadowLooper.idleMainLooper();
    units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.modify).performClick();
    ShadowLooper.idleMainLooper();

    // The value view is a sibling of the title, so the search climbs to the title's parent row and
    // looks the value up there.
    View inner = (View) seekTitled(activity.findViewById(R.id.menuContentLayout), "内环圆角").getParent();
    assertEquals("70.0", ((TextView) inner.findViewById(R.id.value_view)).getText().toString());
  }

  /**
   * Depth-first search for the first view with id title_view whose text equals title, returning
   * null when nothing matches; it casts any view carrying that id to TextView.
   */
  private static TextView seekTitled(View view, String title) {
    if (view.getId() == R.id.title_view && title.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = seekTitled(((ViewGroup) view).getChildAt(i), title);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
