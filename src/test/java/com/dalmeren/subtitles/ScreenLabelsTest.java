/*
 * Guards against screens that show raw view id names as text. A recursive walk checks each
 * TextView's text and hint under a root against the app's id resources. Before each test the UI
 * setup runs, local data is cleared, a user with status EXPIRED is stored, the storage, camera and
 * audio permissions are granted, and the main activity is built, with its first fragment taken as
 * the function tab. Dialogs are opened by tapping that tab's buttons. Editors are launched through
 * their start helpers from fresh hosts, and each resulting window is walked.
 */
package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.handdraw.HandDrawActivity;
import com.dalmeren.music.SearchSongActivity;
import com.dalmeren.story.StoryVideoActivity;
import com.dalmeren.donghua.DongHuaVideoActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.text.AudioSubtitleEditActivity;
import com.dalmeren.text.TextChangeVoiceActivity;
import com.dalmeren.ui.DalmerenUI;
import com.google.gson.Gson;
import com.solvalin.wordsaying.MainActivity;
import com.solvalin.wordsaying.R;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The words the screens show: the function tab's dialogs, the text-to-voice screen and the editors. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLabelsTest {
  private MainActivity main;
  /**
   * The main activity's first fragment, whose views hold the buttons that open the source dialogs.
   */
  private Fragment functions;

  @Before
  public void openFunctionTab() {
    DalmerenUI.initImpl();
    // Cleared first so that data left by earlier tests does not change what the screens show.
    LocalData.get().clear();
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\",\"status\":\"EXPIRED\"}", UserInfo.class));
    // Granting these up front keeps permission requests from standing between a tap and the screen
    // the test expects.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs pending main-thread work, including fragment setup, so the fragment list is filled
    // before it is read.
    ShadowLooper.idleMainLooper();
    functions = main.getSupportFragmentManager().getFragments().get(0);
  }

  /**
   * Taps a button in the function tab, runs the main looper, asserts that the newest dialog is
   * showing, and returns its decor view so callers can search or walk it; the id must belong to
   * the tab's own view.
   */
  private View tapForDialog(int id) {
    functions.getView().findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    return dialog.getWindow().getDecorView();
  }

  /** No text or hint under root is the name of a view id. */
  private static void showsNoViewIds(View root) {
    if (root instanceof TextView) {
      for (CharSequence shown : new CharSequence[] {((TextView) root).getText(), ((TextView) root).getHint()}) {
        // A null text or hint becomes empty, and spaces become underscores; for example, a text of
        // "save text" is looked up as the id name save_text.
        String name = shown == null ? "" : shown.toString().trim().replace(' ', '_');
        assertTrue(root.getContext().getClass().getSimpleName() + " shows " + shown,
            name.isEmpty() || root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()) == 0);
      }
    }
    // Only containers are descended into; EditText is a TextView, so it is checked, hint included,
    // by the branch above.
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        showsNoViewIds(((ViewGroup) root).getChildAt(i));
      }
    }
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void textToVoiceStartsWithAnEmptyFieldThatIsNotSpoken() {
    View source = tapForDialog(R.id.textVideo);
    assertEquals("文字转语音", text(source, R.id.dialog_voice_source_music));
    source.findViewById(R.id.dialog_voice_source_music).performClick();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(TextChangeVoiceActivity.class.getName(), next.getComponent().getClassName());

    Activity screen = Robolectric.buildActivity(TextChangeVoiceActivity.class, next).setup().get();
    EditText input = screen.findViewById(R.id.text_change_voice_et);
    // The field starts empty and shows the tip only as its hint.
    assertEquals("", input.getText().toString());
    assertEquals(screen.getString(R.string.text_change_voice_tip), input.getHint().toString());
    assertEquals("标准", text(screen.getWindow().getDecorView(), R.id.text_change_tv_standard));
    showsNoViewIds(screen.getWindow().getDecorView());

    screen.findViewById(R.id.text_change_listener_iv).performClick();
    // Tapping listen while the field is empty shows the same tip as a toast.
    assertEquals(screen.getString(R.string.text_change_voice_tip), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void functionDialogsAndEditorsShowWordsNotViewIds() throws Exception {
    View source = tapForDialog(R.id.textVideo);
    showsNoViewIds(source);
    assertEquals("录音", text(source, R.id.dialog_voice_source_record));
    source.findViewById(R.id.dialog_voice_source_record).performClick();
    // The record choice starts a screen from main, and launch builds it so that its window can be
    // walked too.
    showsNoViewIds(VideoToolJobsTest.launch(main).getWindow().getDecorView());

    View gif = tapForDialog(R.id.makeGifText);
    assertFalse(text(gif, R.id.dialog_gif_source_video).isEmpty());
    assertFalse(text(gif, R.id.dialog_gif_source_album).isEmpty());
    showsNoViewIds(tapForDialog(R.id.extract_lyric));

    // A single video path serves every editor below that takes one.
    String video = VideoToolJobsTest.video();
    // A one-line AV, with text first line ending at 1500 ms, feeds the editors that take an AV.
    AV av = new AV();
    ArrayList<Subtitle> lines = new ArrayList<>();
    Subtitle line = new Subtitle();
    line.setText("first line");
    line.setEndTimeMs(1500);
    lines.add(line);
    av.setSubtitles(lines);
    // Each Starter receives a host and calls one editor's start helper; some of them pass null or
    // an empty list where no draft or lines are given.
    VideoToolJobsTest.Starter[] editors = {
        host -> AudioSubtitleEditActivity.start(host, av, false),
        host -> HandDrawActivity.start(host, av, false),
        host -> DongHuaVideoActivity.start(host, null, false),
        host -> StoryVideoActivity.start(host, null, video, false),
        host -> ChatVideoActivity.start(host),
        host -> MomentsActivity.start(host, false),
        host -> BookVideoActivity.start(host, false),
        host -> HuaiJiuVideoActivity.start(host, false),
        host -> LansoEditActivity.start(host, video, false, null, false),
        host -> VideoSubtitleEditActivity.start(host, video, 0, null, 1),
        host -> HandWriteVideoActivity.start(host, video, new ArrayList<>(), false),
        host -> SearchSongActivity.start(host, video, null),
    };
    for (VideoToolJobsTest.Starter editor : editors) {
      // A fresh FragmentActivity host for each editor means launch builds only the editor this
      // round just started.
      Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
      editor.start(host);
      showsNoViewIds(VideoToolJobsTest.launch(host).getWindow().getDecorView());
    }
  }
}
