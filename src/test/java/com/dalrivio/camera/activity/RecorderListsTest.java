package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.SDKHandler;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.RVSortAdapter;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.camera.fragment.MusicFragment;
import com.dalrivio.camera.fragment.ParticleFragment;
import com.dalrivio.camera.fragment.TemplateFragment;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.vecore.VECore;
import com.vecore.models.VisualFilterConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;
import testsupport.PhoneSize;

/**
 * The camera as SdkEntry.record opens it, once the app has started the camera SDK: its lists (music categories,
 * filters, templates, particles) come from the list service, and its music panel extracts a video's sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecorderListsTest {
  private StandIn server;

  @Before
  public void startTheListServiceBehindTheKeyCheck() throws Exception {
    server = StandIn.start();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    VECore.acceptKeyForTest(true);
    DalmerenUI.setRdConfig("test-appkey", "test-licence");
    SDKHandler.get().initRdSDK();
  }

  @After
  public void stopIt() {
    server.stop();
    DalmerenUI.setRdConfig("", "");
    VECore.acceptKeyForTest(false);
  }

  private static void await(BooleanSupplier done) throws Exception {
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    ShadowLooper.idleMainLooper();
  }

  /** The camera opened from a host screen by SdkEntry.record. */
  private static RecorderActivity openCamera(Activity host) {
    SdkEntry.record(host, 601);
    Intent intent = shadowOf(host).getNextStartedActivity();
    RecorderActivity camera = Robolectric.buildActivity(RecorderActivity.class, intent).setup().visible().get();
    ShadowLooper.idleMainLooper();
    return camera;
  }

  /** The panel that the menu entry, tapped where it is laid out, opens. */
  private static Fragment panel(RecorderActivity camera, int entry) {
    PhoneSize.tap(camera.findViewById(entry));
    return camera.getSupportFragmentManager().findFragmentById(R.id.functionFragment);
  }

  /** The list with its count of rows come from the service, as the panel lays it out: shown, with a size and its rows. */
  private static RecyclerView listed(View panel, int id, int count) throws Exception {
    RecyclerView list = panel.findViewById(id);
    await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count && list.getChildCount() > 0);
    assertTrue(list.isShown() && list.getWidth() > 0 && list.getHeight() > 0);
    return list;
  }

  /** The panel's own view with that id (a list's rows may hold one too). */
  private static TextView ownEntry(ViewGroup panel, int id) {
    for (int i = 0; i < panel.getChildCount(); i++) {
      if (panel.getChildAt(i).getId() == id) {
        return (TextView) panel.getChildAt(i);
      }
    }
    return null;
  }

  @Test
  public void theCamerasListsComeFromTheListServiceAndAPickedFilterIsUsed() throws Exception {
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());

    // Music: shown in the menu, and its categories.
    assertEquals(View.VISIBLE, camera.findViewById(R.id.musicLayout).getVisibility());
    Fragment music = panel(camera, R.id.tv_music);
    assertTrue(music instanceof MusicFragment);
    RecyclerView categories = listed(music.getView(), R.id.rv_sort_sound, 1);
    assertEquals("Light", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    PhoneSize.tap(music.getView().findViewById(R.id.iv_sure));

    // Filters: the category's two, once each; Warm picked is the camera's filter.
    Fragment filters = panel(camera, R.id.tvFilter);
    assertTrue(filters instanceof FilterGroupFragment);
    RecyclerView lookups = listed(filters.getView(), R.id.recyclerViewFilter, 2);
    ShadowLooper.idleMainLooper();
    assertEquals(2, lookups.getAdapter().getItemCount());
    lookups.scrollToPosition(1);
    listed(filters.getView(), R.id.recyclerViewFilter, 2);
    View warm = lookups.findViewHolderForAdapterPosition(1).itemView;
    assertEquals("Warm", ((TextView) warm.findViewById(R.id.tvItemCaption)).getText().toString());
    PhoneSize.tap(warm);
    CameraViewModel model = new ViewModelProvider(camera).get(CameraViewModel.class);
    await(() -> model.getFilterConfig().getValue() != null);
    VisualFilterConfig used = model.getFilterConfig().getValue();
    assertTrue(new File(used.getFilterFilePath()).length() > 0);
    PhoneSize.tap(filters.getView().findViewById(R.id.ivSures));

    // Templates: the category, and its page's two.
    Fragment templates = panel(camera, R.id.ivRecorderTemplet);
    assertTrue(templates instanceof TemplateFragment);
    RecyclerView sorts = listed(templates.getView(), R.id.rv_sort, 1);
    assertEquals("Basic", ((RVSortAdapter) sorts.getAdapter()).getItem(0).getName());
    assertEquals(2, listed(templates.getView().findViewById(R.id.view_pager_temp), R.id.rv_temp, 2).getAdapter().getItemCount());
    PhoneSize.tap(templates.getView().findViewById(R.id.btnTempClose));

    // Particles: the no-effect entry and the category, and its two.
    Fragment particles = panel(camera, R.id.tvParticle);
    assertTrue(particles instanceof ParticleFragment);
    assertEquals("Light", ((SortAdapter) listed(particles.getView(), R.id.rvSort, 2).getAdapter()).getItemOrNull(1).getName());
    assertEquals(2, listed(particles.getView(), R.id.rvData, 2).getAdapter().getItemCount());
  }

  @Test
  public void theMusicPanelsEntriesHaveWordsAndExtractMusicMakesAVideosSoundTheCamerasMusic() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());
    Fragment panel = panel(camera, R.id.tv_music);
    ViewGroup view = (ViewGroup) panel.getView();
    // Each entry shows its word with a width; the panel opens on its selected music (its own name, not a row's).
    int[][] words = {{R.id.tv_selected_music, R.string.vecamera_selected_music}, {R.id.tv_local_music, R.string.vecamera_local_music},
        {R.id.tv_extract, R.string.edit_menu_extract_music}, {R.id.tv_import_from_file, R.string.import_img},
        {R.id.tv_name, R.string.vecamera_selected_music}, {R.id.tvTitle, R.string.vecamera_selected_music}};
    for (int[] word : words) {
      TextView entry = ownEntry(view, word[0]);
      assertEquals(app.getString(word[1]), entry.getText().toString());
      assertTrue(entry.isShown() && entry.getWidth() > 0 && entry.getHeight() > 0);
    }
    assertEquals(View.VISIBLE, view.findViewById(R.id.rv_sort_sound).getVisibility());

    // Extract music: the album asked for one video hands back the clip, whose sound is extracted.
    view.findViewById(R.id.tv_extract).performClick();
    Intent album = shadowOf(camera).getNextStartedActivity();
    assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());
    ArrayList<String> picked = new ArrayList<>();
    picked.add(VideoToolJobsTest.video());
    shadowOf(camera).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
    Intent next = shadowOf(camera).getNextStartedActivity();
    Activity extractor = Robolectric.buildActivity(ExtractAudioActivity.class, next).setup().visible().get();
    extractor.findViewById(com.pelvovik.R.id.tv_sure).performClick();
    await(extractor::isFinishing);
    shadowOf(camera).receiveResult(next, shadowOf(extractor).getResultCode(), shadowOf(extractor).getResultIntent());
    ShadowLooper.idleMainLooper();

    // The sound is the camera's music, and the panel is closed.
    String sound = shadowOf(extractor).getResultIntent().getStringExtra("album_result");
    assertTrue(new File(sound).length() > 0);
    assertEquals(sound, new ViewModelProvider(camera).get(CameraViewModel.class).getMusic().getValue().getMusicPath());
    assertEquals(View.GONE, camera.findViewById(R.id.functionFragment).getVisibility());
  }
}
