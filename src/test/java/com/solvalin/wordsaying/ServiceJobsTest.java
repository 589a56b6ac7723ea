/*
 * Robolectric tests that open feature screens from the main activity's function tab and follow
 * each job through a StandIn server. The jobs are text to voice, speech recognition, link
 * extraction, portrait cut-out, face swap and subtitle translation. Setup starts the server,
 * stores a token, opens MainActivity and posts a REFRESH_USER_INFO event, then waits until
 * LocalData holds the fetched user, so every test starts signed in. The helpers tap and tapGrid
 * click an entry and return the started intent, which the test builds into its own activity. The
 * media helper registers retriever metadata for served files, and picture writes a plain gray
 * image. Several tests expect the model to find nothing (no words, no person, no face) and check
 * this through dialogs and toasts.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.extract.VideoExtractActivity;
import com.dalmeren.face.FaceFusionActivity;
import com.dalmeren.koutu.KouTuEditActivity;
import com.dalmeren.material.MaterialData;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.VideoSubtitleEditActivity;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingLangueFragment;
import com.dalmeren.text.TextChangeVoiceActivity;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.DalmerenUI;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import constants.VideoTypeList;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import response.CommentInfo;
import server.StandIn;

/**
 * The jobs that ask the app's model services (voice, speech, translation, face, segmentation) and link extraction,
 * answered by the servers' stand-in, from the screens a user starts them on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
  /**
   * The server is created in setup and stopped in stopServer.
   */
  private StandIn server;
  /**
   * main and functions are set in setup, and tap and tapGrid use them to click entries and read
   * started intents.
   */
  private MainActivity main;
  private Fragment functions;

  @Before
  public void signedInWithAStoredToken() throws Exception {
    server = StandIn.start();
    // The UI library is initialized before MainActivity is built.
    DalmerenUI.initImpl();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    LocalData.get().setToken("try-token"); // the stored token: sign-in issues none
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Fragment 0 is the function tab, and every test starts its job from here.
    functions = main.getSupportFragmentManager().getFragments().get(0);
    // The event triggers a user refresh that uses the stored token. If no user arrives within the
    // wait, setup fails here.
    EventBus.getDefault().post(new MessageEvent(MessageEvent.REFRESH_USER_INFO));
    assertNotNull(await(() -> LocalData.get().getUserInfo()));
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Lets background work and the main looper (its clock too) run until the value is there (15 s at most). */
  static <T> T await(Supplier<T> value) throws InterruptedException {
    // 300 tries with 50 ms sleeps give the 15 s limit. Idling for 100 ms also advances the looper
    // clock, so delayed posts and animations run.
    for (int i = 0; i < 300; i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      T v = value.get();
      if (v != null && !Boolean.FALSE.equals(v)) {
        return v;
      }
      Thread.sleep(50);
    }
    return value.get();
  }

  /** What the media retriever reads from a file the stand-in served: its length, its sound, its picture. */
  private static void media(String path, long durationMs, boolean video) {
    // Metadata is keyed by the DataSource built from this path, so the app must open the very same
    // path string.
    DataSource ds = DataSource.toDataSource(path);
    // The duration is stored as a string of milliseconds, so 2000 reads as a 2 s clip.
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    if (video) {
      ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
      // Width and height are registered only for video, and both are 160.
      ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
      ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
    }
  }

  /** A picture of a plain wall, as the gallery holds it. */
  private static String picture(String name) throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      // A 300×200 image filled with light gray, so it contains no person and no face.
      Bitmap wall = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
      wall.eraseColor(Color.LTGRAY);
      wall.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f.getAbsolutePath();
  }

  private Intent tap(int id) throws InterruptedException {
    functions.getView().findViewById(id).performClick();
    // The started intent is returned after waiting, because some entries start their screen only
    // after background work.
    return await(() -> shadowOf(main).getNextStartedActivity());
  }

  private Intent tapGrid(String code) throws InterruptedException {
    GridView grid = functions.getView().findViewById(R.id.functionGrid);
    // The grid position is taken to match the index in VideoTypeList.videoTypes. An unknown code
    // fails with that code as the message.
    for (int i = 0; i < VideoTypeList.videoTypes.size(); i++) {
      if (VideoTypeList.videoTypes.get(i).code.equals(code)) {
        // getView builds the item's view so that performItemClick has a real child to pass.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        return await(() -> shadowOf(main).getNextStartedActivity());
      }
    }
    throw new AssertionError(code);
  }

  @Test
  public void textToVoiceMakesTheAudioAndItsSaveWaitsForVip() throws Exception {
    Intent open = tap(R.id.text_to_voice);
    TextChangeVoiceActivity screen = Robolectric.buildActivity(TextChangeVoiceActivity.class, open).setup().get();
    ((EditText) screen.findViewById(R.id.text_change_voice_et)).setText("今天天气很好我们一起去公园散步");
    // This is the folder where the synthesized voice files are expected to appear.
    File cache = new File(LocalFileManager.getVoiceCachePath(screen));

    screen.findViewById(R.id.rightText).performClick();

    // listFiles returns null while the folder is missing, and that counts as not ready yet.
    File[] voice = await(() -> {
      File[] made = cache.listFiles((dir, name) -> name.endsWith(".mp3"));
      return made != null && made.length > 0 ? made : null;
    });
    assertNotNull(voice);
    byte[] audio = Files.readAllBytes(voice[0].toPath());
    assertEquals(0xFF, audio[0] & 0xFF); // an MPEG audio frame
    // Together with the first byte, this means the first 11 bits are all ones.
    assertEquals(0xE0, audio[1] & 0xE0);
    // Saving is for members: a signed-in user without VIP is sent to the plans.
    Intent next = await(() -> shadowOf(main).getNextStartedActivity());
    assertNotNull(next);
    assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void speechToTextOfTheSynthesizedVoiceHearsNoWords() throws Exception {
    functions.getView().findViewById(R.id.textVideo).performClick();
    // This chooses the synthesized voice as the sound source in the dialog the entry opens.
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_voice_source_music).performClick();
    Intent open = await(() -> shadowOf(main).getNextStartedActivity());
    TextChangeVoiceActivity voice = Robolectric.buildActivity(TextChangeVoiceActivity.class, open).setup().get();
    ((EditText) voice.findViewById(R.id.text_change_voice_et)).setText("今天天气很好我们一起去公园散步");
    voice.findViewById(R.id.rightText).performClick();
    // The PromptDialog appears after synthesis and asks whether to recognize the audio's
    // subtitles.
    Dialog recognize = await(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog ? ShadowDialog.getLatestDialog() : null);
    assertEquals("是否识别音频字幕？", ((TextView) recognize.findViewById(R.id.promptMessage)).getText().toString());
    recognize.findViewById(R.id.promptPositive).performClick();

    // The conversion screen is started directly by the positive click, so no waiting is needed.
    Intent convert = shadowOf(voice).getNextStartedActivity();
    assertEquals(AudioConvertTextActivity.class.getName(), convert.getComponent().getClassName());
    String audio = convert.getStringExtra("audio_path");
    // Registered before the screen is built, so the screen's first read of the file finds the
    // metadata.
    media(audio, new File(audio).length(), false); // 8 kbit/s: a byte a millisecond
    Activity screen = Robolectric.buildActivity(AudioConvertTextActivity.class, convert).setup().get();

    Dialog result = await(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog
        && ShadowDialog.getLatestDialog() != recognize ? ShadowDialog.getLatestDialog() : null);
    assertEquals("没有识别到文字", ((TextView) result.findViewById(R.id.promptMessage)).getText().toString());
    result.findViewById(R.id.promptPositive).performClick();
    assertTrue(screen.isFinishing());
    // With no words recognized, the screen closes without returning any result.
    assertEquals(null, shadowOf(screen).getResultIntent());
  }

  @Test
  public void watermarkRemovalGivesTheLinkedVideoAndRefusesAnUnknownLink() throws Exception {
    Intent open = tapGrid("video_tiqu");
    VideoExtractActivity screen = Robolectric.buildActivity(VideoExtractActivity.class, open).setup().get();
    EditText link = screen.findViewById(R.id.searchEdit);
    TextView extract = screen.findViewById(R.id.extractText);

    // An unknown video id must end in the failure toast, and the screen must stay usable for the
    // next link.
    link.setText("复制打开 https://www.shortvideo.example/video/7309999999999999999/ 看作品");
    extract.performClick();
    assertTrue(await(() -> ShadowToast.showedToast("视频处理失败，请稍后重试~")));

    link.setText("复制打开 https://www.shortvideo.example/video/7301000000000000001/ 看作品");
    extract.performClick();
    // The button text changes once the link has been resolved, and the next click previews the
    // video.
    assertTrue(await(() -> "预览保存".equals(extract.getText().toString())));
    // This builds a CommentInfo for the served video. Its getPath gives the path that the preview
    // intent is expected to carry.
    CommentInfo video = new CommentInfo();
    video.setVideo_url("http://" + server.address() + "/tts.appvendor.example/files/watermark/7301000000000000001.mp4");
    // Metadata is registered before the click so the preview reads a 2 s video with a picture.
    media(video.getPath(), 2000, true);
    extract.performClick();

    Intent preview = await(() -> shadowOf(screen).getNextStartedActivity());
    assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
    assertEquals(video.getPath(), preview.getStringExtra("path"));
    // The saved file must match the server's data file byte for byte.
    assertArrayEquals(Files.readAllBytes(new File(StandIn.DATA,
        "tts.appvendor.example/files/watermark/7301000000000000001.mp4").toPath()), Files.readAllBytes(new File(video.getPath()).toPath()));
  }

  @Test
  public void portraitCutOutFindsNoPersonInThePicture() throws Exception {
    functions.getView().findViewById(R.id.renxiangKoutu).performClick();
    ShadowLooper.idleMainLooper();
    LocalMedia picked = new LocalMedia();
    picked.setPath(picture("street.png"));
    // The selection goes straight to the picker's static listener, as if the user had chosen the
    // picture.
    PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(picked)));
    Intent open = await(() -> shadowOf(main).getNextStartedActivity());
    assertEquals(KouTuEditActivity.class.getName(), open.getComponent().getClassName());

    // Building the screen is enough to start segmentation. The result is shown only as a toast.
    Robolectric.buildActivity(KouTuEditActivity.class, open).setup();

    assertTrue(await(() -> ShadowToast.showedToast("没有检测到人像")));
  }

  @Test
  public void faceSwapFindsNoFaceInThePhoto() throws Exception {
    String photo = picture("me.png");
    LocalData.get().addRecentFacePic(photo); // a photo used before stays in the screen's list
    String preview = "http://" + server.address() + "/tts.appvendor.example/files/watermark/7301000000000000002.mp4";
    FaceFusionActivity.launch(main, new MaterialData(3, preview, preview)); // as the face material list opens it
    Intent open = shadowOf(main).getNextStartedActivity();
    FaceFusionActivity screen = Robolectric.buildActivity(FaceFusionActivity.class, open).setup().visible().get();
    RecyclerView photos = screen.findViewById(R.id.face_pic_list_view);
    // measure(0, 0) is unspecified in both directions. The explicit layout then creates the photo
    // item at position 0.
    photos.measure(0, 0);
    photos.layout(0, 0, 1000, 200);
    // Selecting the recent photo sets it as the face to use.
    photos.getChildAt(0).performClick();

    // This starts the face job with the chosen photo.
    screen.findViewById(R.id.make).performClick();

    assertTrue(await(() -> ShadowToast.showedToast("未检测到人脸,人脸不完整，请换一张人脸照片")));
  }

  @Test
  public void bilingualSubtitlesFindNoTranslation() throws Exception {
    new ResourceCacheLoader().initAll(); // the menus the app builds at its start
    AV av = new AV(); // as the trim screen hands a recognised video to the editor
    av.setType(1);
    av.setVideoPath(VideoToolJobsTest.video());
    Subtitle line = Subtitle.create(0);
    line.setText("今天天气很好");
    av.setSubtitles(new ArrayList<>(Collections.singletonList(line)));
    VideoSubtitleEditActivity.start(main, av, false);
    Intent open = shadowOf(main).getNextStartedActivity();
    VideoSubtitleEditActivity screen = Robolectric.buildActivity(VideoSubtitleEditActivity.class, open).setup().visible().get();
    screen.findViewById(R.id.menuEffect).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the panel slides in
    // The language panel is found by its view type in the window, because it has no id the test
    // can reach.
    GridView languages = find(screen.getWindow().getDecorView(), SettingLangueFragment.class).findViewById(R.id.gridView);

    languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1); // English
    // A progress dialog shows while the translation request runs.
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());

    assertTrue(await(() -> !progress.isShowing()));
    // With no connection-failure toast, the server did answer, even though no translation came
    // back.
    assertFalse(ShadowToast.showedToast("服务连接失败，请稍后重试~"));
  }

  /**
   * This searches depth-first and returns the given view itself when it already has the type.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
