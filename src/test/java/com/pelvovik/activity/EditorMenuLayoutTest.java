package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmeren.data.LocalData;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.VECore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;
import testsupport.PhoneSize;

/** At phone size the editor's bottom menu shows the row of its state (the edit tab, a tapped clip, a tapped sticker) on the screen, and its export and edit controls; the same on a pad; after a panel's Sure and on Back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorMenuLayoutTest {

  private static final int[] ROWS = {R.id.ll_menu_edit, R.id.ll_menu_audio, R.id.ll_menu_text, R.id.ll_menu_pip,
      R.id.ll_menu_effect, R.id.ll_menu_filter, R.id.ll_menu_beauty, R.id.ll_menu_background, R.id.ll_menu_proportion,
      R.id.ll_menu_watermark, R.id.ll_menu3_speed, R.id.ll_menu3_anim, R.id.ll_menu3_segment, R.id.ll_menu3_edit,
      R.id.ll_menu3_text, R.id.ll_menu3_sticker, R.id.ll_menu3_audio, R.id.ll_menu3_del_copy, R.id.ll_menu3_pip,
      R.id.ll_menu3_filter, R.id.ll_menu3_volume, R.id.ll_menu3_watermark, R.id.ll_menu3_effect,
      R.id.ll_menu3_text_template, R.id.ll_menu3_particle, R.id.ll_menu3_morph};

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() throws Exception {
    VECore.acceptKeyForTest(false);
    LocalData.get().clear();
    setPad(false);
  }

  /** UIConfiguration's pad flag has no setter (it comes in the configuration's parcel): set as that parcel sets it. */
  private static void setPad(boolean pad) throws Exception {
    Field field = UIConfiguration.class.getDeclaredField("pad");
    field.setAccessible(true);
    field.setBoolean(SdkEntry.getSdkService().getUIConfig(), pad);
  }

  /** The one row of the menu that shows; each of its buttons is laid out on the screen (scrolled to), can be tapped and says what it does. */
  private static ViewGroup shownRow(EditActivity editor) {
    View menu = editor.editMenuFragment.getView();
    ViewGroup shown = null;
    for (int id : ROWS) {
      ViewGroup row = menu.findViewById(id);
      if (row.getVisibility() == View.VISIBLE) {
        assertNull("one row shows", shown);
        shown = row;
      }
    }
    int buttons = 0;
    for (int i = 0; i < shown.getChildCount(); i++) {
      View button = shown.getChildAt(i);
      if (button.getVisibility() != View.VISIBLE) {
        continue;
      }
      buttons++;
      assertTrue(button.isClickable());
      SelectMediaActivityTest.onScreen(button);
      assertFalse(label(button).isEmpty());
    }
    assertTrue(buttons > 0);
    // The row stands on one of the menu's horizontally scrolling lines.
    assertTrue(shown.getParent().getParent() instanceof HorizontalScrollView);
    for (View v = shown; v != menu; v = (View) v.getParent()) {
      assertEquals(View.VISIBLE, v.getVisibility());
    }
    return shown;
  }

  private static String label(View button) {
    if (button instanceof TextView) {
      return ((TextView) button).getText().toString();
    }
    StringBuilder text = new StringBuilder();
    for (int i = 0; button instanceof ViewGroup && i < ((ViewGroup) button).getChildCount(); i++) {
      text.append(label(((ViewGroup) button).getChildAt(i)));
    }
    return text.toString();
  }

  /** A sticker in the editor's data, selected on the sticker tab's data track. */
  static StickerInfo selectSticker(EditActivity editor) {
    StickerInfo sticker = new StickerInfo();
    sticker.setId(77);
    sticker.setTimelineRange(0, 4000);
    editor.paramHandler.addData(sticker, true);
    editor.findViewById(R.id.rb_sticker).performClick();
    ShadowLooper.idleMainLooper();
    editor.dataGroupView.start(editor.paramHandler, null);
    editor.dataGroupView.setSelectId(77);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    return sticker;
  }

  @Test
  public void theEditTabShowsItsRowOfLabelledButtons() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_edit));

    ViewGroup row = shownRow(editor);
    assertEquals(R.id.ll_menu_edit, row.getId());
    assertEquals(row, editor.editMenuFragment.getView().findViewById(R.id.btn_split).getParent());
  }

  @Test
  public void aTappedClipShowsItsRowAndItsSpeedButtonTheSpeedRow() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    assertEquals(R.id.ll_menu_edit, shownRow(editor).getId());
    SelectMediaActivityTest.tapOnScreen(editor.editMenuFragment.getView().findViewById(R.id.btn_speed));
    assertEquals(R.id.ll_menu3_speed, shownRow(editor).getId());
  }

  @Test
  public void aTappedStickerShowsTheStickerRow() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    selectSticker(editor);

    ViewGroup row = shownRow(editor);
    assertEquals(R.id.ll_menu3_sticker, row.getId());
    assertEquals(row, editor.editMenuFragment.getView().findViewById(R.id.btn_sticker_mirror).getParent());
  }

  @Test
  public void theExportAndEditControlsAreOnTheScreenAndPlayPlays() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    for (int id : new int[]{R.id.btnExport, R.id.btn_size, R.id.btn_undo, R.id.btn_reduction, R.id.btnFullScreen,
        R.id.btn_lock, R.id.rb_proportion}) {
      SelectMediaActivityTest.onScreen(editor.findViewById(id));
    }
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.btn_play));
    assertTrue(editor.isPlaying());
  }

  /** Played to the end with images and videos granted, the editor asks nothing; with only the chosen media (partial access) it offers to choose again. */
  @Test
  public void playingToTheEndAsksForMediaOnlyWhereTheAccessIsPartial() throws Exception {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    EditActivity editor = EditorJobsTest.openEditor();
    PhoneSize.tap(editor.findViewById(R.id.btn_play));
    ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    assertFalse(editor.isPlaying());
    assertNull(ShadowDialog.getLatestDialog());

    app.denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    PhoneSize.tap(editor.findViewById(R.id.btn_play));
    ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(asked.isShowing());
    assertEquals(editor.getString(R.string.vecamera_permission_media_alert), shadowOf(asked).getMessage().toString());
  }

  /** The shown toning panel's slider (at 50) dragged by a finger from its middle to the given fraction of its track. */
  static SeekBar dragRange(Fragment toning, float fraction) {
    return drag(toning.getView().findViewById(R.id.sbar_range), fraction);
  }

  /** The shown slider (at 50) dragged by a finger from its middle to the given fraction of its track. */
  static SeekBar drag(View slider, float fraction) {
    assertEquals(50, ((SeekBar) slider).getProgress());
    drag(slider, .5f, fraction);
    return (SeekBar) slider;
  }

  /** The shown slider dragged by a finger from one fraction of its track (inside its padding) through the others, in
   * moves 50 ms apart, lifting at the last. */
  public static void drag(View slider, float start, float... fractions) {
    View bar = SelectMediaActivityTest.onScreen(slider);
    int[] at = new int[2];
    bar.getLocationInWindow(at);
    float y = at[1] + bar.getHeight() / 2f;
    float left = at[0] + bar.getPaddingLeft();
    float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
    View window = bar.getRootView();
    long now = SystemClock.uptimeMillis();
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + width * start, y, 0));
    for (int i = 0; i < fractions.length; i++) {
      window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * (i + 1), MotionEvent.ACTION_MOVE, left + width * fractions[i], y, 0));
    }
    float to = left + width * fractions[fractions.length - 1];
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * (fractions.length + 1), MotionEvent.ACTION_UP, to, y, 0));
  }

  /** The adjust tab, with nothing adjusted yet, opens the toning panel: brightness dragged 50 to 62 where its slider is laid out, Sure; one adjustment on the track. */
  @Test
  public void theAdjustTabOpensTheToningPanelForANewAdjustment() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_adjust));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof ToningFragment);
    // Its kinds, sliders and labels are reached by scrolling.
    PhoneSize.assertShown(editor, R.id.btn_brightness, R.id.btn_curve, R.id.sbar_config_exposure,
        R.id.tv_config_exposure);

    assertEquals(62, dragRange(panel, .62f).getProgress());
    SelectMediaActivityTest.tapOnScreen(panel.getView().findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    assertNull(EditorMenuActionsTest.panel(editor));
    assertEquals(1, editor.paramHandler.getFilterList().size());
    FilterInfo adjustment = editor.paramHandler.getFilterList().get(0);
    assertTrue(adjustment.getMediaParamImp().getBrightness() > 0);
    assertSame(adjustment, EditorItemBlocksTest.tapBlock(editor, 0, adjustment));
    assertEquals(35, editor.dataGroupView.getCurrentData().getType());
  }

  @Test
  @Config(qualifiers = "w800dp-h1280dp")
  public void thePadMenuShowsTheSameRows() throws Exception {
    setPad(true);
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_edit));
    assertEquals(R.id.ll_menu_edit, shownRow(editor).getId());

    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    SelectMediaActivityTest.tapOnScreen(editor.editMenuFragment.getView().findViewById(R.id.btn_speed));
    assertEquals(R.id.ll_menu3_speed, shownRow(editor).getId());

    selectSticker(editor);
    assertEquals(R.id.ll_menu3_sticker, shownRow(editor).getId());
  }

  /**
   * An effect panel's Sure leaves the effect tab's row, from which a second effect is added; the device's Back goes up
   * as the shown row's back button does (the item's row, the tab's row, the main tabs), and only on the main tabs asks
   * to give up the video.
   */
  @Test
  public void aPanelsSureLeavesItsRowAndBackGoesUpToTheMainTabs() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      EditActivity editor = EditorJobsTest.openEditor();
      ExtEffectInfo first = EditorItemBlocksTest.anEffectFromThePanel(editor);
      View menu = editor.editMenuFragment.getView();
      assertTrue(menu.findViewById(R.id.btn_effects).isShown());
      menu.findViewById(R.id.btn_effects).performClick();
      Fragment panel = EditorMenuActionsTest.panel(editor);
      EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2).getChildAt(0).findViewById(R.id.ll_effect).performClick();
      EditorContentPanelsTest.await(() -> editor.paramHandler.getEffectList().size() == 2);
      panel.getView().findViewById(R.id.btnSure).performClick();
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
      assertEquals(2, editor.paramHandler.getEffectList().size());
      assertTrue(menu.findViewById(R.id.ll_menu_effect).isShown());

      EditorItemBlocksTest.tapBlock(editor, 0, first);
      assertTrue(menu.findViewById(R.id.ll_menu3_effect).isShown());
      editor.onBackPressed();
      assertTrue(menu.findViewById(R.id.ll_menu_effect).isShown());
      editor.onBackPressed();
      assertTrue(editor.findViewById(R.id.hsv_menu).isShown());
      assertFalse(editor.findViewById(R.id.ll_menu).isShown());
      assertNull(ShadowDialog.getLatestDialog());
      editor.onBackPressed();
      TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
      assertEquals(editor.getString(R.string.vemultitrack_giveup_video), message.getText().toString());
      // Kept: its cancel leaves the editor open.
      ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
      assertFalse(editor.isFinishing());
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  /** The ruler's Sure leaves the main tabs (its panel's menu state is the edit mode its closing reads), where Back asks to give up the video. */
  @Test
  public void theRulersSureLeavesTheMainTabs() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_ruler));
    assertFalse(editor.findViewById(R.id.hsv_menu).isShown());
    SelectMediaActivityTest.tapOnScreen(EditorMenuActionsTest.panel(editor).getView().findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    assertNull(EditorMenuActionsTest.panel(editor));
    assertTrue(editor.findViewById(R.id.hsv_menu).isShown());
    SelectMediaActivityTest.onScreen(editor.findViewById(R.id.rb_ruler));
    editor.onBackPressed();
    TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
    assertEquals(editor.getString(R.string.vemultitrack_giveup_video), message.getText().toString());
    ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
  }

  /** The watermark panel's none, then its Sure, which closes it (the panel is handed the editor's listener) and leaves the main tabs. */
  @Test
  public void theWatermarksSureLeavesTheMainTabs() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_watermark));
    View panel = EditorMenuActionsTest.panel(editor).getView();
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnNone));
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    assertNull(EditorMenuActionsTest.panel(editor));
    assertTrue(editor.findViewById(R.id.hsv_menu).isShown());
    SelectMediaActivityTest.onScreen(editor.findViewById(R.id.rb_watermark));
  }

  /** The watermark panel's Default, tapped on its picture, lays the bundled watermark picture on the video. */
  @Test
  public void theWatermarksDefaultLaysTheBundledPicture() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    PhoneSize.tap(editor.findViewById(R.id.rb_watermark));
    View panel = EditorMenuActionsTest.panel(editor).getView();
    PhoneSize.tap(panel.findViewById(R.id.btnDefault));
    PhoneSize.tap(panel.findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    File picture = new File(editor.paramHandler.getWatermark().getMediaObject().getMediaPath());
    assertEquals("watermark.png", picture.getName());
    assertTrue(picture.length() > 0);
  }
}
