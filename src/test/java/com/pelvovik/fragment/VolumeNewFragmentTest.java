/*
 * Adds the volume panel to a plain activity and drags its seek bar with real touch events. The
 * panel can be given a scene, a song or both, through setScene and setSound. The first test checks
 * that a drag reports a pause, that confirming reports "sure", and that every media object in the
 * scene gets the bar's value. The second gives the panel a song and then a scene, and checks that
 * only the scene's clip follows the bar while the song keeps its earlier volume.
 */
package com.pelvovik.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The volume panel of a template's scene: a drag pauses the player and sets every media's volume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VolumeNewFragmentTest {

  @Test
  public void aDragPausesAndSetsTheVolumeOfEveryMediaOfTheScene() throws Exception {
    Scene scene = new Scene();
    MediaObject first = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    MediaObject second = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    scene.addMedia(first);
    scene.addMedia(second);
    // The listener records its calls in order, so the test can check that the pause comes before
    // the sure.
    List<String> events = new ArrayList<>();
    VolumeNewFragment fragment = VolumeNewFragment.newInstance();
    fragment.setListener(new VolumeNewFragment.VolumeListener() {
      @Override
      public void onPause() {
        events.add("pause");
      }

      @Override
      public void onSure() {
        events.add("sure");
      }
    });
    // The scene is set before the fragment is attached, so the panel reads it when it builds its
    // views.
    fragment.setScene(scene);
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

    SeekBar bar = tapVolumeAt30(activity, fragment);
    fragment.getView().findViewById(R.id.btnSure).performClick();

    assertEquals(bar.getProgress(), first.getMixFactor());
    assertEquals(bar.getProgress(), second.getMixFactor());
    // The touch lands at 30% of the track. Rounding to a pixel can shift the progress slightly, so
    // a tolerance of 2 is allowed.
    assertEquals(30, bar.getProgress(), 2);
    // List.of is used for the expected order: the drag produces "pause" first, and the sure button
    // produces "sure".
    assertEquals(List.of("pause", "sure"), events);
  }

  @Test
  public void aPanelThatShowedASongThenTakesASceneLeavesTheSongsVolume() throws Exception {
    SoundInfo song = new SoundInfo();
    song.setMixFactor(80);
    Scene scene = new Scene();
    MediaObject clip = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    scene.addMedia(clip);
    VolumeNewFragment fragment = VolumeNewFragment.newInstance();
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    // The song and then the scene are set after the panel is attached, so the scene takes over
    // from a panel that already showed the song.
    fragment.setSound(song);
    fragment.setScene(scene);

    SeekBar bar = tapVolumeAt30(activity, fragment);

    assertEquals(bar.getProgress(), clip.getMixFactor());
    // The song's volume stays at 80, even though the drag changed the scene's clip.
    assertEquals(80, song.getMixFactor());
  }

  /** Lays the screen out at 480x800, checks the bar starts full, and taps it at 30 %. */
  private static SeekBar tapVolumeAt30(FragmentActivity activity, VolumeNewFragment fragment) {
    // The decor view is measured and laid out at a fixed 480×800, so the bar has a width and a
    // touch can be placed on it.
    android.view.View root = activity.getWindow().getDecorView();
    root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    SeekBar bar = fragment.getView().findViewById(R.id.sb_volume);
    // The bar starts at 100, so a value near 30 proves the drag changed it.
    assertEquals(100, bar.getProgress());
    float y = bar.getHeight() / 2f;
    // The track lies between the left and right padding. This x value is 30% of the way along the
    // track, measured from its left end.
    float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.3f;
    long now = SystemClock.uptimeMillis();
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    return bar;
  }
}
