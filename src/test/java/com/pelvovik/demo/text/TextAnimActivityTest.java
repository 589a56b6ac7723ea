/*
 * Launches the text animation screen with three timed lines and polls its view model until all
 * three words are built. The view model builds them off the main thread, so each test loops on a
 * short sleep plus a main-looper idle, for at most 200 rounds of 10 ms. The first test checks the
 * order of the captions, their times in milliseconds and their keyframes. The second opens the
 * subtitle list and taps the first line's delete mark, then checks that both the text nodes and
 * the words lose that line.
 */
package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.demo.text.widget.SubtitleListView;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.vecore.Music;
import com.vecore.models.AnimationObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testsupport.PhoneSize;

/** The text animation video: each line becomes a caption that the next lines push up until the last one ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextAnimActivityTest {

  @Test
  public void eachLineIsACaptionPushedUpByTheLinesAfterIt() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // The nodes are given out of order. The words come back sorted by start time, so "first" (0 to
    // 1 s) ends up at index 0.
    ArrayList<TextNode> nodes = new ArrayList<>(Arrays.asList(
        new TextNode(1f, 2f, "second"), new TextNode(0f, 1f, "first"), new TextNode(2f, 3.5f, "third")));
    // 3.5f is the total length in seconds, which matches the last node's end. The music list is
    // empty and every other launch argument is null.
    TextAnimActivity screen = Robolectric.buildActivity(TextAnimActivity.class, TextAnimActivity.createLaunchIntent(
        RuntimeEnvironment.getApplication(), 3.5f, null, new ArrayList<Music>(), nodes, null, null)).setup().get();
    TextAnimActivityViewModel vm = new ViewModelProvider(screen).get(TextAnimActivityViewModel.class);
    for (int i = 0; i < 200 && vm.words.size() < 3; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }

    assertEquals(3, vm.words.size());
    WordInfoExt first = vm.words.get(0);
    assertEquals("first", first.getText());
    assertEquals(0, first.getStart());
    // A caption stays on screen until the last line ends, so "first" runs from 0 to 3.5 s, which
    // is 3500 ms, even though its own line ends at 1 s.
    assertEquals(3500, first.getEnd());
    List<AnimationObject> frames = first.getCaption().getKeyFrameAnimateList();
    // The first caption has five keyframes: its starting position plus the moves made as the two
    // later lines push it up.
    assertEquals(5, frames.size());
    RectF start = frames.get(0).getRectPosition();
    RectF last = frames.get(frames.size() - 1).getRectPosition();
    // A smaller bottom means the caption ends higher on screen than it started.
    assertTrue(last.bottom < start.bottom);
    // The last push starts at 2.0 s, when "third" begins. It lasts min(1.5 × 0.9, 0.4) = 0.4 s,
    // because "third" is 1.5 s long, so the frame sits at 2.4 s.
    assertEquals(2.0f + Math.min(1.5f * 0.9f, 0.4f), frames.get(4).getAtTime(), 1e-4);
    WordInfoExt third = vm.words.get(2);
    assertEquals(2000, third.getStart());
    // Nothing comes after the last line, so its caption keeps a single keyframe and is never
    // pushed.
    assertEquals(1, third.getCaption().getKeyFrameAnimateList().size());
  }

  /** At phone size, the subtitle list (the edit button): the first line's delete mark, tapped where it is laid out, takes
   * its caption out of the words that the next rebuild reuses. */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aDeletedSubtitleLeavesTheWords() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ArrayList<TextNode> nodes = new ArrayList<>(Arrays.asList(
        new TextNode(0f, 1f, "first"), new TextNode(1f, 2f, "second"), new TextNode(2f, 3.5f, "third")));
    // visible() is needed here because the delete mark is reached by real touch events sent
    // through the window.
    TextAnimActivity screen = Robolectric.buildActivity(TextAnimActivity.class, TextAnimActivity.createLaunchIntent(
        RuntimeEnvironment.getApplication(), 3.5f, null, new ArrayList<Music>(), nodes, null, null)).setup().visible().get();
    TextAnimActivityViewModel vm = new ViewModelProvider(screen).get(TextAnimActivityViewModel.class);
    for (int i = 0; i < 200 && vm.words.size() < 3; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    // The word object is kept so the test can later check that this same instance was removed.
    WordInfoExt first = vm.words.get(0);

    PhoneSize.tap(screen.findViewById(R.id.btnEdit));
    SubtitleListView list = screen.findViewById(R.id.list);
    PhoneSize.onScreen(list);
    int[] at = new int[2];
    list.getLocationInWindow(at);
    // The delete mark sits at the list's right edge, so the touch lands one pixel inside that
    // edge, in window coordinates.
    float x = at[0] + list.getWidth() - 1;
    // 0.5 s falls inside the first line (0 to 1 s), so this y value lands on that line's row.
    float y = at[1] + list.timeToY(0.5f);
    long now = SystemClock.uptimeMillis();
    // The events are sent to the root view so that normal hit testing carries them down to the
    // list at these window coordinates.
    list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    ShadowLooper.idleMainLooper();

    // One of the three nodes is gone, and the words drop the deleted line's own word object
    // instead of rebuilding all three.
    assertEquals(2, vm.textNodes.size());
    assertFalse(vm.words.contains(first));
    assertEquals(2, vm.words.size());
  }
}
