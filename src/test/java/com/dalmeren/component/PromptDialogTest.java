/*
 * Builds a PromptDialog on a bare activity with a listener that records or acts on each choice,
 * then clicks its buttons. The first test shows the listener gets true for the positive button and
 * false for the negative one, and that the dialog stays open until the listener closes it; the
 * second shows a single button leaves only the positive one.
 */
package com.dalmeren.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.dalmeren.ui.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The prompt that the agreement's reject path and every confirm in the app go through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DalmerenApplication does not compile yet
public class PromptDialogTest {

  @Test
  public void eachButtonReportsItsChoiceAndLeavesClosingToTheListener() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<Boolean> choices = new ArrayList<>();
    PromptDialog dialog = new PromptDialog(activity, "继续吗？", (d, confirm) -> choices.add(confirm))
        .setNegativeButton("放弃使用").setPositiveButton("继续使用");
    dialog.show();

    TextView positive = dialog.findViewById(R.id.promptPositive);
    TextView negative = dialog.findViewById(R.id.promptNegative);
    assertEquals("继续使用", positive.getText().toString());
    assertEquals("放弃使用", negative.getText().toString());
    positive.performClick();
    negative.performClick();

    // Both clicks reach the listener in order, and neither dismisses the dialog, since this
    // listener only records.
    assertEquals(List.of(true, false), choices);
    assertTrue(dialog.isShowing());
  }

  @Test
  public void aSingleButtonHidesTheNegativeOne() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PromptDialog dialog = new PromptDialog(activity, "提示", (d, confirm) -> d.dismiss()).setSingleButton("确定");
    dialog.show();

    assertEquals(View.GONE, dialog.findViewById(R.id.promptNegative).getVisibility());
    dialog.findViewById(R.id.promptPositive).performClick();
    // Here the listener's dismiss call is what closes the dialog.
    assertTrue(!dialog.isShowing());
  }
}
