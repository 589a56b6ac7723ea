/*
 * Tests the music clip bar by laying it out 1048 px wide, giving it a duration and a start and
 * end, and then sending a down event at one x and an up event at another. Each test then checks
 * the start and end fractions that the range listener last wrote into the shared array.
 */
package com.dalmeren.subtitles.subviews;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The music clip bar that the music panels read the used part of a track from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClipMusicViewTest {
  /**
   * Holds the start and end fractions from the most recent listener call, and each test reads it
   * after its drag.
   */
  private final float[] reported = new float[2];

  private ClipMusicView barOf(int duration, int start, int end) {
    ClipMusicView view = new ClipMusicView(RuntimeEnvironment.getApplication());
    // 24 px handles at both ends leave a 1000 px track.
    view.layout(0, 0, 1048, 100);
    view.setRange(duration, start, end, (left, right, startPercent, endPercent) -> {
      reported[0] = startPercent;
      reported[1] = endPercent;
    });
    return view;
  }

  private void drag(ClipMusicView view, float fromX, float toX) {
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
    view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 50, 0));
  }

  @Test
  public void draggingTheStartHandleReportsTheNewStartAndKeepsTheEnd() {
    ClipMusicView view = barOf(200, 50, 150);
    // The start handle sits at 24 + 50 / 200 × 1000 = 274 px, and releasing at 124 gives (124 −
    // 24) / 1000 = 0.1, while the end stays at 150 / 200 = 0.75.
    drag(view, 274, 124);
    assertEquals(0.1f, reported[0], 1e-4f);
    assertEquals(0.75f, reported[1], 1e-4f);
  }

  @Test
  public void handlesNeverCrossAndAnUnsetEndMeansTheWholeTrack() {
    ClipMusicView view = barOf(200, 50, 0);
    // With an end of 0 the end handle sits at 24 + 1000 = 1024. Releasing it at 100 would give
    // 0.076, but the assertions expect it to stop at the start's 0.25.
    drag(view, 1024, 100);
    assertEquals(0.25f, reported[0], 1e-4f);
    assertEquals(0.25f, reported[1], 1e-4f);
  }
}
