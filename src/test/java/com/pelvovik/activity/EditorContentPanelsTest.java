package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.data.LocalData;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.SDKHandler;
import com.pelvovik.R;
import com.pelvovik.adapter.StickerDataAdapter;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.vecore.VECore;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.media.PathUtils2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import server.StandIn;
import testsupport.PhoneSize;

/** The editor's content panels at phone size listing what the list service stores: a sticker, a filter and an online song added by taps on their laid-out rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorContentPanelsTest {
  @Rule
  public final ListService listService = new ListService();

  /** Each test behind the editor's key check, the list service running and earlier editors' receivers dropped; after it the service stopped, the key refused and the app's data cleared. */
  static final class ListService extends ExternalResource {
    private StandIn server;

    @Override
    protected void before() throws Throwable {
      dropEarlierReceivers();
      VECore.acceptKeyForTest(true);
      server = startListService();
    }

    @Override
    protected void after() {
      stopListService(server);
      VECore.acceptKeyForTest(false);
      LocalData.get().clear();
    }
  }

  /** The editors of earlier tests are never destroyed: their panels' receivers would hear this test's broadcasts. */
  static void dropEarlierReceivers() throws Exception {
    Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
    broadcasts.setAccessible(true);
    broadcasts.set(null, null);
  }

  /** The list service started; once storage is granted the app starts the editor's entries with its keys, and their configuration names the list service. */
  static StandIn startListService() throws Exception {
    StandIn server = StandIn.start();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    DalmerenUI.setRdConfig("test-appkey", "test-licence");
    SDKHandler.get().initRdSDK();
    // The lists that the editors of earlier tests cached name the files at those tests' servers.
    File[] cached = new File(PathUtils2.getCacheDir(), "strings").listFiles();
    for (int i = 0; cached != null && i < cached.length; i++) {
      cached[i].delete();
    }
    return server;
  }

  static void stopListService(StandIn server) {
    server.stop();
    DalmerenUI.setRdConfig("", "");
  }

  public static void await(BooleanSupplier done) throws Exception {
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    ShadowLooper.idleMainLooper();
  }

  private static void settle() throws Exception {
    for (int i = 0; i < 25; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
  }

  /** The list of a panel (or of its shown category page) once its items have come and the editor's layout has laid out their rows. */
  public static RecyclerView listed(View panel, int id, int count) throws Exception {
    RecyclerView[] list = new RecyclerView[1];
    await(() -> {
      list[0] = find(panel, id, count);
      return list[0] != null && list[0].getChildCount() >= count;
    });
    return list[0];
  }

  /** The first shown list with that id holding count items of one kind (a favourites page's prompt is another kind). */
  private static RecyclerView find(View view, int id, int count) {
    if (view.getId() == id && view instanceof RecyclerView && view.isShown()) {
      RecyclerView list = (RecyclerView) view;
      return list.getAdapter() != null && list.getAdapter().getItemCount() >= count && list.getAdapter().getItemViewType(count - 1) == list.getAdapter().getItemViewType(0) ? list : null;
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        RecyclerView found = find(group.getChildAt(i), id, count);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void aStickerPickedFromTheTwoListedStandsOnTheTimeline() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_sticker));
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof StickerFragment);

    RecyclerView list = listed(panel.getView(), R.id.rv_data, 2);
    assertEquals("s1", ((StickerDataAdapter) list.getAdapter()).getItem(0).resourceId);
    assertEquals("s2", ((StickerDataAdapter) list.getAdapter()).getItem(1).resourceId);
    SelectMediaActivityTest.tapOnScreen(list.getChildAt(1).findViewById(R.id.icon));
    StickerDataAdapter stickers = (StickerDataAdapter) list.getAdapter();
    await(() -> stickers.getItem(1).isdownloaded);
    // The archive is unpacked in the background; its broadcast then reaches the panel.
    settle();
    SelectMediaActivityTest.tapOnScreen(panel.getView().findViewById(R.id.btnSure));

    List<StickerInfo> added = editor.paramHandler.getStickerInfos();
    assertEquals(1, added.size());
    assertEquals("s2", added.get(0).getResourceId());
  }

  @Test
  public void aFilterPickedInTheFilterPanelIsSetOnTheClip() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_filter));
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof FilterFragment);

    // The pager opens on the page of the category its tab marks (the first after the favourites): its rows are on the screen.
    RecyclerView list = listed(panel.getView(), R.id.rv_data, 2);
    SelectMediaActivityTest.tapOnScreen(list.getChildAt(1).findViewById(R.id.icon));
    await(() -> !editor.paramHandler.getFilterList().isEmpty());

    // The top bar's filter is a filter over the clip from the playhead, its lookup the downloaded picture at the
    // panel's strength 0.5, which its dragged bar then changes.
    List<FilterInfo> filters = editor.paramHandler.getFilterList();
    assertEquals(1, filters.size());
    assertEquals("Warm", filters.get(0).getName());
    assertTrue(new File(filters.get(0).getLookupConfig().getFilterFilePath()).length() > 0);
    assertEquals(0.5f, filters.get(0).getLookupConfig().getDefaultValue(), 0.001f);
    assertEquals(80, EditorMenuLayoutTest.drag(panel.getView().findViewById(R.id.sb_bar), .8f).getProgress());
    assertEquals(0.8f, filters.get(0).getLookupConfig().getDefaultValue(), 0.001f);
  }

  /**
   * The filter panel's Adjust and the toning panel's Filter each show the other panel on their filter: the filter tab's
   * Warm, Adjust and Sure leave that filter with toning values; the new adjustment's brightness 70, Filter, Original and
   * Sure leave the adjustment with that lookup, each lookup at the filter panel's strength 0.5. Each is an adjustment's
   * block (35) on the data track.
   */
  @Test
  public void theFilterAndToningPanelsSwitchOnTheirFilter() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_filter));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    SelectMediaActivityTest.tapOnScreen(listed(panel.getView(), R.id.rv_data, 2).getChildAt(1).findViewById(R.id.icon));
    await(() -> !editor.paramHandler.getFilterList().isEmpty());
    PhoneSize.tap(panel.getView().findViewById(R.id.tv_adjust));
    panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof ToningFragment);
    SelectMediaActivityTest.tapOnScreen(panel.getView().findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertNull(EditorMenuActionsTest.panel(editor));
    FilterInfo filter = editor.paramHandler.getFilterList().get(0);
    assertEquals("Warm", filter.getName());
    assertEquals(0.5f, filter.getLookupConfig().getDefaultValue(), 0.001f);
    assertTrue(filter.getMediaParamImp() != null);

    SelectMediaActivityTest.tapOnScreen(editor.editMenuFragment.getView().findViewById(R.id.btn_new_adjust_add));
    assertEquals(70, EditorMenuLayoutTest.dragRange(EditorMenuActionsTest.panel(editor), .7f).getProgress());
    PhoneSize.tap(EditorMenuActionsTest.panel(editor).getView().findViewById(R.id.tv_filter));
    panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof FilterFragment);
    FilterInfo adjustment = editor.paramHandler.getFilterList().get(1);
    SelectMediaActivityTest.tapOnScreen(listed(panel.getView(), R.id.rv_data, 2).getChildAt(0).findViewById(R.id.icon));
    await(() -> adjustment.getLookupConfig() != null);
    SelectMediaActivityTest.tapOnScreen(panel.getView().findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertNull(EditorMenuActionsTest.panel(editor));
    assertEquals(2, editor.paramHandler.getFilterList().size());
    assertEquals("Original", adjustment.getName());
    assertEquals(0.5f, adjustment.getLookupConfig().getDefaultValue(), 0.001f);
    assertTrue(adjustment.getMediaParamImp().getBrightness() > 0);
    for (FilterInfo made : editor.paramHandler.getFilterList()) {
      assertSame(made, EditorItemBlocksTest.tapBlock(editor, 0, made));
      assertEquals(35, editor.dataGroupView.getCurrentData().getType());
    }
  }

  @Test
  public void aSongFromTheOnlineListIsAddedWithItsLength() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_audio));
    SelectMediaActivityTest.tapOnScreen(editor.editMenuFragment.getView().findViewById(R.id.btn_music_many));
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof MusicFragment);

    RecyclerView categories = listed(panel.getView(), R.id.rv_sort_sound, 1);
    SelectMediaActivityTest.tapOnScreen(categories.getChildAt(0).findViewById(R.id.icon));
    RecyclerView songs = listed(panel.getView(), R.id.rv_music, 2);
    // The row plays the downloaded song (1 s) as its preview.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    SelectMediaActivityTest.tapOnScreen(songs.getChildAt(1));
    // The song is downloaded, then its row offers to use it.
    await(() -> songs.getChildAt(1).findViewById(R.id.tv_use).getWidth() > 0);
    SelectMediaActivityTest.tapOnScreen(songs.getChildAt(1).findViewById(R.id.tv_use));

    List<SoundInfo> music = editor.paramHandler.getMusicList();
    assertEquals(1, music.size());
    assertTrue(new File(music.get(0).getPath()).length() > 0);
    assertEquals(1000, music.get(0).getEnd() - music.get(0).getStart());
  }

  /**
   * The panel that the tab and its row's button open (from the main tabs: Back goes up to them), once what it loads
   * has come, with its controls shown with a size on the screen, each the panel's own (no other view of the screen has
   * its id first).
   */
  private static View assertShown(EditActivity editor, int tab, int button, int... ids) throws Exception {
    for (int i = 0; i < 3 && !editor.findViewById(tab).isShown(); i++) {
      editor.onBackPressed();
      ShadowLooper.idleMainLooper();
    }
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(tab));
    if (button != 0) {
      SelectMediaActivityTest.tapOnScreen(editor.editMenuFragment.getView().findViewById(button));
    }
    settle();
    // The text panel's field takes the focus 100 ms after it opens.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    View panel = EditorMenuActionsTest.panel(editor).getView();
    for (int id : ids) {
      assertTrue(editor.getResources().getResourceEntryName(id), panel.findViewById(id) == editor.findViewById(id));
    }
    PhoneSize.assertShown(editor, ids);
    return panel;
  }

  /** Each panel closed by its Sure (or cancel), tapped where it is laid out. */
  @Test
  public void thePanelsControlsAreShownWithASize() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    View panel = assertShown(editor, R.id.rb_audio, R.id.btn_audio, R.id.btn_audio, R.id.ivRevoke, R.id.btnSure);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    panel = assertShown(editor, R.id.rb_text, R.id.btn_graffiti, R.id.iv_eraser, R.id.btnSure);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    panel = assertShown(editor, R.id.rb_text, R.id.btn_new_text, R.id.btn_bold, R.id.btn_italic, R.id.btn_underline,
        R.id.color_straw, R.id.color_swatches, R.id.staraw_color, R.id.subtitle_save);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.subtitle_save));
    panel = assertShown(editor, R.id.rb_text, R.id.btn_subtitle_template, R.id.et_subtitle, R.id.cancel);
    listed(panel, R.id.rv_data, 2);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.cancel));
    panel = assertShown(editor, R.id.rb_edit, R.id.btn_noise, R.id.lsb_noise, R.id.btnSure);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    panel = assertShown(editor, R.id.rb_mosaic, R.id.btn_mosaic, R.id.icon, R.id.btnSure);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    panel = assertShown(editor, R.id.rb_background, R.id.btn_canvas_color, R.id.color_straw, R.id.color_swatches,
        R.id.staraw_color, R.id.btnSure);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    // The doodle brush's menu: its shape tab shows the shapes.
    panel = assertShown(editor, R.id.rb_text, R.id.btn_doodle, R.id.btn_revoke, R.id.btn_reduction, R.id.btnSize,
        R.id.btnAlpha, R.id.btnShape, R.id.btnColor, R.id.btnPenEraser, R.id.color_straw, R.id.color_swatches,
        R.id.staraw_color);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnShape));
    assertTrue(panel.findViewById(R.id.rvShape).isShown());
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    panel = assertShown(editor, R.id.rb_watermark, 0, R.id.ivNone, R.id.btnSure);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    panel = assertShown(editor, R.id.rb_ruler, 0, R.id.lsbValue, R.id.btnSure);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    // The toning panel's sixteen kinds each say which they are, and so does its filter's confirm.
    int[] kinds = {R.id.btn_brightness, R.id.btn_contrast, R.id.btn_saturation, R.id.btn_sharpen, R.id.btn_temperature,
        R.id.btn_vignette, R.id.btn_tint, R.id.btn_hightlight, R.id.btn_shadow, R.id.btn_graininess,
        R.id.btn_light_sensation, R.id.btn_fade, R.id.btn_exposure, R.id.btn_tone_separation, R.id.btn_hsl, R.id.btn_curve};
    int[] words = {R.string.filter_config_brightness, R.string.filter_config_contrast, R.string.filter_config_saturation,
        R.string.filter_config_sharpness, R.string.filter_config_temperature, R.string.filter_config_vignette,
        R.string.filter_config_tint, R.string.filter_config_highlight, R.string.text_style_shadow,
        R.string.filter_config_graininess, R.string.filter_config_light_sensation, R.string.filter_config_fade,
        R.string.filter_config_exposure, R.string.filter_config_tone_separation, R.string.filter_config_hsl,
        R.string.filter_config_curve};
    panel = assertShown(editor, R.id.rb_adjust, 0, kinds);
    for (int i = 0; i < kinds.length; i++) {
      assertEquals(editor.getString(words[i]), ((TextView) panel.findViewById(kinds[i])).getText().toString());
    }
    PhoneSize.assertShown(editor, R.id.tv_filter);
    assertEquals(editor.getString(R.string.filter), ((TextView) panel.findViewById(R.id.tv_filter)).getText().toString());
  }

  /** The text template panel closed by its cancel before its categories come: their answer is dropped, and the panel opens again with its list. */
  @Test
  public void theTemplatePanelClosedBeforeItsCategoriesComeDropsThem() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // Every worker of the pool that asks for the lists (as many as the cores, at least two) is held, so the panel's
    // question waits behind them until it is closed.
    CountDownLatch held = new CountDownLatch(1);
    for (int i = 0; i < Math.max(2, Runtime.getRuntime().availableProcessors()); i++) {
      ThreadPoolUtils.execute(() -> {
        try {
          held.await();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      });
    }
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_text));
    View template = editor.editMenuFragment.getView().findViewById(R.id.btn_subtitle_template);
    SelectMediaActivityTest.tapOnScreen(template);
    SelectMediaActivityTest.tapOnScreen(EditorMenuActionsTest.panel(editor).getView().findViewById(R.id.cancel));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertNull(EditorMenuActionsTest.panel(editor));
    held.countDown();
    settle();

    SelectMediaActivityTest.tapOnScreen(template);
    listed(EditorMenuActionsTest.panel(editor).getView(), R.id.rv_data, 2);
  }
}
