/*
 * Tests two editor views, each sized by a measure and layout pass with exact sizes and driven by
 * raw touch events. The crop view reports its frame as fractions of the view. The frame starts as
 * the whole view, shrinks to the largest centred frame of a given width-to-height ratio, and can
 * be dragged but not pushed outside the view. The touch view must count a selected layer as
 * visible only during its time on the composition.
 */
package com.dalmeren.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.lansosdk.box.LSOLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The crop frame of the layer crop dialogs and the selected layer's frame of the LanSo editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LSOEditViewsTest {

  private static void layout(View view, int w, int h) {
    view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, w, h);
  }

  private static void touch(View view, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
    // Calls onTouchEvent directly, skipping dispatch, and then recycles the pooled event.
    view.onTouchEvent(e);
    e.recycle();
  }

  @Test
  public void cropFrameIsTheLargestCentredOneOfTheRatioAndReportsFractions() {
    LSOEditCropView crop = new LSOEditCropView(RuntimeEnvironment.getApplication());
    layout(crop, 400, 800);
    assertEquals(new RectF(0, 0, 1, 1), crop.getCropPercentArea());
    crop.setWhRatio(1f);
    // In a 400 × 800 view a 1:1 frame is 400 × 400, centred from y 200 to 600, which is 0.25 to
    // 0.75.
    assertEquals(new RectF(0, 0.25f, 1, 0.75f), crop.getCropPercentArea());
  }

  @Test
  public void draggingTheFrameMovesItButNeverOutOfTheView() {
    LSOEditCropView crop = new LSOEditCropView(RuntimeEnvironment.getApplication());
    layout(crop, 400, 800);
    crop.setWhRatio(1f);
    touch(crop, MotionEvent.ACTION_DOWN, 200, 400);
    // A 1000 px downward drag would move the frame's top to y 1200; it stops at the bottom edge
    // instead, at 400 to 800, which is 0.5 to 1.
    touch(crop, MotionEvent.ACTION_MOVE, 200, 1400);
    touch(crop, MotionEvent.ACTION_UP, 200, 1400);
    assertEquals(new RectF(0, 0.5f, 1, 1), crop.getCropPercentArea());
  }

  @Test
  public void layerFrameShowsOnlyWithinTheLayersTimeOnTheComposition() {
    LSOEditTouchView touchView = new LSOEditTouchView(RuntimeEnvironment.getApplication());
    layout(touchView, 600, 600);
    LSOLayer layer = new LSOLayer(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 1_000_000L, 2_000_000L);
    // Going by the assertions, the layer shows from 1_000_000 for 2_000_000, that is up to
    // 3_000_000. Selecting it at 500_000 falls before its start, so there is no frame.
    touchView.setSelectedLayer(layer, 500_000L);
    assertFalse(touchView.isLayerVisibleNow());
    assertNull(touchView.getLayerFrame());
    touchView.setCurrentTime(2_000_000L);
    assertTrue(touchView.isLayerVisibleNow());
    // 3_000_001 is one past the end at 3_000_000, so the layer is hidden again.
    touchView.setCurrentTime(3_000_001L);
    assertFalse(touchView.isLayerVisibleNow());
  }
}
