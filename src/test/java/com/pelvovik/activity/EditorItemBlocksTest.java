package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.data.LocalData;
import com.pelvovik.R;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.VECore;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.media.TimelineConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;

/** Items added in the text/sticker, effect and filter tabs are tapped on their blocks on the data track, and their rows act on them. */
@RunWith(RobolectricTestRunner.class)
public class EditorItemBlocksTest {

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    LocalData.get().clear();
  }

  private static void tap(EditActivity editor, float x, float y) {
    long now = SystemClock.uptimeMillis();
    editor.dataGroupView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    editor.dataGroupView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
  }

  /**
   * A tap beside the blocks (before the timeline's start) clears the selection, then taps at startMs + 100 ms,
   * row by row from the top, until the block of item is selected; returns the selected item.
   */
  static Object tapBlock(EditActivity editor, int startMs, Object item) {
    float start = editor.getResources().getDisplayMetrics().widthPixels / 2f;
    tap(editor, start / 2, 10);
    float x = start + (startMs + 100) / 1000f / TimelineConstants.scale * TimelineConstants.baseWidth;
    for (int row = 0; row < 6; row++) {
      tap(editor, x, row * TimelineConstants.LEVEL_HEIGHT + 10);
      if (editor.dataGroupView.getCurrentData() != null && editor.dataGroupView.getCurrentData().getData() == item) {
        break;
      }
    }
    return editor.dataGroupView.getCurrentData() == null ? null : editor.dataGroupView.getCurrentData().getData();
  }

  private static boolean shows(EditActivity editor, int row) {
    return editor.editMenuFragment.getView().findViewById(row).getVisibility() == View.VISIBLE;
  }

  @Test
  public void aSavedWordAndAStickerAreTappedOnTheTextTabsTrack() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_new_text).performClick();
    Fragment text = EditorMenuActionsTest.panel(editor);
    ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hello");
    text.getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    StickerInfo sticker = new StickerInfo();
    sticker.setId(77);
    sticker.setTimelineRange(0, 4000);
    editor.paramHandler.addData(sticker, true);

    editor.findViewById(R.id.rb_sticker).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(editor.dataGroupView.isShown());
    // No empty panel over the menu: taps on the preview reach its items (isInside).
    assertEquals(View.GONE, editor.findViewById(R.id.ll_menu_fragment).getVisibility());
    WordInfoExt word = editor.paramHandler.getWordList().get(0);
    assertSame(word, tapBlock(editor, word.getStart(), word));
    assertTrue(shows(editor, R.id.ll_menu3_text));
    // Its row's style opens the text panel on it: bold.
    editor.editMenuFragment.getView().findViewById(R.id.btn_text_style).performClick();
    EditorMenuActionsTest.panel(editor).getView().findViewById(R.id.btn_bold).performClick();
    assertTrue(word.getCaptionItem().isBold());
    EditorMenuActionsTest.panel(editor).getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertSame(sticker, tapBlock(editor, 0, sticker));
    assertTrue(shows(editor, R.id.ll_menu3_sticker));
  }

  @Test
  public void aTappedStickerIsCutToThePlayheadFromTheToolbar() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    StickerInfo sticker = new StickerInfo();
    sticker.setTimelineRange(0, 4000);
    editor.paramHandler.addData(sticker, true);
    editor.findViewById(R.id.rb_sticker).performClick();
    ShadowLooper.idleMainLooper();
    assertSame(sticker, tapBlock(editor, 0, sticker));

    // At 1 s the toolbar's left cut makes the sticker start there; its block is drawn from there too.
    editor.getEditor().seekTo(1f);
    editor.findViewById(R.id.preview_spilt_left).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1000, sticker.getStart());
    assertEquals(4000, sticker.getEnd());
  }

  /** The effect panel's second effect (Invert) picked in the effect tab, the panel closed with Sure. */
  static ExtEffectInfo anEffectFromThePanel(EditActivity editor) throws Exception {
    editor.findViewById(R.id.rb_effect).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_effects).performClick();
    Fragment panel = EditorMenuActionsTest.panel(editor);
    RecyclerView list = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    list.getChildAt(1).findViewById(R.id.ll_effect).performClick();
    EditorContentPanelsTest.await(() -> !editor.paramHandler.getEffectList().isEmpty());
    panel.getView().findViewById(R.id.btnSure).performClick();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    return editor.paramHandler.getEffectList().get(0);
  }

  @Test
  public void anEffectAParticleAndAFilterAreTappedOnTheirTabsTracks() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      EditActivity editor = EditorJobsTest.openEditor();
      ExtEffectInfo effect = anEffectFromThePanel(editor);
      // It lasts from the playhead: three seconds, the length of an effect without its own.
      assertEquals(0, effect.getStart());
      assertEquals(3000, effect.getEnd());
      assertSame(effect, tapBlock(editor, 0, effect));
      assertTrue(shows(editor, R.id.ll_menu3_effect));

      // A particle, as the particle panel hands its particles over when it closes, is on the effect tab's track too.
      ParticleInfo particle = new ParticleInfo(null, null);
      particle.setTimeline(1f, 2f);
      editor.paramHandler.addParticleList(Collections.singletonList(particle), true);
      editor.findViewById(R.id.rb_effect).performClick();
      ShadowLooper.idleMainLooper();
      assertSame(particle, tapBlock(editor, 1000, particle));
      assertTrue(shows(editor, R.id.ll_menu3_particle));

      // The filter tab opens its panel (no filter yet): Warm, then the filter on its track.
      editor.findViewById(R.id.rb_filter).performClick();
      Fragment panel = EditorMenuActionsTest.panel(editor);
      EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2).getChildAt(1).findViewById(R.id.icon).performClick();
      EditorContentPanelsTest.await(() -> !editor.paramHandler.getFilterList().isEmpty());
      panel.getView().findViewById(R.id.btnSure).performClick();
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
      FilterInfo filter = editor.paramHandler.getFilterList().get(0);
      assertSame(filter, tapBlock(editor, filter.getStart(), filter));
      assertTrue(shows(editor, R.id.ll_menu3_filter));
      // Its row's filter opens the panel on it: Original picked instead of Warm.
      editor.editMenuFragment.getView().findViewById(R.id.btn_filter3).performClick();
      panel = EditorMenuActionsTest.panel(editor);
      EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2).getChildAt(0).findViewById(R.id.icon).performClick();
      EditorContentPanelsTest.await(() -> "Original".equals(filter.getName()));
      assertEquals("Original", filter.getName());
      assertEquals(1, editor.paramHandler.getFilterList().size());
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  @Test
  public void aTappedEffectIsCopiedDeletedAndSplitFromItsRow() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      EditActivity editor = EditorJobsTest.openEditor();
      ExtEffectInfo effect = anEffectFromThePanel(editor);
      tapBlock(editor, 0, effect);
      View menu = editor.editMenuFragment.getView();

      // Copied at 1 s: as long as the effect, up to the end of the 4 s video.
      editor.getEditor().seekTo(1f);
      menu.findViewById(R.id.btn_effect_copy).performClick();
      ShadowLooper.idleMainLooper();
      List<ExtEffectInfo> effects = editor.paramHandler.getEffectList();
      assertEquals(2, effects.size());
      ExtEffectInfo copy = effects.get(1);
      assertEquals(1000, copy.getStart());
      assertEquals(4000, copy.getEnd());
      assertEquals(effect.getFilterId(), copy.getFilterId());

      // The row's delete removes the tapped effect, the copy stays.
      menu.findViewById(R.id.btn_effect_delete).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(1, effects.size());
      assertSame(copy, effects.get(0));

      // The copy tapped and split at 2 s: its two halves.
      tapBlock(editor, 1000, copy);
      editor.getEditor().seekTo(2f);
      menu.findViewById(R.id.btn_effect_split).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(2, effects.size());
      assertEquals(2000, copy.getEnd());
      assertEquals(2000, effects.get(1).getStart());
      assertEquals(4000, effects.get(1).getEnd());
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  /** A tapped effect's Edit: None clears it, then the panel's effect is a new one at the playhead. */
  @Test
  public void anEditedEffectClearedByNoneIsReplacedByANewOne() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      EditActivity editor = EditorJobsTest.openEditor();
      ExtEffectInfo effect = anEffectFromThePanel(editor);
      tapBlock(editor, 0, effect);
      editor.getEditor().seekTo(1f);
      editor.editMenuFragment.getView().findViewById(R.id.btn_effect_edit).performClick();
      Fragment panel = EditorMenuActionsTest.panel(editor);
      RecyclerView list = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
      panel.getView().findViewById(R.id.sort_none).performClick();
      assertTrue(editor.paramHandler.getEffectList().isEmpty());

      list.getChildAt(1).findViewById(R.id.ll_effect).performClick();
      EditorContentPanelsTest.await(() -> !editor.paramHandler.getEffectList().isEmpty());
      ExtEffectInfo added = editor.paramHandler.getEffectList().get(0);
      assertEquals(1000, added.getStart());
      assertEquals(4000, added.getEnd());
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  /** The filter tab's new adjustment: brightness dragged 50 to 62 on its laid-out slider, one Sure; one adjustment on the track. */
  @Test
  public void aNewAdjustmentIsOneFilterWithItsBlock() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      EditActivity editor = EditorJobsTest.openEditor();
      // The filter tab opens its panel while there is no filter: closed as it is.
      editor.findViewById(R.id.rb_filter).performClick();
      EditorMenuActionsTest.panel(editor).getView().findViewById(R.id.btnSure).performClick();
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
      editor.editMenuFragment.getView().findViewById(R.id.btn_new_adjust).performClick();
      Fragment panel = EditorMenuActionsTest.panel(editor);
      View root = panel.getView();
      root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      root.layout(0, 0, 360, root.getMeasuredHeight());
      SeekBar bar = root.findViewById(R.id.sbar_range);
      assertEquals(50, bar.getProgress());
      float y = bar.getTop() + bar.getHeight() / 2f;
      float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
      float from = bar.getLeft() + bar.getPaddingLeft() + width * .5f;
      float to = bar.getLeft() + bar.getPaddingLeft() + width * .62f;
      long now = SystemClock.uptimeMillis();
      root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
      root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
      root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
      assertEquals(62, bar.getProgress());
      root.findViewById(R.id.btnSure).performClick();
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

      assertNull(EditorMenuActionsTest.panel(editor));
      assertEquals(1, editor.paramHandler.getFilterList().size());
      FilterInfo adjustment = editor.paramHandler.getFilterList().get(0);
      // At the playhead for 3 s, brightened.
      assertEquals(0, adjustment.getStart());
      assertEquals(3000, adjustment.getEnd());
      assertTrue(adjustment.getMediaParamImp().getBrightness() > 0);
      assertSame(adjustment, tapBlock(editor, 0, adjustment));
      assertEquals(35, editor.dataGroupView.getCurrentData().getType());
      assertTrue(shows(editor, R.id.ll_menu3_filter));
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }
}
