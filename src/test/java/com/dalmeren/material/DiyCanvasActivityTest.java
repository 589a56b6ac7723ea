package com.dalmeren.material;

import static org.junit.Assert.assertTrue;

import com.solvalin.wordsaying.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The canvas screen: its menu panel opens and closes, and back leaves the screen once no panel is open. */
@RunWith(RobolectricTestRunner.class)
public class DiyCanvasActivityTest {

  @Test
  public void backLeavesAfterMenuReopenedWhileClosing() {
    DiyCanvasActivity screen = Robolectric.buildActivity(DiyCanvasActivity.class).setup().visible().get();
    screen.findViewById(R.id.menuBackground).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    screen.onBackPressed(); // the panel slides down
    screen.findViewById(R.id.menuBackground).performClick(); // and is opened again before it is gone
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    screen.onBackPressed(); // closes the panel
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    screen.onBackPressed(); // leaves

    assertTrue(screen.isFinishing());
  }
}
