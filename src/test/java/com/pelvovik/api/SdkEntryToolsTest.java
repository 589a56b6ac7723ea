package com.pelvovik.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.rd.FunctionHandler;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.SDKHandler;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.camera.activity.RecorderActivity;
import com.dalrivio.lite.R;
import com.dalrivio.lite.api.ICompressVideoCallback;
import com.dalrivio.lite.demo.ExtractSoundActivity;
import com.dalrivio.lite.demo.VideoCompressActivity;
import com.dalrivio.lite.demo.VideoTranscodActivity;
import com.pelvovik.activity.EditorMenuLayoutTest;
import com.solvalin.wordsaying.app.DalmerenApplication;
import com.vecore.VECore;
import com.vecore.models.Scene;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testsupport.PhoneSize;

/**
 * The function list's tools: a picked video opens the screen of its tool; its sound is saved to the album's
 * (MediaStore) address, but not while the engine refuses the app's key; compression writes its file, and
 * transcoding a file of the chosen format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkEntryToolsTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
  }

  private Intent picked(String... paths) {
    return new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Arrays.asList(paths)));
  }

  /** The function list's handler of requestCode takes the album's answer on activity: the screen it starts, or null. */
  private Intent pickedInto(Activity activity, int requestCode, int resultCode, String... paths) {
    SparseArray<FunctionHandler.ResultHandler> actions = new SparseArray<>();
    new FunctionHandler().registerActivityResultHandler(actions);
    actions.get(requestCode).onActivityResult(activity, resultCode, picked(paths));
    return shadowOf(activity).getNextStartedActivity();
  }

  /** The screen's title-bar confirm tapped where it is drawn; the file it hands back once it has finished. */
  private static String confirmed(Activity screen) throws Exception {
    return handedBack(screen, com.dalrivio.lite.R.id.btnRight, "edit_result");
  }

  /** The screen's button tapped where it is drawn; the file it hands back under the given extra once it has finished. */
  public static String handedBack(Activity screen, int button, String extra) throws Exception {
    PhoneSize.tap(screen.findViewById(button));
    for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    return shadowOf(screen).getResultIntent().getStringExtra(extra);
  }

  @Test
  public void aPickedVideoOpensItsToolScreen() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    String video = folder.newFile("a.mp4").getPath();

    Intent started = pickedInto(activity, FunctionHandler.ALBUM_ALONE_COMPRESS_REQUEST_CODE, Activity.RESULT_OK, video);
    assertEquals("com.dalrivio.lite.demo.VideoCompressActivity", started.getComponent().getClassName());
    Scene scene = started.getParcelableExtra("intent_extra_scene");
    assertEquals(video, scene.getAllMedia().get(0).getMediaPath());

    started = pickedInto(activity, FunctionHandler.ALBUM_ALONE_VIDEO_MATTING_REQUEST_CODE, Activity.RESULT_OK, video, "b.jpg");
    assertEquals("com.dalrivio.lite.demo.matting.VideoMattingActivity", started.getComponent().getClassName());
    assertEquals(Arrays.asList(video, "b.jpg"), started.getStringArrayListExtra("extra_media_list"));

    assertNull(pickedInto(activity, FunctionHandler.ALBUM_ALONE_REVERSE_REQUEST_CODE, Activity.RESULT_CANCELED, video));
  }

  @Test
  public void thePickedVideosSoundIsSavedToTheAlbumsAddress() throws Exception {
    VECore.acceptKeyForTest(true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // The lite screens start once the app has initialised the editor's entry (and the engine accepts its key).
    BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), folder.newFolder("ve").getPath(), null, null, null, null);
    try {
      String video = VideoToolJobsTest.video();
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      Intent started = pickedInto(activity, FunctionHandler.ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE, Activity.RESULT_OK, video);
      ExtractSoundActivity extract = Robolectric.buildActivity(ExtractSoundActivity.class, started).setup().get();
      // The screen's first row in the album's audio (the resolver numbers its rows from 1).
      Uri row = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");

      extract.findViewById(com.dalrivio.lite.R.id.btnRight).performClick();
      for (int i = 0; i < 100 && !extract.isFinishing(); i++) {
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
      }

      assertEquals(Activity.RESULT_OK, shadowOf(extract).getResultCode());
      assertEquals(row.toString(), shadowOf(extract).getResultIntent().getStringExtra("edit_result"));
      try (java.io.InputStream saved = extract.getContentResolver().openInputStream(row)) {
        assertArrayEquals(Files.readAllBytes(new File(video).toPath()), saved.readAllBytes());
      }
      assertEquals(0, (int) shadowOf(extract.getContentResolver()).getUpdateStatements().get(0).getContentValues()
          .getAsInteger(MediaStore.MediaColumns.IS_PENDING));
    } finally {
      BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), null, null, null, null, null);
    }
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void thePickedVideoIsTranscodedIntoAFileOfTheChosenFormat() throws Exception {
    VECore.acceptKeyForTest(true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), folder.newFolder("ve").getPath(), null, null, null, null);
    try {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      VideoTranscodActivity transcode = Robolectric.buildActivity(VideoTranscodActivity.class, pickedInto(activity,
          FunctionHandler.ALBUM_ALONE_TRANSCODING_REQUEST_CODE, Activity.RESULT_OK, VideoToolJobsTest.video())).setup().visible().get();
      ShadowLooper.idleMainLooper();
      // At phone size the player, the tabs and the quality buttons under the player's frame are shown and tapped.
      PhoneSize.assertShown(transcode, com.dalrivio.lite.R.id.epvPreview, com.dalrivio.lite.R.id.rlPlayerContainer,
          com.dalrivio.lite.R.id.rbTranscodQuality, com.dalrivio.lite.R.id.tvHigh, com.dalrivio.lite.R.id.tvIn,
          com.dalrivio.lite.R.id.tvLow, com.dalrivio.lite.R.id.rcFormat, com.dalrivio.lite.R.id.btnRight);
      PhoneSize.tap(transcode.findViewById(com.dalrivio.lite.R.id.tvLow));
      assertTrue(transcode.findViewById(com.dalrivio.lite.R.id.tvLow).isSelected());
      // The format list's second entry (MOV), then the title bar's confirm.
      RecyclerView formats = transcode.findViewById(com.dalrivio.lite.R.id.rcFormat);
      PhoneSize.tap(formats.findViewHolderForAdapterPosition(1).itemView);
      String output = confirmed(transcode);
      assertTrue(output, output.endsWith(".mov"));
      assertTrue(new File(output).length() > 0);
    } finally {
      BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), null, null, null, null, null);
    }
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void thePickedVideoIsCompressedFromTheTitleBarsConfirm() throws Exception {
    VECore.acceptKeyForTest(true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), folder.newFolder("ve").getPath(), null, null, null, null);
    try {
      String video = VideoToolJobsTest.video();
      VideoCompressActivity compress = compressing(video);
      // The screen's words: the title bar's back, the labels, and the steps the size bar draws.
      int[] labels = {com.dalrivio.lite.R.id.btnLeft, com.dalrivio.lite.R.id.iv_compress_ago,
          com.dalrivio.lite.R.id.iv_compress_afte, com.dalrivio.lite.R.id.rb_size_customize};
      String[] words = {"Back", "Before compression", "After compression", "Custom"};
      for (int i = 0; i < labels.length; i++) {
        assertEquals(words[i], ((TextView) compress.findViewById(labels[i])).getText().toString());
      }
      List<String> steps = new ArrayList<>();
      Bitmap bar = Bitmap.createBitmap(360, 100, Bitmap.Config.ARGB_8888);
      compress.findViewById(com.dalrivio.lite.R.id.hs_compress_size).draw(new Canvas(bar) {
        @Override public void drawText(String text, float x, float y, Paint paint) {
          steps.add(text);
        }
      });
      assertEquals(Arrays.asList("Original", "480P", "720P", "1080P"), steps);
      // The title bar's confirm, tapped where it is drawn at phone size, starts the compression.
      String output = confirmed(compress);
      assertTrue(output, output.contains("compress") && !output.equals(video));
      assertArrayEquals(Files.readAllBytes(new File(video).toPath()), Files.readAllBytes(new File(output).toPath()));
    } finally {
      BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), null, null, null, null, null);
    }
  }

  /** A picked video's compress screen, opened at the window's size. */
  private VideoCompressActivity compressing(String video) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    VideoCompressActivity compress = Robolectric.buildActivity(VideoCompressActivity.class, pickedInto(activity,
        FunctionHandler.ALBUM_ALONE_COMPRESS_REQUEST_CODE, Activity.RESULT_OK, video)).setup().visible().get();
    ShadowLooper.idleMainLooper();
    return compress;
  }

  /** A small file that the media readers take for a video of that size, bit rate and frame rate. */
  private String video(String name, int width, int height, int bitRate, int frameRate) throws Exception {
    File file = folder.newFile(name);
    Files.write(file.toPath(), new byte[256]);
    DataSource source = DataSource.toDataSource(VideoToolJobsTest.asTheVideo(file.getPath()));
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "" + bitRate);
    MediaFormat track = MediaFormat.createVideoFormat("video/avc", width, height);
    track.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    ShadowMediaExtractor.addTrack(source, track, new byte[0]);
    return file.getPath();
  }

  /** The title bar's confirm compresses at that size, frame rate and bit rate (Mbps). */
  private static void compressedAt(VideoCompressActivity compress, int width, int height, int frameRate, float bitRate)
      throws Exception {
    confirmed(compress);
    CompressConfiguration config = BaseSdkEntry.getSdkService().getCompressConfig();
    assertEquals(width + "x" + height + " " + frameRate, config.getVideoWidth() + "x" + config.getVideoHeight() + " "
        + config.getFrameRate());
    assertEquals(bitRate, config.getBitRate(), 0.001f);
  }

  /**
   * The video's compress screen on Custom: each tab tapped shows its bar alone of the three, and a finger drags the
   * size bar between those steps (fractions of its track), the frame rate's from 24 to its step, the bit rate's from
   * its thumb to three quarters.
   */
  private VideoCompressActivity customised(String video, float sizeFrom, float sizeTo, float frameRateTo) {
    VideoCompressActivity compress = compressing(video);
    PhoneSize.tap(compress.findViewById(R.id.rb_size_customize));
    assertFalse(compress.findViewById(R.id.ll_no_custom).isShown());
    int[] tabs = {R.id.rb_compress_size, R.id.rb_compress_fps, R.id.rb_compress_bitrate};
    int[] bars = {R.id.hs_compress_size, R.id.hs_compress_fps, R.id.sb_compress_bit};
    SeekBar bitRate = compress.findViewById(R.id.sb_compress_bit);
    float[] from = {sizeFrom, 2 / 3f, bitRate.getProgress() / (float) bitRate.getMax()};
    float[] to = {sizeTo, frameRateTo, .75f};
    for (int i = 0; i < tabs.length; i++) {
      PhoneSize.tap(compress.findViewById(tabs[i]));
      for (int bar : bars) {
        assertEquals(bar == bars[i], compress.findViewById(bar).isShown());
      }
      PhoneSize.assertShown(compress, bars[i]);
      EditorMenuLayoutTest.drag(compress.findViewById(bars[i]), from[i], to[i]);
    }
    return compress;
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void eachPresetAndTheCustomTabsReachTheCompressionAndTheExportBoxesExport() throws Exception {
    VECore.acceptKeyForTest(true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), folder.newFolder("ve").getPath(), null, null, null, null);
    try {
      String hd = video("hd.mp4", 1920, 1080, 8000000, 30);
      String sd = video("sd.mp4", 640, 360, 1200000, 25);
      // Smart is chosen at the start: a 720 short side, 24 fps and 2 Mbps (at most); no custom bar shows.
      VideoCompressActivity compress = compressing(hd);
      PhoneSize.assertShown(compress, R.id.rb_smart_mode, R.id.rb_clarity_first, R.id.rb_shrink_first,
          R.id.rb_size_customize, R.id.ll_no_custom, R.id.mCustom_preview, R.id.non_mCustom, R.id.srcSize,
          R.id.tv_compress_new_size);
      assertEquals("1920*1080", ((TextView) compress.findViewById(R.id.srcSize)).getText().toString());
      assertNotEquals(Color.WHITE, ((TextView) compress.findViewById(R.id.srcSize)).getCurrentTextColor());
      for (int custom : new int[] {R.id.rb_size, R.id.hs_compress_size, R.id.hs_compress_fps, R.id.sb_compress_bit}) {
        assertFalse(compress.findViewById(custom).isShown());
      }
      compressedAt(compress, 1280, 720, 24, 2f);
      // Clarity first: 3 Mbps at most, else three quarters of the source's; shrink first: 1 Mbps at most.
      compress = compressing(sd);
      PhoneSize.tap(compress.findViewById(R.id.rb_clarity_first));
      compressedAt(compress, 1280, 720, 24, 0.9f);
      compress = compressing(hd);
      PhoneSize.tap(compress.findViewById(R.id.rb_shrink_first));
      compressedAt(compress, 1280, 720, 24, 1f);
      // Custom: each tab shows its own bar alone, and each bar, dragged from its step, sets the compression.
      compress = customised(hd, 2 / 3f, 1, 1 / 3f);
      assertEquals("6.05Mbps", ((TextView) compress.findViewById(R.id.tv_compress_bit)).getText().toString());
      compressedAt(compress, 1920, 1080, 20, 6.05f);
      compressedAt(customised(sd, 0, 1 / 3f, 0), 853, 480, 25, 0.95f);
      // Each export box writes the video with these settings and hands it back.
      for (int box : new int[] {R.id.mCustom_preview, R.id.non_mCustom}) {
        assertEquals(256, new File(handedBack(compressing(hd), box, "edit_result")).length());
      }
    } finally {
      BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), null, null, null, null, null);
    }
  }

  @Test
  @Config(application = DalmerenApplication.class)
  public void withTheAppsKeysButNoAcceptedKeyTheSoundScreenCloses() throws Exception {
    // Once storage is granted the app starts the editor's entries with its keys (SDKHandler); the engine accepts none.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    DalmerenUI.setRdConfig("test-appkey", "test-licence");
    try {
      SDKHandler.get().initRdSDK();
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      Intent started = pickedInto(activity, FunctionHandler.ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE, Activity.RESULT_OK,
          VideoToolJobsTest.video());
      assertTrue(Robolectric.buildActivity(ExtractSoundActivity.class, started).setup().get().isFinishing());
    } finally {
      DalmerenUI.setRdConfig("", "");
    }
  }

  @Test
  public void compressionWritesTheConfiguredFile() throws Exception {
    VECore.acceptKeyForTest(true);
    File video = folder.newFile("in.mp4");
    Files.write(video.toPath(), new byte[] {1, 2, 3, 4});
    File out = new File(folder.getRoot(), "out/small.mp4");
    SdkEntry.getSdkService().initCompressConfiguration(new CompressConfiguration.Builder()
        .setBitRate(1).setVideoSize(320, 240).setFrameRate(15).setSavePath(out.getPath()).get());
    String[] done = new String[1];
    SdkEntry.onCompressVideo(Robolectric.buildActivity(Activity.class).get(), video.getPath(), new ICompressVideoCallback() {
      @Override public void onCompressStart() {}
      @Override public void onProgress(int progress, int totalProgress) {}
      @Override public void onCompressComplete(String path) { done[0] = path; }
      @Override public void onCompressError(String message) { done[0] = "error " + message; }
    });
    for (int i = 0; i < 100 && done[0] == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(out.getPath(), done[0]);
    assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(out.toPath()));
  }

  @Test
  public void theCameraShowsTheEnginesErrorWhenItCannotRecord() throws Exception {
    VECore.acceptKeyForTest(true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ShadowStatFs.registerStats("/", 100000, 100000, 100000); // 390 MB free, above the screen's 200 MB
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    SdkEntry.record(caller, 203);
    Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
    RecorderActivity camera = Robolectric.buildActivity(RecorderActivity.class, started).setup().get();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the button takes no press within 1 s of the last
    camera.findViewById(com.dalrivio.camera.R.id.btnRecorder)
        .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    ShadowLooper.idleMainLooper();
    assertEquals(camera.getString(com.dalrivio.camera.R.string.vecamera_error_code, -16), ShadowToast.getTextOfLatestToast());
  }
}
