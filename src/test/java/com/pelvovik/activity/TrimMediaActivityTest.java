/*
 * Checks the trim screen's two sliders by touching them at chosen fractions of their tracks, then
 * reads the kept range from the result that save returns. The window is measured and laid out by
 * hand before the taps, because each touch position is derived from a bar's width.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.pelvovik.R;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Trimming a media as the music pickers open it: the sliders set the kept range, save returns it in a scene. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrimMediaActivityTest {

  /**
   * Hits the bar at mid-height, a fraction of the way along the track between its side paddings.
   * For example, a 400 px bar with 20 px padding on each side is hit at x = 20 + 360 × 0.5 = 200
   * for 0.5. A down and an up 10 ms later make one tap.
   */
  private static void tap(SeekBar bar, float fraction) {
    float y = bar.getHeight() / 2f;
    float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
    long now = SystemClock.uptimeMillis();
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void theSlidersKeepAtLeastOneSecondAndSaveReturnsTheTrimmedScene() throws Exception {
    MediaObject media = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)); // 3 s
    Intent intent = TrimMediaActivity.createIntent(
        Robolectric.buildActivity(Activity.class).get(), media);
    ActivityController<TrimMediaActivity> controller =
        Robolectric.buildActivity(TrimMediaActivity.class, intent).setup();
    TrimMediaActivity activity = controller.get();
    View root = activity.getWindow().getDecorView();
    // Without this layout the bars would be 0 px wide and every tap would land at the left
    // padding.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    SeekBar startBar = activity.findViewById(R.id.sb_start);
    SeekBar endBar = activity.findViewById(R.id.sb_end);

    tap(endBar, 0.5f);    // end at about 1.5 s
    tap(startBar, 0.45f); // start moved too close: it gives way to keep 1 s
    // Progress counts milliseconds, so the kept range must be exactly 1000 ms.
    assertEquals(1000, endBar.getProgress() - startBar.getProgress());
    // The end may be 60 ms off either way, because a tap lands on a pixel rather than on an exact
    // value.
    assertEquals(1500, endBar.getProgress(), 60);

    activity.findViewById(R.id.btn_save).performClick();
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    Scene scene = shadow.getResultIntent().getParcelableExtra(CropRotateMirrorActivity.EXTRA_SCENE);
    MediaObject trimmed = scene.getAllMedia().get(0);
    // Trim points are in seconds, progress / 1000, so 1500 becomes 1.5.
    assertEquals(startBar.getProgress() / 1000f, trimmed.getTrimStart(), 0.001f);
    assertEquals(endBar.getProgress() / 1000f, trimmed.getTrimEnd(), 0.001f);
  }
}
