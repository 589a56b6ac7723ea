/*
 * Drives a TimeRangeInfoListView through synthetic touch sequences over a single bar from 0 to
 * 1000 ms, then checks the bar's times and what the range callback recorded. newView sets up the
 * view and its scale, touch feeds it one event at a time, and the callback appends to the two
 * shared lists. JUnit builds a new test instance per test, so both lists start empty in each test.
 */
package com.dalmeren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.valnero.animation.widget.handdraw.TimeRangeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hand-draw editor's element time bars: a drag stretches a bar and is reported, a tap off the bars clears the selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeRangeInfoListViewTest {
  private final List<TimeRangeInfo> selected = new ArrayList<>();
  private final List<TimeRangeInfo> changed = new ArrayList<>();

  private TimeRangeInfoListView newView(TimeRangeInfo item) {
    TimeRangeInfoListView view = new TimeRangeInfoListView(RuntimeEnvironment.getApplication());
    new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
    view.setTimeRangeInfos(Collections.singletonList(item));
    view.setScale(100f, 0, 0, 5000L); // 100 px a second, time zero at x = 0
    view.setRangeCallback(new TimeRangeInfoListView.RangeCallback() {
      @Override
      protected void onRangeSelected(TimeRangeInfo item) {
        selected.add(item);
      }

      @Override
      protected void onRangeChanged(TimeRangeInfo item) {
        changed.add(item);
      }
    });
    return view;
  }

  private static void touch(TimeRangeInfoListView view, int action, float x) {
    long now = SystemClock.uptimeMillis();
    // Every event uses y = 10, so only x varies from touch to touch; obtain's last argument is the
    // meta state, here none.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, 10f, 0);
    // The event goes straight to onTouchEvent, with no dispatch through the parent.
    view.onTouchEvent(event);
    event.recycle();
  }

  @Test
  public void draggingTheRightEndStretchesTheBarAndReportsItOnRelease() {
    TimeRangeInfo item = new TimeRangeInfo();
    item.setTimeRange(0L, 1000L);
    TimeRangeInfoListView view = newView(item);

    // At 100 px a second the bar's right end sits at x = 100, so x = 98 lands 2 px inside that
    // end.
    touch(view, MotionEvent.ACTION_DOWN, 98f);
    touch(view, MotionEvent.ACTION_MOVE, 150f);
    // A move alone reports nothing; the change callback only comes with the release.
    assertEquals(0, changed.size());
    // The release is 100 px right of the press (198 - 98), which is 1 s, so the end goes from 1000
    // ms to 2000 ms while the start stays at 0.
    touch(view, MotionEvent.ACTION_UP, 198f);

    assertEquals(0L, item.getBeginTime());
    assertEquals(2000L, item.getEndTime());
    assertSame(item, selected.get(0));
    assertSame(item, changed.get(0));
  }

  @Test
  public void aTapOffTheBarsClearsTheSelection() {
    TimeRangeInfo item = new TimeRangeInfo();
    item.setTimeRange(0L, 1000L);
    TimeRangeInfoListView view = newView(item);
    // A tap at x = 50 (500 ms) lands inside the bar and selects it first.
    touch(view, MotionEvent.ACTION_DOWN, 50f);
    touch(view, MotionEvent.ACTION_UP, 50f);

    // x = 400 is 4 s, well past the bar's end at x = 100, so this tap hits no bar.
    touch(view, MotionEvent.ACTION_DOWN, 400f);
    touch(view, MotionEvent.ACTION_UP, 400f);

    assertFalse(item.isSelected());
    // Clearing is reported as a final onRangeSelected call with null.
    assertNull(selected.get(selected.size() - 1));
    assertEquals(0, changed.size());
  }
}
