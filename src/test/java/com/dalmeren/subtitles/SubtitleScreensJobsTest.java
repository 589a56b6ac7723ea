/*
 * Covers the trim screen's two ways on and the screens they lead to, plus the subtitle list editor
 * and the picture crop. trimAndTap opens the trim screen on a test video, hands a prepared
 * MediaPlayer to the trimmer's VideoView listener and taps a button. It then polls while the
 * engine works off the main thread, giving each file the engine writes the metadata of a 5 s video
 * with sound so that later steps can read it. recognised passes a words result back to the trim
 * screen as the recogniser's answer. The type given to the trim screen picks what follows: 0
 * subtitles, 13 lyrics, 14 handwriting. Each test accepts the engine key first and refuses it
 * afterwards.
 */
package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.text.ExtractLyricActivity;
import com.dalmeren.ui.DalmerenUI;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.solvalin.wordsaying.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The trim screen's ways on (recognise the sound of a video, or keep only its sound), the subtitle
 * list editor and the picture crop that the editors open.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleScreensJobsTest {

  @Before
  public void consentGiven() {
    LanSoEditor.acceptKeyForTest(true);
    DalmerenUI.initImpl();
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /** The engine's new files, read as the 5 s video with sound they were cut from. */
  private static void describeEngineOutput() {
    // The box folder is listed again on every round, so files written since the last round also
    // get metadata; a null listing, when the folder does not exist yet, counts as no files.
    File[] made = new File(LanSongFileUtil.getBoxDir()).listFiles();
    for (File f : made == null ? new File[0] : made) {
      DataSource ds = DataSource.toDataSource(f.getAbsolutePath());
      ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
      ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
      ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    }
  }

  /** Opens the trim screen as the function list does, taps a button and returns what it opens next. */
  private static Intent trimAndTap(int type, int button, Activity[] trimmed) throws Exception {
    String path = VideoToolJobsTest.video();
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // The last argument is the type that decides which screen follows the trim.
    VideoTrimActivity.start(host, path, "直接编辑", true, null, type);
    Activity trim = VideoToolJobsTest.launch(host);
    trimmed[0] = trim;
    // The trimmer waits for its VideoView to be prepared, so its prepared listener is called by
    // hand with a player prepared on the same path.
    MediaPlayer mp = new MediaPlayer();
    mp.setDataSource(path);
    mp.prepare();
    VideoView player = VideoToolJobsTest.findVideoView(trim.findViewById(R.id.trimmerView));
    shadowOf(player).getOnPreparedListener().onPrepared(mp);
    trim.findViewById(button).performClick();
    // Up to 60 rounds of a 100 ms real sleep, describing new engine files and idling the looper
    // 100 ms, give about six seconds before the error below is thrown.
    for (int i = 0; i < 60; i++) { // the cut and the sound's extraction run off the main thread
      Thread.sleep(100);
      describeEngineOutput();
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Intent next = shadowOf(trim).getNextStartedActivity();
      if (next != null) {
        return next;
      }
    }
    throw new AssertionError("nothing opened");
  }

  /** Recognition on, the recogniser answers one line: the screen opens the next one with it. */
  private static Intent recognised(int type) throws Exception {
    // A one-element array lets trimAndTap hand back the trim activity along with the intent it
    // returns.
    Activity[] trim = new Activity[1];
    Intent convert = trimAndTap(type, R.id.rightText, trim);
    assertEquals(AudioConvertTextActivity.class.getName(), convert.getComponent().getClassName());
    // The extracted sound must be on disk before the convert screen is opened.
    assertTrue(new File(convert.getStringExtra("audio_path")).isFile());
    ArrayList<AudioConvertText> words = new ArrayList<>();
    words.add(new AudioConvertText("hello"));
    // The single word ends at 2000 ms; the handwriting case checks that this carries into the
    // subtitle's end time.
    words.get(0).setEndTime(2000);
    // The convert screen is never run: its RESULT_OK with words is delivered straight to the trim
    // screen, which must then finish and start the next screen.
    shadowOf(trim[0]).receiveResult(convert, Activity.RESULT_OK, new Intent().putExtra("words", words));
    assertTrue(trim[0].isFinishing());
    return shadowOf(trim[0]).getNextStartedActivity();
  }

  @Test
  public void recognisedSoundBecomesSubtitlesLyricsOrHandwriting() throws Exception {
    Intent subtitles = recognised(0);
    assertEquals(VideoSubtitleEditActivity.class.getName(), subtitles.getComponent().getClassName());
    AV av = (AV) subtitles.getSerializableExtra("av");
    assertEquals("hello", av.getSubtitles().get(0).getText());
    assertTrue(new File(av.getVideoPath()).isFile());

    Intent lyrics = recognised(13);
    assertEquals(ExtractLyricActivity.class.getName(), lyrics.getComponent().getClassName());

    AV writing = (AV) recognised(14).getSerializableExtra("av");
    // Handwriting is given type 6 and an empty video path, keeping only the sound.
    assertEquals(6, writing.getType());
    assertEquals("", writing.getVideoPath());
    assertEquals(2000, writing.getSubtitles().get(0).getEndTimeMs());
  }

  @Test
  public void withoutRecognitionTheSubtitleVideoKeepsTheCutAndHandwritingOnlyItsSound() throws Exception {
    // rightText2 goes on without recognition.
    Intent edit = trimAndTap(0, R.id.rightText2, new Activity[1]);
    assertEquals(VideoSubtitleEditActivity.class.getName(), edit.getComponent().getClassName());
    AV video = (AV) edit.getSerializableExtra("av");
    // Without recognition, the subtitle video is given type 1 and keeps the cut file as its video.
    assertEquals(1, video.getType());
    assertTrue(new File(video.getVideoPath()).isFile());

    Intent next = trimAndTap(14, R.id.rightText2, new Activity[1]);
    assertEquals(HandWriteVideoActivity.class.getName(), next.getComponent().getClassName());
    AV av = (AV) next.getSerializableExtra("av");
    assertEquals("", av.getVideoPath());
    assertTrue(new File(av.getAudioPath()).isFile());
    // No recognition means no lines, so either null or an empty list passes.
    assertTrue(av.getSubtitles() == null || av.getSubtitles().isEmpty());
  }

  @Test
  public void handwritingScreenRecognisesItsSoundThenOpensTheLinesForEditing() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    HandWriteVideoActivity.start(host, VideoToolJobsTest.video(), new ArrayList<>(), false);
    Activity screen = VideoToolJobsTest.launch(host);
    VideoToolJobsTest.awaitLoaded();

    // The first tap on the text menu starts recognition of the screen's sound.
    screen.findViewById(R.id.mTextMenu).performClick();
    Intent convert = VideoToolJobsTest.awaitNext(screen);
    assertEquals(AudioConvertTextActivity.class.getName(), convert.getComponent().getClassName());
    assertTrue(new File(convert.getStringExtra("audio_path")).isFile());
    ArrayList<AudioConvertText> words = new ArrayList<>();
    words.add(new AudioConvertText("hello"));
    shadowOf(screen).receiveResult(convert, Activity.RESULT_OK, new Intent().putExtra("words", words));
    VideoToolJobsTest.awaitLoaded();
    // Once the words arrive, the menu shows the edit_subtitle string, and the same button then
    // opens the list editor with the recognised line.
    assertEquals(screen.getString(R.string.edit_subtitle), ((TextView) screen.findViewById(R.id.mTextMenu)).getText());

    screen.findViewById(R.id.mTextMenu).performClick();
    Intent list = shadowOf(screen).getNextStartedActivity();
    assertEquals(SubtitleEditActivity.class.getName(), list.getComponent().getClassName());
    assertEquals("hello", ((AV) list.getSerializableExtra("av")).getSubtitles().get(0).getText());
  }

  @Test
  public void editedLineComesBackWithTheOtherLanguageAfterIt() throws Exception {
    AV av = new AV();
    av.setAudioPath(VideoToolJobsTest.video());
    List<Subtitle> lines = new ArrayList<>();
    lines.add(Subtitle.create(0));
    lines.add(Subtitle.create(3000));
    lines.get(0).setText("one");
    lines.get(1).setText("uno");
    lines.get(1).setIsforeign(true);
    // Two lines, the second marked foreign, with the audio path set instead of a video path.
    av.setSubtitles(lines);
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SubtitleEditActivity.start(host, av, 4112);
    Activity editor = VideoToolJobsTest.launch(host);

    // The foreign line, opened in the text editor the way the list opens it, retyped.
    editor.findViewById(R.id.rightText2).performClick();
    // The text editor is started as the list starts it, with request 4098; the intent this
    // produces is then built into a real text editor.
    TextEditActivity2.launch(editor, lines.get(1), 4098, 0, 5000);
    Intent editing = shadowOf(editor).getNextStartedActivity();
    Activity textEditor = Robolectric.buildActivity(TextEditActivity2.class, editing).setup().get();
    ((EditText) textEditor.findViewById(R.id.editText)).setText("eins");
    textEditor.findViewById(R.id.rightText).performClick();
    // The text editor's own result intent goes back to the list under the original started intent.
    shadowOf(editor).receiveResult(editing, Activity.RESULT_OK, shadowOf(textEditor).getResultIntent());

    editor.findViewById(R.id.rightText).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    List<Subtitle> back = ((AV) shadowOf(editor).getResultIntent().getSerializableExtra("av")).getSubtitles();
    // The retyped foreign line, now eins, comes back first and the native line after it.
    assertEquals("eins", back.get(0).getText());
    assertEquals("one", back.get(1).getText());
  }

  @Test
  public void croppedPictureIsSavedAndHandedBack() throws Exception {
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      // A blank 300 by 300 PNG gives the crop screen a real file to load.
      Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    CutPicActivity.startForResult(host, picture.getPath(), 4114);
    Activity crop = VideoToolJobsTest.launch(host);
    View box = crop.findViewById(R.id.cut_pic_view);
    // The crop box is drawn once with the loaded picture before the save is tapped.
    box.draw(new Canvas(Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888)));

    crop.findViewById(R.id.rightText).performClick();
    assertTrue(crop.isFinishing());
    String saved = shadowOf(crop).getResultIntent().getStringExtra("path");
    // The saved crop decodes to 200 px wide, from the 300 px source.
    assertEquals(200, BitmapFactory.decodeFile(saved).getWidth());
  }
}
