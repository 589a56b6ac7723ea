/*
 * Checks how the colour panel reports to its listener: each swatch touched is passed on at once as
 * a change, and the confirm and cancel buttons end the pick with a flag and a colour. open builds
 * a bare activity, registers a listener that turns every callback into a line in events, and
 * commits the fragment synchronously. tapSwatch then sends a touch to the colour strip, and each
 * test compares the whole ordered list of events.
 */
package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The colour panel of the subtitle, doodle and canvas panels: live picks, confirm and cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubtitleColorFragmentTest {

  /**
   * Callback log written by open's listener. Colours are logged with Integer.toHexString, so -2
   * reads as fffffffe.
   */
  private final List<String> events = new ArrayList<>();

  private SubtitleColorFragment open(int color) {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    SubtitleColorFragment fragment = SubtitleColorFragment.newInstance(color);
    fragment.setOnSubtitleColorListener(new SubtitleColorFragment.SubtitleColorListener() {
      @Override
      public void onConfirm(boolean confirmed, int c) {
        events.add("confirm " + confirmed + " " + Integer.toHexString(c));
      }

      @Override
      public void onColorChanged(int c) {
        events.add("change " + Integer.toHexString(c));
      }
    });
    // commitNow rather than commit, so getView already returns the panel's views when the test
    // goes on.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  private static void tapSwatch(View strip, int index) {
    // Aims at the middle of the index-th cell, taking each cell as 36 dp wide. For index 5 at
    // density 1, x = 5.5 * 36 = 198 px; y = 5 stays near the strip's top edge.
    float x = (index + 0.5f) * 36 * strip.getResources().getDisplayMetrics().density;
    long now = SystemClock.uptimeMillis();
    // Only ACTION_DOWN is sent, so the strip is expected to report a colour on the first touch,
    // without a move or a release.
    strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
  }

  @Test
  public void aPickedSwatchIsReportedLiveAndConfirmedWithTrue() {
    SubtitleColorFragment fragment = open(-2);
    tapSwatch(fragment.getView().findViewById(R.id.color_drag_view), 5);
    fragment.getView().findViewById(R.id.btnSure).performClick();
    assertEquals(List.of("change ffff3b30", "confirm true ffff3b30"), events);
  }

  @Test
  public void cancelGoesBackToTheColourThePanelOpenedWith() {
    SubtitleColorFragment fragment = open(0xFF4CD964);
    tapSwatch(fragment.getView().findViewById(R.id.color_drag_view), 0);
    fragment.getView().findViewById(R.id.btnCancel).performClick();
    // Cancel reports false with the colour the panel opened with, not the swatch shown last.
    assertEquals(List.of("change ffffffff", "confirm false ff4cd964"), events);
  }

  @Test
  public void confirmWithoutAPickReportsNoColour() {
    SubtitleColorFragment fragment = open(-2);
    fragment.getView().findViewById(R.id.btnSure).performClick();
    // With no pick, confirm sends false and the opening colour, here -2 shown as fffffffe.
    assertEquals(List.of("confirm false fffffffe"), events);
  }
}
