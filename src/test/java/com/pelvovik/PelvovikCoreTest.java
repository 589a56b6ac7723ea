/*
 * Unit tests under Robolectric for five separate pieces: CustomLoadingView's error and retry
 * states, ExtSeekBar2's min mode, PipSortList's reordering by timeline overlap,
 * ExportConfiguration's output size, and CaptionRefreshHelper's handling of a template caption.
 * The loading view's labels are located by their text with the findText helper rather than by id.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.BaseVirtual;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.edit.ui.CaptionRefreshHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The export set-up, and the loading and seek views that the editor's panels rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PelvovikCoreTest {

  @Test
  public void retryShowsTheSpinnerOnlyWhenTheListenerReloaded() {
    CustomLoadingView view = new CustomLoadingView(RuntimeEnvironment.getApplication());
    // A one-element array lets the anonymous listener read a flag that the test flips later, as
    // Java requires captured locals to be effectively final.
    final boolean[] reload = {false};
    view.setListener(new CustomLoadingView.OnCustomLoadingListener() {
      @Override
      public boolean reloadLoading() {
        return reload[0];
      }

      @Override
      public void onCancel() {
      }
    });
    view.loadError("offline");
    TextView retry = findText(view, "点击重试");
    assertEquals(View.VISIBLE, retry.getVisibility());
    // With reloadLoading returning false, the click leaves the error text shown.
    retry.performClick();
    assertTrue(findText(view, "offline") != null);

    reload[0] = true;
    retry.performClick();
    // Once reloadLoading returns true, the click hides the retry label and the loading text
    // appears.
    assertEquals(View.GONE, retry.getVisibility());
    assertTrue(findText(view, "加载中…") != null);

    // The false argument shows the error without offering the retry label.
    view.loadError("no retry", false);
    assertEquals(View.GONE, retry.getVisibility());
  }

  @Test
  public void aSeekBarInMinModeNeverGoesBelowOne() {
    ExtSeekBar2 seekBar = new ExtSeekBar2(RuntimeEnvironment.getApplication());
    seekBar.setMax(100);
    seekBar.setProgress(0);
    // Progress was 0 before min mode. Turning the mode on lifts it to 1, a later setProgress(0) is
    // also raised to 1, and 40 passes unchanged.
    seekBar.setMin(true);
    assertEquals(1, seekBar.getProgress());
    seekBar.setProgress(0);
    assertEquals(1, seekBar.getProgress());
    seekBar.setProgress(40);
    assertEquals(40, seekBar.getProgress());
  }

  @Test
  public void theLevelPanelMovesAPipOnlyAmongThoseThatOverlapIt() {
    MOInfo a = new MOInfo();
    a.setTimelineRange(0, 1000, false);
    MOInfo b = new MOInfo();
    b.setTimelineRange(500, 1500, false);
    MOInfo c = new MOInfo();
    c.setTimelineRange(2000, 3000, false);
    // a and b share 500 to 1000, while c overlaps neither.
    PipSortList list = new PipSortList();
    list.add(a);
    list.add(b);
    list.add(c);
    // top(a) moves a past its one overlapping neighbour b and returns b, giving b, a, c; top(c)
    // finds no overlap and returns null; bottom(a) swaps them back.
    assertEquals(b, list.top(a, false, false));
    assertEquals(java.util.Arrays.asList(b, a, c), list);
    assertEquals(null, list.top(c, false, false));
    assertEquals(b, list.bottom(a, false, false));
    assertEquals(java.util.Arrays.asList(a, b, c), list);
  }

  @Test
  public void theExportSizeKeepsTheMinimumSideAndTheRatioInEvenPixels() {
    ExportConfiguration config = new ExportConfiguration();
    BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
    // 16:9 gives 1280 by 720, and 9:16 gives the transpose, so 720 is always the shorter side in
    // these cases.
    config.getVideoOutputSize(16 / 9f, size);
    assertEquals(1280, size.width);
    assertEquals(720, size.height);
    config.getVideoOutputSize(9 / 16f, size);
    assertEquals(720, size.width);
    assertEquals(1280, size.height);
    // 4 / 3.01 is about 1.3289, and 720 times that is about 956.8; the expected width 956 is even
    // and not above the exact product.
    config.getVideoOutputSize(4 / 3.01f, size);
    assertEquals(956, size.width);
  }

  @Test
  public void templateCaptionIsRemeasuredAndKeepsItsStart() {
    WordInfoExt word = new WordInfoExt();
    word.setTimeline(2000, 5000);
    word.setTemplate(true);
    word.setFontSize(true);
    ArrayList<WordInfoExt> words = new ArrayList<>();
    words.add(word);
    int[] done = new int[1];
    // The counter records how many times the helper reports it is done.
    CaptionRefreshHelper helper = new CaptionRefreshHelper(() -> done[0]++);

    // false means nothing is left waiting. The caption keeps its 2000 to 5000 range, its
    // previous-time-from becomes 0, its font-size flag is cleared, and the callback runs once.
    boolean waiting = helper.refreshTemplates(words);

    assertFalse(waiting);
    assertEquals(2000, word.getStart());
    assertEquals(5000, word.getEnd());
    assertEquals(0, word.getPreviousTimeFrom());
    assertFalse(word.isFontSize());
    assertEquals(1, done[0]);
  }

  /**
   * Iterative depth-first search with an explicit stack. contentEquals compares the view's
   * CharSequence, which may carry spans, with the plain string, and null is returned when no
   * TextView matches.
   */
  private static TextView findText(View view, String text) {
    List<View> stack = new ArrayList<>();
    stack.add(view);
    while (!stack.isEmpty()) {
      View v = stack.remove(stack.size() - 1);
      if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
        return (TextView) v;
      }
      if (v instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
          stack.add(((ViewGroup) v).getChildAt(i));
        }
      }
    }
    return null;
  }
}
