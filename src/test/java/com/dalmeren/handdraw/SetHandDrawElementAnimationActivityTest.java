/*
 * Opens the element animation screen with 800 ms appear and disappear times and a 3000 ms maximum,
 * drives the appear seek bar's listener as a user drag, and checks both bars and the confirmed
 * result. The bars are percentages of the maximum: 800 ms shows as 26, 800/3000 truncated.
 */
package com.dalmeren.handdraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.handdraw.ElementAppearAnimationType;
import com.valnero.animation.widget.handdraw.ElementDisappearAnimationType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Setting a hand-draw element's animations: appear and disappear together never outlast the element. */
@RunWith(RobolectricTestRunner.class)
public class SetHandDrawElementAnimationActivityTest {

  @Test
  public void draggingTheAppearTimePastTheElementsSpanShortensTheDisappearTime() {
    Intent start = new Intent()
        .putExtra("element_appear_animation_type", ElementAppearAnimationType.values()[0])
        .putExtra("element_disappear_animation_type", ElementDisappearAnimationType.values()[0])
        .putExtra("element_appear_animation_duration", 800L)
        .putExtra("element_disappear_animation_duration", 800L)
        .putExtra("element_animation_max_duration", 3000L)
        .putExtra("hand_draw_type", 0);
    SetHandDrawElementAnimationActivity activity =
        Robolectric.buildActivity(SetHandDrawElementAnimationActivity.class, start).setup().get();
    SeekBar appear = activity.findViewById(R.id.appear_seekBar);
    SeekBar disappear = activity.findViewById(R.id.disappear_seekBar);
    assertEquals(26, appear.getProgress());

    // The listener is called directly with fromUser true, as a drag to 75% would call it. 75% of
    // 3000 is 2250 ms for appear, which leaves 750 ms, or 25%, for disappear.
    shadowOf(appear).getOnSeekBarChangeListener().onProgressChanged(appear, 75, true);
    assertEquals(25, disappear.getProgress());
    activity.findViewById(R.id.confirm).performClick();

    Intent result = shadowOf(activity).getResultIntent();
    assertEquals(2250L, result.getLongExtra("element_appear_animation_duration", 0));
    assertEquals(750L, result.getLongExtra("element_disappear_animation_duration", 0));
    // The appear type passed in must come back unchanged.
    assertEquals(ElementAppearAnimationType.values()[0], result.getSerializableExtra("element_appear_animation_type"));
  }
}
