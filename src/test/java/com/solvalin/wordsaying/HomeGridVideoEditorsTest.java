/*
 * Runs each home-grid video editor from its entry to a saved file under Robolectric, with
 * LanSoEditor's test key on and a signed-in user. Each test answers the source dialog and then the
 * gallery or music picker with a generated song or VideoToolJobsTest's video. It confirms the trim
 * screen, opens the editor and saves at 720 through the quality dialog. savedAt720 then reads the
 * preview's output with MediaInfo and checks size, frame rate and sound. The static helpers are
 * also called from other test classes, and each expects the screen that the previous step started.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.fragment.app.Fragment;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.google.gson.Gson;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import constants.VideoTypeList;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The video editors of the home grid, each from its entry with a song and a video of the test's own:
 * the video is written at the chosen resolution with its song or sound.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGridVideoEditorsTest {
  private MainActivity main;

  @Before
  public void openMain() throws Exception {
    // The key goes on before any activity is built, and keyBack turns it off after each test.
    LanSoEditor.acceptKeyForTest(true);
    // The gallery ignores a second opening within 800 ms; each test's clock starts again, the gallery's time does not.
    Field lastOpened = DoubleUtils.class.getDeclaredField("lastClickTime");
    lastOpened.setAccessible(true);
    // A value of 0 makes the last opening look long past, so the first gallery opening of each
    // test is accepted.
    lastOpened.setLong(null, 0);
    LocalData.get().clear();
    // The same EXPIRED-status user is accepted as signed in by these entries.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\",\"status\":\"EXPIRED\"}", UserInfo.class));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
  }

  @After
  public void keyBack() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /** A 4 s song without a picture. */
  private static String song() throws Exception {
    // The file holds 128 zero bytes. The shadows registered for its path report a 4000 ms duration
    // with audio to the metadata retriever, and a 4000 ms duration with no preparation delay to
    // MediaPlayer.
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[128]);
    }
    DataSource ds = DataSource.toDataSource(f.getAbsolutePath());
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(4000, 0));
    return f.getAbsolutePath();
  }

  /** The gallery answers with the test video, as the picker hands its choice back. */
  static void pickTheVideo() throws Exception {
    // Checks that the gallery was the last screen opened, then gives the test video to the
    // picker's static listener as a user's pick would.
    assertEquals(PictureSelectorActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    LocalMedia media = new LocalMedia();
    media.setPath(VideoToolJobsTest.video());
    PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(media)));
    ShadowLooper.idleMainLooper();
  }

  /** The trim screen that `from` opened, its player prepared with the test video. */
  static Activity trimScreen(Activity from) throws Exception {
    // A real MediaPlayer, prepared on the test video, is passed to the prepared listener of the
    // trimmer's first VideoView, so the trimmer gets a player that carries the clip's length.
    Activity trim = VideoToolJobsTest.launch(from);
    MediaPlayer mp = new MediaPlayer();
    mp.setDataSource(VideoToolJobsTest.video());
    mp.prepare();
    VideoView player = views(trim.findViewById(R.id.trimmerView), VideoView.class).get(0);
    shadowOf(player).getOnPreparedListener().onPrepared(mp);
    return trim;
  }

  /**
   * Lets the cut and the sound's extraction run (their files are copies of the test video) until `from` opens a
   * screen, or closes (then null).
   */
  static Intent next(Activity from) throws Exception {
    // Up to 60 rounds, each a 100 ms sleep plus 100 ms of looper time, so about 6 s before the
    // AssertionError. Each round rewrites every file in LanSongFileUtil's box dir as the test
    // video, so the outputs read as valid media. It returns the first intent `from` started, or
    // null once `from` is finishing.
    for (int i = 0; i < 60; i++) {
      Thread.sleep(100);
      File[] made = new File(LanSongFileUtil.getBoxDir()).listFiles();
      // listFiles gives null for a missing directory, and that is treated as no files.
      for (File f : made == null ? new File[0] : made) {
        VideoToolJobsTest.asTheVideo(f.getAbsolutePath());
      }
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Intent next = shadowOf(from).getNextStartedActivity();
      if (next != null || from.isFinishing()) {
        return next;
      }
    }
    throw new AssertionError("nothing opened");
  }

  /** Opens the editor that the intent names, its project's media described as the test video. */
  static Activity editor(Intent intent) {
    // The project's video and audio paths, when set, are described as the test video before the
    // editor reads them.
    AV av = (AV) intent.getSerializableExtra("av");
    if (av != null && !TextUtils.isEmpty(av.getVideoPath())) {
      VideoToolJobsTest.asTheVideo(av.getVideoPath());
    }
    if (av != null && !TextUtils.isEmpty(av.getAudioPath())) {
      VideoToolJobsTest.asTheVideo(av.getAudioPath());
    }
    try {
      // Builds the activity class named in the intent with that intent, then sets it up and makes
      // it visible.
      return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
          .setup().visible().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Taps the home grid's entry of that function on the main screen's first tab. */
  public static void tapGrid(MainActivity main, String code) {
    // Works on any MainActivity and returns nothing, so the caller reads the started screen
    // itself. A missing code throws AssertionError.
    Fragment functions = main.getSupportFragmentManager().getFragments().get(0);
    GridView grid = functions.getView().findViewById(R.id.functionGrid);
    for (int i = 0; i < VideoTypeList.videoTypes.size(); i++) {
      if (VideoTypeList.videoTypes.get(i).code.equals(code)) {
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    throw new AssertionError(code);
  }

  private static void settle() throws InterruptedException {
    // Twenty rounds give 2 s of looper clock and about 0.4 s of wall time for the background loads
    // to post back.
    for (int i = 0; i < 20; i++) { // projects are loaded off the main thread
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

  /** Saves at 720 from the quality dialog; the preview opens with a 720 video at 30 fps with sound. */
  private static void savedAt720(Activity editor, int save) throws Exception {
    settle();
    // `save` is the editor's own save button, which is rightText for most editors and finish for
    // the blend K song editor.
    editor.findViewById(save).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.button_720).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
    Intent preview = VideoToolJobsTest.awaitNext(editor);
    assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
    MediaInfo out = new MediaInfo(preview.getStringExtra("path"));
    assertTrue(out.prepare());
    // Comparing the smaller side with 720 accepts portrait and landscape output alike. The frame
    // rate must be exactly 30.
    assertEquals(720, Math.min(out.getWidth(), out.getHeight()));
    assertEquals(30f, out.vFrameRate, 0f);
    assertTrue(out.isHaveAudio());
  }

  /** The music picker's answer: a local song chosen and its cut confirmed in the clip dialog. */
  public static void chooseSong(String path) {
    Music music = new Music();
    music.setName("song");
    music.setPath(path);
    Bundle chosen = new Bundle();
    chosen.putSerializable("music", music);
    MessageEvent cut = new MessageEvent(MessageEvent.MUSIC_LOCAL_CUT);
    cut.setData(chosen);
    // Callers build MusicSelectActivity before calling this. Confirming the clip dialog sends the
    // chosen song on.
    EventBus.getDefault().post(cut);
    ShadowDialog.getLatestDialog().findViewById(R.id.music_clip_confirm).performClick();
  }

  @Test
  public void musicVideoIsWrittenAtTheChosenSizeWithItsSong() throws Exception {
    tapGrid(main, "video_music");
    Robolectric.buildActivity(MusicSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    chooseSong(song());

    // launch opens the screen the main screen started once the song was confirmed.
    savedAt720(VideoToolJobsTest.launch(main), R.id.rightText);
  }

  @Test
  public void subtitleVideoIsWrittenAtTheChosenSizeWithItsSound() throws Exception {
    // This entry is a button on the function tab, not a grid item.
    main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.subtitleVideo).performClick();
    ShadowLooper.idleMainLooper();
    pickTheVideo();
    Activity trim = trimScreen(main);
    trim.findViewById(R.id.rightText2).performClick();

    savedAt720(editor(next(trim)), R.id.rightText);
  }

  @Test
  public void handwritingVideoIsWrittenAtTheChosenSizeWithTheVideosSound() throws Exception {
    tapGrid(main, "video_shouxie");
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lyric_source_video).performClick();
    pickTheVideo();
    Activity trim = trimScreen(main);
    trim.findViewById(R.id.rightText2).performClick();

    savedAt720(editor(next(trim)), R.id.rightText);
  }

  @Test
  public void handDrawnVideoIsWrittenAtTheChosenSizeWithTheVideosSound() throws Exception {
    tapGrid(main, "video_shouhui");
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_voice_source_video).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.import_type_first).performClick();
    pickTheVideo();
    Activity trim = trimScreen(main);
    // Here rightText, not rightText2, goes on to speech recognition, which next() waits for.
    trim.findViewById(R.id.rightText).performClick();
    Intent recognise = next(trim);
    ArrayList<AudioConvertText> words = new ArrayList<>(Collections.singletonList(new AudioConvertText("hello")));
    words.get(0).setEndTime(2000);
    // One word ending at 2000 ms comes back as the recognition result, and the trim screen then
    // opens the editor.
    shadowOf(trim).receiveResult(recognise, Activity.RESULT_OK, new Intent().putExtra("words", words));

    savedAt720(editor(shadowOf(trim).getNextStartedActivity()), R.id.rightText);
  }

  @Test
  public void blendKSongVideoIsWrittenAtTheChosenSizeWithTheVideosSound() throws Exception {
    tapGrid(main, "video_rongtukge");
    // This editor opens straight from the grid, and its video_button starts the gallery.
    Activity editor = editor(shadowOf(main).getNextStartedActivity());
    editor.findViewById(R.id.video_button).performClick();
    pickTheVideo();
    Activity trim = trimScreen(editor);
    trim.findViewById(R.id.rightText2).performClick();
    // The trim screen closes back into the editor, so the intent next() returns is not used.
    next(trim);

    savedAt720(editor, R.id.finish);
  }

  @Test
  public void storyVideoIsWrittenAtTheChosenSizeAndTheTrimRangeReadsTheClipsLength() throws Exception {
    tapGrid(main, "video_gushi");
    pickTheVideo();
    Activity trim = trimScreen(main);
    List<String> texts = new ArrayList<>();
    for (TextView text : views(trim.findViewById(R.id.trimmerView), TextView.class)) {
      texts.add(text.getText().toString());
    }
    // For the test video, the trimmer shows the range 00:00 - 00:05. All texts go into the failure
    // message.
    assertTrue(texts.toString(), texts.contains("00:00 - 00:05"));
    trim.findViewById(R.id.rightText2).performClick();

    savedAt720(editor(next(trim)), R.id.rightText);
  }

  /**
   * Collects the view itself and then its descendants depth first, in child order, keeping those
   * of the given type.
   */
  private static <T extends View> List<T> views(View view, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(view)) {
      found.add(type.cast(view));
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      found.addAll(views(((ViewGroup) view).getChildAt(i), type));
    }
    return found;
  }
}
