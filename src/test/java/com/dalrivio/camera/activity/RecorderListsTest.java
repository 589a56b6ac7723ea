package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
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
import com.dalrivio.camera.fragment.CameraSettingFragment;
import com.dalrivio.camera.fragment.DelayFragment;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.camera.fragment.MusicFragment;
import com.dalrivio.camera.fragment.ParticleFragment;
import com.dalrivio.camera.fragment.TemplateFragment;
import com.dalrivio.camera.model.ParticleEffect;
import com.dalrivio.camera.model.ParticleInfo;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.ui.RecorderProgressViewNew;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvovik.activity.EditorMenuLayoutTest;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.ui.ExtRadioGroup;
import com.vecore.VECore;
import com.vecore.models.VisualFilterConfig;
import com.vecore.recorder.api.RecorderConfig;
import com.vecore.recorder.api.RecorderCore;

import face.FacePoints;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.StandIn;
import testsupport.PhoneSize;

/**
 * The camera as SdkEntry.record opens it, once the app has started the camera SDK: its lists (music categories,
 * filters, templates, particles) come from the list service, its music panel extracts a video's sound, and the choices
 * of its settings panel, countdown, speed row, proportion and white balance popups are taken by touch.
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
    CameraConfig.setBtnRecord(false); // the next camera in this run starts with the volume keys off again
    ReflectionHelpers.<List<String>>getStaticField(RecorderCore.class, "supportedWhiteBalance").clear();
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

  /** The service's first particle follows the face (detector 1) with one emitter on the left eye. */
  private void firstParticleOnTheLeftEye() throws Exception {
    File store = server.store("vesystem.effectlib.com");
    JsonObject lists = JsonParser.parseString(new String(Files.readAllBytes(
        new File(StandIn.DATA, "vesystem.effectlib.com/particle.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    JsonObject eye = lists.getAsJsonArray("items").get(0).getAsJsonObject();
    eye.addProperty("detector", 1);
    eye.addProperty("file", "${files}/particle/eye.zip");
    new File(store, "particle").mkdirs();
    Files.write(new File(store, "particle.json").toPath(), lists.toString().getBytes(StandardCharsets.UTF_8));
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(store, "particle/eye.zip")))) {
      zip.putNextEntry(new ZipEntry(ParticleInfo.CONFIG));
      zip.write("{\"particles\": [{\"type\": \"eyeLeft\", \"image\": \"dot.png\"}]}".getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The panel's first particle tapped: (downloaded and) started, it asks for a face. */
  private static void tapFirstParticleUntilItAsksForAFace(RecorderActivity camera, ParticleFragment particles) throws Exception {
    PhoneSize.tap(listed(particles.getView(), R.id.rvData, 2).getChildAt(0));
    TextView hint = particles.getView().findViewById(R.id.tvFacePointHint);
    for (int i = 0; i < 300 && !(hint.isShown() && camera.getString(R.string.vecamera_eye_hint).contentEquals(hint.getText())); i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
    assertTrue(hint.isShown());
    assertEquals(camera.getString(R.string.vecamera_eye_hint), hint.getText().toString());
  }

  @Test
  public void anEyeParticleStaysOnItsEyeAsTheFaceMovesOnTheBackCamera() throws Exception {
    firstParticleOnTheLeftEye();
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());
    camera.switchCamera();
    assertTrue(!RecorderCore.isFaceFront());
    ParticleFragment particles = (ParticleFragment) panel(camera, R.id.tvParticle);
    tapFirstParticleUntilItAsksForAFace(camera, particles);

    // The detector's faces, frame by frame: the second one a little to the right.
    particles.onFacePoints(new FacePoints(new PointF(0.3f, 0.4f), new PointF(0.7f, 0.4f), new PointF(0.5f, 0.7f)));
    ShadowLooper.idleMainLooper();
    particles.onFacePoints(new FacePoints(new PointF(0.35f, 0.4f), new PointF(0.75f, 0.4f), new PointF(0.55f, 0.7f)));
    List<Object> drawn = ReflectionHelpers.getStaticField(RecorderCore.class, "particles");
    assertEquals(1, drawn.size());
    // The back camera puts the left-eye emitter on the face's right eye point, and keeps it there.
    assertEquals(0.75f, ((ParticleEffect) drawn.get(0)).getEmitPosition().x, 0.001f);
    camera.switchCamera();
  }

  /** The no-effect entry picked while a particle asks for a face takes the hint away; the next particle's hint shows. */
  @Test
  public void theNoEffectEntryTakesAFaceHintAwayAndTheNextHintShows() throws Exception {
    firstParticleOnTheLeftEye();
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());
    ParticleFragment particles = (ParticleFragment) panel(camera, R.id.tvParticle);
    tapFirstParticleUntilItAsksForAFace(camera, particles);

    PhoneSize.tap(listed(particles.getView(), R.id.rvSort, 2).getChildAt(0));
    assertTrue(!particles.getView().findViewById(R.id.particleHint).isShown());
    tapFirstParticleUntilItAsksForAFace(camera, particles);
  }

  /** A particle's download that fails for want of the network after the panel was closed and another opened ends without a crash. */
  @Test
  public void aParticleDownloadFailingAfterThePanelWasLeftEndsWithoutACrash() throws Exception {
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());
    ParticleFragment particles = (ParticleFragment) panel(camera, R.id.tvParticle);
    RecyclerView list = listed(particles.getView(), R.id.rvData, 2);
    // The network goes: the service's address takes the connection, answers nothing, then drops it.
    int port = Integer.parseInt(server.address().replaceAll(".*:", ""));
    server.stop();
    try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
      PhoneSize.tap(list.getChildAt(0));
      PhoneSize.tap(particles.getView().findViewById(R.id.ivSure));
      assertTrue(panel(camera, R.id.tvCountDown) instanceof DelayFragment);
      assertTrue(!particles.isAdded());
    }
    for (int i = 0; i < 50; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    server = StandIn.start();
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

  /** The settings panel's choices, tapped where they are laid out (its switches read as words), then OK: what CameraConfig keeps and the recorder has at the record press. */
  private static RecorderConfig chooseSettingsAndPressRecord(RecorderActivity camera, int... choices) {
    Fragment settings = panel(camera, R.id.tvSetting);
    assertTrue(settings instanceof CameraSettingFragment);
    for (int choice : choices) {
      RadioButton button = settings.getView().findViewById(choice);
      PhoneSize.tap(button);
      assertTrue(button.isChecked());
    }
    readable(settings.getView().findViewById(R.id.sw9Line), camera.getString(R.string.vecamera_grid_line));
    readable(settings.getView().findViewById(R.id.swBtnRecord), camera.getString(R.string.vecamera_btn_record));
    PhoneSize.tap(settings.getView().findViewById(R.id.ivGone));
    assertEquals(View.GONE, camera.findViewById(R.id.functionFragment).getVisibility());
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    PhoneSize.tap(camera.findViewById(R.id.btnRecorder));
    return org.robolectric.util.ReflectionHelpers.getStaticField(RecorderCore.class, "config");
  }

  @Test
  public void theSettingsPanelsProportionSizeAndDurationReachTheRecorder() throws Exception {
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());
    RecorderProgressViewNew record = camera.findViewById(R.id.btnRecorder);

    RecorderConfig recorder = chooseSettingsAndPressRecord(camera, R.id.rb169, R.id.rbSize_0, R.id.rb180);
    assertEquals(1000, CameraConfig.getBitrate());
    assertEquals(0, CameraConfig.getSizeIndex());
    assertEquals(180_000, CameraConfig.getMaxDuration());
    assertEquals(640, recorder.getVideoWidth());
    assertEquals(360, recorder.getVideoHeight());
    assertEquals(1_000_000, recorder.getVideoBitrate());
    assertEquals(180_000, record.getTotalTime());

    recorder = chooseSettingsAndPressRecord(camera, R.id.rb1, R.id.rbSize_3, R.id.rb15);
    assertEquals(5000, CameraConfig.getBitrate());
    assertEquals(15_000, CameraConfig.getMaxDuration());
    assertEquals(1080, recorder.getVideoWidth());
    assertEquals(1080, recorder.getVideoHeight());
    assertEquals(5_000_000, recorder.getVideoBitrate());
    assertEquals(15_000, record.getTotalTime());
  }

  /** The settings' volume-key switch tapped on and off again: a volume key pressed starts no recording; tapped on: a
   * press starts one (the camera stand-in answers it with its no-camera error). */
  @Test
  public void theVolumeKeysRecordOnlyWhileTheSettingsSwitchIsOn() throws Exception {
    ShadowStatFs.registerStats("/", 100000, 100000, 100000); // 390 MB free, above the camera's 200 MB
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());
    for (boolean on : new boolean[] {false, true}) {
      Fragment settings = panel(camera, R.id.tvSetting);
      Switch volumeKeys = settings.getView().findViewById(R.id.swBtnRecord);
      PhoneSize.tap(volumeKeys);
      if (!on) {
        PhoneSize.tap(volumeKeys);
      }
      assertEquals(on, volumeKeys.isChecked());
      PhoneSize.tap(settings.getView().findViewById(R.id.ivGone));
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

      int toasts = ShadowToast.shownToastCount();
      View window = camera.getWindow().getDecorView();
      long now = SystemClock.uptimeMillis();
      window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
      window.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
      ShadowLooper.idleMainLooper();
      assertEquals(on ? toasts + 1 : toasts, ShadowToast.shownToastCount());
    }
    assertEquals(camera.getString(R.string.vecamera_error_code, RecorderCore.ERROR_NO_CAMERA), ShadowToast.getTextOfLatestToast());
  }

  /** A choice shows its word whole, on a part of the screen a finger can take (48 dp, 1 px each at this size). */
  private static void readable(TextView choice, String word) {
    assertEquals(word, choice.getText().toString());
    Rect place = PhoneSize.onScreen(choice);
    float text = choice.getPaint().measureText(word) + choice.getTotalPaddingLeft() + choice.getTotalPaddingRight();
    assertTrue(word + " at " + place, place.width() >= Math.max(48, text) && place.height() >= choice.getLineHeight());
  }

  /** The countdown panel's time, the speed row's choices and the proportion popup's, by touch. */
  @Test
  public void theCountdownRunsTenOrThreeAndTheSpeedAndProportionChoicesRead() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());
    TextView waiting = camera.findViewById(R.id.waiting_text);
    int[][] countdowns = {{R.id.rb10, 10}, {R.id.rb3, 3}};
    for (int[] countdown : countdowns) {
      Fragment delay = panel(camera, R.id.tvCountDown);
      assertTrue(delay instanceof DelayFragment);
      PhoneSize.tap(delay.getView().findViewById(countdown[0]));
      PhoneSize.tap(delay.getView().findViewById(R.id.ivSure));
      await(waiting::isShown);
      assertEquals(String.valueOf(countdown[1]), waiting.getText().toString());
      ShadowLooper.idleMainLooper(countdown[1] - 1, TimeUnit.SECONDS);
      assertEquals("1", waiting.getText().toString());
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      assertEquals(View.GONE, waiting.getVisibility());
    }

    ExtRadioGroup speeds = camera.findViewById(R.id.mixRecorderSpeed);
    String[] words = app.getResources().getStringArray(R.array.vecamera_record_speed);
    assertEquals(words.length, speeds.getChildCount());
    for (int i = 0; i < words.length; i++) {
      readable((TextView) speeds.getChildAt(i), words[i]);
    }
    PhoneSize.tap(speeds.getChildAt(3));
    assertEquals(3, speeds.getCheckedIndex());

    CameraViewModel model = new ViewModelProvider(camera).get(CameraViewModel.class);
    PhoneSize.tap(camera.findViewById(R.id.tvProportion));
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    RadioGroup proportions = popup.getContentView().findViewById(R.id.rgProportion);
    assertEquals(R.id.rb916, proportions.getCheckedRadioButtonId());
    int[][] choices = {{R.id.rb0, R.string.vecamera_proportion_full}, {R.id.rb1, R.string.dc_ratio_1_1},
        {R.id.rb169, R.string.dc_ratio_16_9}, {R.id.rb34, R.string.dc_ratio_3_4}, {R.id.rb43, R.string.dc_ratio_4_3},
        {R.id.rb916, R.string.dc_ratio_9_16}};
    for (int[] choice : choices) {
      readable(proportions.findViewById(choice[0]), app.getString(choice[1]));
    }
    PhoneSize.tap(proportions.findViewById(R.id.rb169));
    assertEquals(5, (int) model.getAspectMode().getValue());

    // White balance, on a camera that reports three modes: the popup shows the current one checked (Auto at first),
    // and a pick reaches the recorder.
    ReflectionHelpers.<List<String>>getStaticField(RecorderCore.class, "supportedWhiteBalance").addAll(Arrays.asList(
        Camera.Parameters.WHITE_BALANCE_AUTO, Camera.Parameters.WHITE_BALANCE_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_SHADE));
    PhoneSize.tap(camera.findViewById(R.id.tvWhiteBalance));
    RadioGroup balances = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rgWhiteBalance);
    assertEquals(R.id.rbAuto, balances.getCheckedRadioButtonId());
    readable(balances.findViewById(R.id.rbAuto), "Auto");
    readable(balances.findViewById(R.id.rbdaylight), "Daylight");
    readable(balances.findViewById(R.id.rbShade), "Shade");
    assertEquals(View.GONE, balances.findViewById(R.id.rbfluorescent).getVisibility());
    PhoneSize.tap(balances.findViewById(R.id.rbShade));
    assertEquals(Camera.Parameters.WHITE_BALANCE_SHADE, RecorderCore.getWhiteBalance());
    PhoneSize.tap(camera.findViewById(R.id.tvWhiteBalance));
    balances = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rgWhiteBalance);
    assertEquals(R.id.rbShade, balances.getCheckedRadioButtonId());
    PhoneSize.tap(balances.findViewById(R.id.rbdaylight));
    assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, RecorderCore.getWhiteBalance());
  }

  /** The beauty panel (美颜): its four choices read on the panel, its bar spans it; Smoothing and Whitening dragged reach the recorder. */
  @Test
  public void theBeautyPanelsChoicesReadAndTwoDragsReachTheRecorder() throws Exception {
    RecorderActivity camera = openCamera(Robolectric.buildActivity(Activity.class).setup().get());
    View beauty = panel(camera, R.id.tvBeautify).getView();
    int[] choices = {R.id.btn_beauty, R.id.btn_detail, R.id.btn_ruddy, R.id.btn_whitening, R.id.ivCancel, R.id.ivSure, R.id.tvBottomTitle,
        R.id.cbVolumeApplyToAll};
    String[] words = {"Smoothing", "Detail", "Ruddy", "Whitening", "Cancel", "Sure", camera.getString(R.string.camare_fu_beauty), "Apply to all"};
    for (int i = 0; i < choices.length; i++) {
      readable(beauty.findViewById(choices[i]), words[i]);
    }
    RadioButton smoothing = beauty.findViewById(R.id.btn_beauty);
    assertTrue(smoothing.isChecked());
    View bar = beauty.findViewById(R.id.sb_degree);
    assertEquals(PhoneSize.onScreen(camera.findViewById(R.id.functionFragment)).width(), PhoneSize.onScreen(bar).width());

    EditorMenuLayoutTest.drag(bar, 0f, .8f);
    ShadowLooper.idleMainLooper();
    PhoneSize.tap(beauty.findViewById(R.id.btn_whitening));
    RadioButton whitening = beauty.findViewById(R.id.btn_whitening);
    assertTrue(whitening.isChecked() && !smoothing.isChecked());
    assertTrue(whitening.getCurrentTextColor() != smoothing.getCurrentTextColor());
    EditorMenuLayoutTest.drag(bar, 0f, .3f);
    ShadowLooper.idleMainLooper();
    VisualFilterConfig.SkinBeauty skin = ReflectionHelpers.getStaticField(RecorderCore.class, "skinBeauty");
    assertEquals(.8f, skin.getBeauty(), .02f);
    assertEquals(.3f, skin.getWhitening(), .02f);
    PhoneSize.tap(beauty.findViewById(R.id.ivSure));
    assertEquals(View.GONE, camera.findViewById(R.id.functionFragment).getVisibility());

    // Opened again, Whitening dragged to 0.6, Cancel and the dialog's Sure: the recorder back at 0.8 / 0.3, the panel
    // closed, and its bar at 0.3 when it opens next.
    PhoneSize.tap(camera.findViewById(R.id.tvBeautify));
    EditorMenuLayoutTest.drag(bar, .3f, .6f);
    ShadowLooper.idleMainLooper();
    assertEquals(.6f, ((VisualFilterConfig.SkinBeauty) ReflectionHelpers.getStaticField(RecorderCore.class, "skinBeauty")).getWhitening(), .02f);
    PhoneSize.tap(beauty.findViewById(R.id.ivCancel));
    PhoneSize.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    skin = ReflectionHelpers.getStaticField(RecorderCore.class, "skinBeauty");
    assertEquals(.8f, skin.getBeauty(), .02f);
    assertEquals(.3f, skin.getWhitening(), .02f);
    assertEquals(View.GONE, camera.findViewById(R.id.functionFragment).getVisibility());
    PhoneSize.tap(camera.findViewById(R.id.tvBeautify));
    assertEquals(30, ((SeekBar) bar).getProgress(), 2);
  }
}
