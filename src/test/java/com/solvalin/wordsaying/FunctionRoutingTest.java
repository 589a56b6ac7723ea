/*
 * Checks where taps on the main screen lead, with Robolectric recording started activities instead
 * of running them. Each test starts from cleared LocalData, granted storage and camera permissions
 * and a fresh MainActivity, whose first and third fragments are used as the function tab and the
 * profile tab. Without a user, each entry tried goes to LoginActivity. After signIn, the entries
 * open their own screens or dialogs, and longer flows are followed to their end: song to lyric
 * editor, trimmed video to GIF, and brush cutout to a saved PNG. The test video, the trim screen
 * and the wait for the next screen come from HomeGridVideoEditorsTest and VideoToolJobsTest.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import androidx.fragment.app.Fragment;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.text.ExtractLyricActivity;
import com.dalmeren.extract.VideoExtractActivity;
import com.dalmeren.gif.MakeGifImageActivity;
import com.dalmeren.ips.ImageCutActivity;
import com.dalmeren.ips.widget.WSCutoutBrushImageView;
import com.dalmeren.material.HaiBaoEditActivity;
import com.dalmeren.subtitles.BookVideoActivity;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.text.view.MainVoiceSourceDialog;
import com.google.gson.Gson;
import com.lansosdk.videoeditor.LanSoEditor;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import constants.VideoTypeList;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen's function list and profile tab: where each tap goes. */
@RunWith(RobolectricTestRunner.class)
public class FunctionRoutingTest {
  private MainActivity main;
  private Fragment functions;
  private Fragment mine;

  @Before
  public void openMain() {
    LocalData.get().clear();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    // The fragment list's order gives index 0 for the function tab and index 2 for the profile
    // tab; if MainActivity added its tabs in another order, these would point at the wrong
    // fragments.
    functions = main.getSupportFragmentManager().getFragments().get(0);
    mine = main.getSupportFragmentManager().getFragments().get(2);
  }

  private void signIn() {
    // The user is parsed by Gson with id 7 and status EXPIRED, and the routes below still treat it
    // as signed in.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\",\"status\":\"EXPIRED\"}", UserInfo.class));
  }

  /**
   * Clicks the view with that id in the given tab and runs pending main-looper work. It returns
   * the class name of the next activity the main screen started, or null when the tap only showed
   * a dialog or started nothing.
   */
  private String tap(Fragment tab, int id) {
    tab.getView().findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
    Intent next = shadowOf(main).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  /** Taps a view a user can see and reach. */
  private static void press(View button) {
    ShadowLooper.idleMainLooper();
    // The view must be shown and have a non-zero size, so a tap on a hidden or unlaid-out button
    // fails here instead of passing through performClick.
    assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
    button.performClick();
  }

  /**
   * Finds the index whose VideoTypeList code matches and builds that item's view from the adapter.
   * It clicks it with position and id both set to the index and returns the next started intent,
   * which may be null. When no code matches, it throws AssertionError carrying the code.
   */
  private Intent tapGrid(String code) {
    GridView grid = functions.getView().findViewById(R.id.functionGrid);
    for (int i = 0; i < VideoTypeList.videoTypes.size(); i++) {
      if (VideoTypeList.videoTypes.get(i).code.equals(code)) {
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
      }
    }
    throw new AssertionError(code);
  }

  @Test
  public void notSignedInEveryEntryAsksForLogin() {
    assertEquals(LoginActivity.class.getName(), tap(functions, R.id.advKoutu));
    assertEquals(LoginActivity.class.getName(), tap(mine, R.id.vipLayout));
    assertEquals(LoginActivity.class.getName(), tapGrid("video_tiqu").getComponent().getClassName());
    // The login route leaves no user stored.
    assertNull(LocalData.get().getUserInfo());
  }

  @Test
  public void signedInEntriesOpenTheirScreens() {
    signIn();
    assertEquals(ImageCutActivity.class.getName(), tap(functions, R.id.advKoutu));
    assertEquals(HaiBaoEditActivity.class.getName(), tap(functions, R.id.diyHuabu));
    assertEquals(VideoExtractActivity.class.getName(), tapGrid("video_tiqu").getComponent().getClassName());
    Intent book = tapGrid("video_shudan");
    assertEquals(BookVideoActivity.class.getName(), book.getComponent().getClassName());
    // The book screen's extras, printed as text, contain the JSON fragment with type 9.
    assertTrue(book.getExtras().toString().contains("\"type\":9"));
    assertEquals(PayActivity.class.getName(), tap(mine, R.id.vipLayout));
    assertEquals(DraftActivity.class.getName(), tap(mine, R.id.draftLayout));

    // textVideo starts no activity; it shows a MainVoiceSourceDialog instead.
    assertNull(tap(functions, R.id.textVideo));
    Dialog source = ShadowDialog.getLatestDialog();
    assertTrue(source instanceof MainVoiceSourceDialog && source.isShowing());
  }

  @Test
  public void lyricsOfAChosenSongOpenTheLyricEditor() throws Exception {
    signIn();
    assertNull(tap(functions, R.id.extract_lyric));
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lyric_source_music).performClick();
    Intent select = shadowOf(main).getNextStartedActivity();
    // Choosing music as the lyric source starts the music selector, which is built here before the
    // EventBus post below.
    Robolectric.buildActivity(MusicSelectActivity.class, select).setup();
    Music song = new Music();
    song.setName("song");
    song.setPath(com.dalmeren.subtitles.VideoToolJobsTest.video());
    android.os.Bundle chosen = new android.os.Bundle();
    chosen.putSerializable("music", song);
    // Posting MUSIC_LOCAL_CUT with the song under the key "music", then confirming the clip
    // dialog, sends the song on to AudioConvertTextActivity.
    MessageEvent use = new MessageEvent(MessageEvent.MUSIC_LOCAL_CUT);
    use.setData(chosen);
    EventBus.getDefault().post(use);
    ShadowDialog.getLatestDialog().findViewById(R.id.music_clip_confirm).performClick();

    Intent recognise = shadowOf(main).getNextStartedActivity();
    assertEquals(AudioConvertTextActivity.class.getName(), recognise.getComponent().getClassName());
    ArrayList<AudioConvertText> words = new ArrayList<>(Arrays.asList(new AudioConvertText("你好")));
    // Returning RESULT_OK with one recognised word under "words" makes the main screen open the
    // lyric editor.
    shadowOf(main).receiveResult(recognise, Activity.RESULT_OK, new Intent().putExtra("words", words));
    assertEquals(ExtractLyricActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aTrimmedVideoIsWhatTheGifIsMadeOf() throws Exception {
    signIn();
    // Turns on LanSoEditor's test key for the trim; the finally block turns it off so later tests
    // start with the default even when an assertion fails.
    LanSoEditor.acceptKeyForTest(true);
    try {
      assertNull(tap(functions, R.id.makeGifText));
      ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gif_source_video).performClick();
      ShadowLooper.idleMainLooper();
      // The gallery intent is taken off the queue so later reads see only screens opened after it.
      shadowOf(main).getNextStartedActivity(); // the gallery
      String video = VideoToolJobsTest.video();
      LocalMedia picked = new LocalMedia();
      picked.setPath(video);
      // The picker's static listener receives the test video as the user's pick.
      PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(picked)));
      Activity trim = HomeGridVideoEditorsTest.trimScreen(main);
      // rightText2 confirms the trim, and awaitNext waits for the screen opened once the cut is
      // done.
      trim.findViewById(R.id.rightText2).performClick();

      Intent gif = VideoToolJobsTest.awaitNext(main);
      assertEquals(MakeGifImageActivity.class.getName(), gif.getComponent().getClassName());
      String cut = gif.getStringExtra("videoPath");
      // The GIF screen receives a different path from the source video, and a file exists at that
      // path.
      assertNotEquals(video, cut);
      assertTrue(new File(cut).isFile());
    } finally {
      LanSoEditor.acceptKeyForTest(false);
    }
  }

  @Test
  public void unfinishedWorkIsOfferedAgainOrDropped() {
    signIn();
    com.dalmeren.subtitles.entity.AV cached = new com.dalmeren.subtitles.entity.AV();
    cached.setType(9);
    // A cached AV of type 9 makes a new MainActivity prompt at start; the positive button opens
    // BookVideoActivity.
    LocalData.get().saveCacheAV(cached);
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(BookVideoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

    // A further launch is answered with the negative button, after which no cached AV is left.
    Robolectric.buildActivity(MainActivity.class).setup();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();
    assertNull(LocalData.get().getCacheAV());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
  public void manualCutSavesOnlyTheInsideOfAClosedBrushStroke() throws Exception {
    signIn();
    functions.getView().findViewById(R.id.advKoutu).performClick();
    ShadowLooper.idleMainLooper();
    ImageCutActivity cut = Robolectric.buildActivity(ImageCutActivity.class, shadowOf(main).getNextStartedActivity())
        .setup().visible().get();
    press(cut.findViewById(R.id.ll_add));
    ShadowLooper.idleMainLooper();
    // The source is a 300x200 PNG that is all blue, written to the cache dir and handed to the
    // picker listener.
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.png");
    Bitmap wall = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    wall.eraseColor(Color.BLUE);
    try (FileOutputStream out = new FileOutputStream(picture)) {
      wall.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    LocalMedia picked = new LocalMedia();
    picked.setPath(picture.getPath());
    PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(picked)));
    WSCutoutBrushImageView canvas = cut.findViewById(R.id.vi_cutout_brush);
    // Waits up to about 2 s, advancing the looper clock 20 ms a round, until the brush canvas
    // holds the picture's bitmap.
    for (int i = 0; i < 100 && canvas.getBitmap() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

    press(cut.findViewById(R.id.btn_cut));
    press(((ViewGroup) ((ViewGroup) cut.findViewById(R.id.ll_cut_pop_btns)).getChildAt(0)).getChildAt(1)); // 画笔
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    RectF shown = canvas.getDisplayRect(); // the stroke goes round the middle half of the picture, back to its start
    // Insets of a quarter of the shown rect on each side make a square path round the middle half.
    // In picture pixels, the quarters of 300x200 are 75 and 225 across and 50 and 150 down, which
    // is the kept square checked at the end.
    float l = shown.left + shown.width() / 4, r = shown.right - shown.width() / 4;
    float t = shown.top + shown.height() / 4, b = shown.bottom - shown.height() / 4;
    float[][] stroke = {{l, t}, {r, t}, {r, b}, {l, b}, {l, t + 2}};
    // Down at the top-left corner, a move through each point and up 2 px below the start close the
    // stroke back where it began.
    canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, l, t, 0));
    for (float[] p : stroke) {
      canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
    }
    canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, l, t + 2, 0));

    press(cut.findViewById(R.id.btn_finish));
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick(); // 直接保存
    // Waits up to about 2 s for the cut screen to finish after saving.
    for (int i = 0; i < 100 && !cut.isFinishing(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
    // Exactly one file is expected in the output image directory.
    File[] saved = new File(FileManager.get().getOutImagePath(null)).listFiles();
    assertEquals(1, saved.length);
    byte[] png = Files.readAllBytes(saved[0].toPath());
    Bitmap result = BitmapFactory.decodeByteArray(png, 0, png.length);
    // The centre and two opposite corners of the square stay opaque blue. One pixel past each edge
    // has alpha 0, so the cut matches the stroke to the pixel.
    assertEquals(Color.BLUE, result.getPixel(150, 100));
    assertEquals(Color.BLUE, result.getPixel(75, 50)); // kept: exactly the stroke's square 75..224 x 50..149
    assertEquals(Color.BLUE, result.getPixel(224, 149));
    for (int[] out : new int[][] {{74, 50}, {75, 49}, {225, 149}, {224, 150}}) {
      assertEquals(0, Color.alpha(result.getPixel(out[0], out[1])));
    }
  }
}
