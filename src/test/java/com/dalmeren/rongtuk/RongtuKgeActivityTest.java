/*
 * Opens the blend K-song screen with a bare intent and lets one second of looper time run its
 * posted setup. It then checks that help starts the help activity and that tapping finish with
 * nothing chosen shows no dialog.
 */
package com.dalmeren.rongtuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.dalmeren.ui.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The blend K-song screen: its help opens, and composing waits for a video or a background. */
@RunWith(RobolectricTestRunner.class)
public class RongtuKgeActivityTest {

  @Test
  public void helpOpensAndComposeNeedsVideoOrBackground() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RongtuKgeActivity.class);
    RongtuKgeActivity activity = Robolectric.buildActivity(RongtuKgeActivity.class, intent).setup().get();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    activity.findViewById(R.id.help).performClick();
    assertEquals(RongtuKgeHelpActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    activity.findViewById(R.id.finish).performClick();
    // No dialog has been shown in this test, so null means the finish tap opened none while
    // neither a video nor a background was set.
    assertNull(ShadowDialog.getLatestDialog());
  }
}
