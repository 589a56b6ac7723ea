/*
 * Opens each of the app's editors and pages at a 360x640dp phone configuration, reaching them the
 * way a user does: from the home grid, the text-video button, the prompt about a saved draft, and
 * the profile tab. Each screen's listed control ids go through reachable. reachable records
 * failures in outOfReach instead of asserting, so a single run reports every unreachable control
 * in the final comparison. The opened helpers poll the looper until a screen's loading dialog has
 * cleared. pickTheVideo and recognisedFromAVideo chain the pick, trim and result steps that
 * several editors share.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.ui.DalmerenUI;
import com.lansosdk.videoeditor.LanSoEditor;
import com.luck.picture.lib.tools.DoubleUtils;
import constants.VideoTypeList;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;
import testsupport.PhoneSize;

/**
 * The app's own editors and pages at phone size, each opened as a user reaches it, signed in as a non-member with the
 * servers' stand-in running: every control they look up can be brought into view and has a size there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppMenusPhoneSizeTest {
  /**
   * Kept so stopServer can stop the same server that signedInNonMember started.
   */
  private StandIn server;
  private MainActivity main;
  /**
   * Holds one description per control that failed. It is filled across every screen in the test
   * and checked only once, at the end.
   */
  private final List<String> outOfReach = new ArrayList<>();

  @Before
  public void signedInNonMember() throws Exception {
    // Started first, so the requests made while MainActivity is set up, and the user-info refresh
    // below, have a server to answer them.
    server = StandIn.start();
    // Turned back off in stopServer, so the accepted key does not carry into later tests in the
    // same run.
    LanSoEditor.acceptKeyForTest(true);
    DalmerenUI.initImpl(); // what the start runs once the user agrees
    // Cleared before the token is set, so no profile or cached draft from an earlier test remains.
    // A saved AV would make the main screen offer it again, which the test itself relies on later.
    LocalData.get().clear();
    LocalData.get().setToken("try-token"); // the stand-in's stored non-member profile
    // Granted before any screen is built, so the editors' storage, camera and audio checks pass
    // without a request dialog covering them.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Setting the token alone does not fill the profile. The await does not return until LocalData
    // holds user info, so every step starts from the loaded non-member profile.
    EventBus.getDefault().post(new MessageEvent(MessageEvent.REFRESH_USER_INFO));
    ServiceJobsTest.await(() -> LocalData.get().getUserInfo());
  }

  @After
  public void stopServer() {
    LanSoEditor.acceptKeyForTest(false);
    server.stop();
  }

  /**
   * The index is the position in the fragment manager's list. Index 0 holds functionGrid and
   * textVideo, and index 2 holds vipLayout and waterMarkLayout.
   */
  private View tab(int index) {
    return main.getSupportFragmentManager().getFragments().get(index).getView();
  }

  /** Taps the home grid's entry once the servers' module states have listed it. */
  private void tapGrid(String code) throws InterruptedException {
    GridView grid = tab(0).findViewById(R.id.functionGrid);
    // The grid stays empty until the module states arrive, so the lambda returns null to keep
    // waiting. Positions are matched against VideoTypeList.videoTypes because the code looks up
    // the code of the adapter's position i in that list. For example, if "video_pyq" is the third
    // entry listed, at is 2.
    int at = ServiceJobsTest.await(() -> {
      for (int i = 0; i < grid.getAdapter().getCount(); i++) {
        if (VideoTypeList.videoTypes.get(i).code.equals(code)) {
          return i;
        }
      }
      return null;
    });
    // getView builds a fresh row view for the click. Both position and id are passed as at. Idling
    // the looper then runs the work the click posted, such as starting an editor or showing a
    // dialog.
    grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
    ShadowLooper.idleMainLooper();
  }

  /** The screen that `from` started, laid out at the phone's size, its first work let run. */
  private static Activity opened(Activity from) throws InterruptedException {
    // getNextStartedActivity removes the intent it returns, so each call to this method consumes
    // one started screen.
    return opened(shadowOf(from).getNextStartedActivity());
  }

  private static Activity opened(Intent started) throws InterruptedException {
    Activity screen = HomeGridVideoEditorsTest.editor(started);
    // Each round advances the looper 100 ms and sleeps 20 ms of real time so background threads
    // can progress. The check i >= 19 forces at least 20 rounds (2 s of looper time), so a
    // progress dialog that appears a little late is still waited for. After that, the screen is
    // returned once no dialog shows or the top one is a PromptDialog waiting for an answer. 300
    // rounds without that fails the test.
    for (int i = 0; i < 300; i++) { // its first work runs behind a progress dialog, or ends in a question
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Dialog shown = ShadowDialog.getLatestDialog();
      if (i >= 19 && (shown == null || !shown.isShowing() || shown instanceof PromptDialog)) {
        return screen;
      }
      Thread.sleep(20);
    }
    throw new AssertionError(screen + " never finished loading");
  }

  /** The gallery answers with the test video; a user picks seconds apart, past its guard against double taps. */
  private static void pickTheVideo() throws Exception {
    // DoubleUtils keeps its last click time in a static field. Zeroing it makes the next pick
    // count as far from any earlier one, so a second pick in the same test is not ignored.
    Field lastOpened = DoubleUtils.class.getDeclaredField("lastClickTime");
    lastOpened.setAccessible(true);
    lastOpened.setLong(null, 0);
    HomeGridVideoEditorsTest.pickTheVideo();
  }

  /** An editor that a video's recognised words open: its pick, its trim and the recognition's answer. */
  private Activity recognisedFromAVideo() throws Exception {
    // Each click replaces the latest dialog: the source choice opens the import-type dialog, whose
    // first option leads to the gallery.
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_voice_source_video).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.import_type_first).performClick();
    pickTheVideo();
    Activity trim = HomeGridVideoEditorsTest.trimScreen(main);
    // rightText confirms the trim, and next(trim) gives the recognition screen's intent without
    // opening it.
    trim.findViewById(R.id.rightText).performClick();
    Intent recognise = HomeGridVideoEditorsTest.next(trim);
    ArrayList<AudioConvertText> words = new ArrayList<>(Collections.singletonList(new AudioConvertText("hello")));
    words.get(0).setEndTime(2000);
    // The recognition's result is delivered straight to the trim screen: one AudioConvertText,
    // "hello", with end time 2000, under the key "words". The screen that trim then starts is what
    // opened(trim) returns.
    shadowOf(trim).receiveResult(recognise, Activity.RESULT_OK, new Intent().putExtra("words", words));
    return opened(trim);
  }

  /** Notes each view that a user can't bring into view (scrolling its screen as far as it goes) with a size. */
  private void reachable(Activity screen, int... ids) {
    // 24dp in pixels. At density 2.0 this is 48 px.
    int touch = (int) (24 * screen.getResources().getDisplayMetrics().density);
    for (int id : ids) {
      View view = screen.findViewById(id);
      Rect seen = new Rect();
      // A control that is missing, not shown, or zero in either size fails without any scrolling.
      if (view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
        // With immediate set to true, the scrolling parents jump at once to show the whole view,
        // as far as they can scroll.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Passes when at least 24dp is visible each way, or the whole view if it is smaller. At
        // density 2, a 100x100 button needs 48x48 visible, and a 10 px tall bar needs its full 10
        // px.
        if (view.getGlobalVisibleRect(seen) && seen.width() >= Math.min(touch, view.getWidth())
            && seen.height() >= Math.min(touch, view.getHeight())) {
          continue;
        }
      }
      // Example entry: the screen's simple class name, the id's resource name and, when found,
      // "120x0 seen [0,0][0,0]".
      outOfReach.add(screen.getClass().getSimpleName() + " " + screen.getResources().getResourceEntryName(id)
          + (view == null ? "" : " " + view.getWidth() + "x" + view.getHeight() + " seen " + seen.toShortString()));
    }
  }

  @Test
  public void menusAndPagesBringEveryControlIntoReach() throws Exception {
    // Each grid tap starts an editor from main, which opened(main) then builds and waits for.
    tapGrid("video_liaotian");
    reachable(opened(main), R.id.add_self_message_btn, R.id.message_appear_position, R.id.message_margin,
        R.id.line_margin, R.id.chat_title, R.id.input_bar, R.id.nick_name, R.id.menuBackground, R.id.bg_crop,
        R.id.menuMusic, R.id.menuAddAnnouncer, R.id.huai_jiu_person, R.id.tietu, R.id.menuTitle,
        R.id.mode_change_text, R.id.mode_change_bar, R.id.clear_chat_btn);
    tapGrid("video_pyq");
    reachable(opened(main), R.id.locate, R.id.add_zan, R.id.add_comment, R.id.set_duration, R.id.menuMusic,
        R.id.menuBackground, R.id.bg_crop, R.id.mode_change_text, R.id.mode_change_bar);
    tapGrid("video_shudan");
    reachable(opened(main), R.id.mode_change_bar, R.id.add_text, R.id.add_pic, R.id.add_page, R.id.delete_page,
        R.id.menuMusic, R.id.colorBackground, R.id.setting, R.id.transition_ani);
    tapGrid("video_huaijiu");
    reachable(opened(main), R.id.huai_jiu_person, R.id.delete, R.id.preview_btn, R.id.add_key_frame,
        R.id.delete_key_frame);

    tapGrid("video_gushi");
    pickTheVideo();
    Activity trim = HomeGridVideoEditorsTest.trimScreen(main);
    trim.findViewById(R.id.rightText2).performClick();
    // Unlike the recognised editors, this path continues with rightText2, which goes on to the
    // next screen without a recognition result.
    Activity story = opened(HomeGridVideoEditorsTest.next(trim));
    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick(); // no default template
    reachable(story, R.id.btn_lock_video, R.id.btn_lock_sucai, R.id.btn_lock_bg, R.id.menuBackground,
        R.id.menuImportAudio, R.id.mTextMenu, R.id.addText, R.id.change_volume, R.id.add_img_draw_unit,
        R.id.menuAddAnnouncer, R.id.menuSticker, R.id.huai_jiu_person, R.id.menuAddShape, R.id.menuTemplate,
        R.id.audio_wave_view, R.id.scene_list_view, R.id.line_list_view, R.id.draw_unit_list_view,
        R.id.scene_extend_view);

    // The hand-drawn video and the text video (from the home tab's button) both open through
    // recognisedFromAVideo.
    tapGrid("video_shouhui");
    reachable(recognisedFromAVideo(), R.id.menuText, R.id.menuSetSceneAnimation, R.id.text_video_edit_yinyue,
        R.id.bg_crop, R.id.add_img_draw_unit, R.id.menuAddAnnouncer, R.id.huai_jiu_person, R.id.menuSticker,
        R.id.menuKoutu, R.id.menuTitle, R.id.videoFrameProgressbar, R.id.playImage, R.id.panel_toggle_text,
        R.id.key_frame_text, R.id.audio_wave_view);
    tab(0).findViewById(R.id.textVideo).performClick();
    reachable(recognisedFromAVideo(), R.id.menuText, R.id.menuStyle, R.id.text_video_edit_tiezhi,
        R.id.text_video_edit_biansheng, R.id.text_video_edit_yinyue, R.id.menuBackground, R.id.bg_crop,
        R.id.add_img_draw_unit, R.id.menuAddAnnouncer, R.id.huai_jiu_person, R.id.menuSticker, R.id.menuTitle);

    // This flow asks for the lyric source first. Its video pick then goes through the same trim
    // step as the story editor.
    tapGrid("video_shouxie");
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lyric_source_video).performClick();
    pickTheVideo();
    trim = HomeGridVideoEditorsTest.trimScreen(main);
    trim.findViewById(R.id.rightText2).performClick();
    reachable(opened(HomeGridVideoEditorsTest.next(trim)), R.id.menuColor, R.id.menuEffect, R.id.menuBackground,
        R.id.bg_crop, R.id.menuMusic, R.id.menuAudio, R.id.menuTitle, R.id.menuAddAnnouncer, R.id.menuSticker,
        R.id.mTextMenu, R.id.menuKadian, R.id.audio_wave_view, R.id.scene_list_view, R.id.line_list_view);

    AV cartoon = new AV(); // unfinished cartoon work, offered again at the start
    cartoon.setType(13);
    // The draft is saved before main is rebuilt, so the new MainActivity finds it on start and
    // prompts; promptPositive resumes the draft. main is reassigned, so tab() and opened(main)
    // afterwards use the new screen.
    LocalData.get().saveCacheAV(cartoon);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    ShadowLooper.idleMainLooper();
    Activity cartoonEditor = opened(main);
    reachable(cartoonEditor, R.id.transition_ani, R.id.add_scene, R.id.menuBackground, R.id.mTextMenu, R.id.peiyin,
        R.id.btn_lock_juese, R.id.btn_lock_sucai, R.id.btn_lock_bg, R.id.add_role_action,
        R.id.remove_role_action, R.id.draw_pad_view, R.id.audio_wave_view, R.id.scene_list_view,
        R.id.draw_unit_list_view, R.id.scene_extend_view);
    // Closed, as its pad otherwise goes on drawing and saving the work to whichever user's drafts a later test has.
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(cartoonEditor);

    // The music source leads straight to the text screen, with no pick or trim.
    tab(0).findViewById(R.id.textVideo).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_voice_source_music).performClick();
    reachable(opened(main), R.id.text_change_voice_et, R.id.text_change_tv_quick, R.id.text_change_ctv,
        R.id.short_text_btn, R.id.long_text_btn);
    tab(2).findViewById(R.id.vipLayout).performClick();
    Activity pay = opened(main);
    GridView plans = pay.findViewById(R.id.plans);
    // Waits for the server's three plans before idling, so the grid is laid out with all of them
    // when checked.
    ServiceJobsTest.await(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 3);
    ShadowLooper.idleMainLooper();
    reachable(pay, R.id.functions, R.id.planLabel, R.id.buyPolicy, R.id.plans, R.id.background, R.id.payText);
    // Captured so the assertion proves the tap opened a new dialog rather than finding an older
    // one still on top.
    Dialog before = ShadowDialog.getLatestDialog();
    PhoneSize.tap(pay.findViewById(R.id.payText)); // 立即开通, scrolled to
    Dialog paySheet = ShadowDialog.getLatestDialog();
    assertTrue(paySheet != before && paySheet.isShowing());
    // Cancelled so the pay sheet does not stay as the latest dialog for the watermark steps.
    paySheet.cancel();
    tab(2).findViewById(R.id.waterMarkLayout).performClick();
    Activity logo = opened(main);
    // The same switching as in ContentJobsTest's watermark font test: the switch is confirmed,
    // then the custom and text options are turned on before their controls are checked.
    logo.findViewById(R.id.switchView).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    logo.findViewById(R.id.customSwitchView).performClick();
    logo.findViewById(R.id.textWaterMarkCbox).performClick();
    reachable(logo, R.id.gridView, R.id.imageWaterMarkAdd, R.id.imageWaterMarkCbox, R.id.switchView,
        R.id.textWaterMarkCbox, R.id.waterMarkIcon, R.id.waterMarkImage, R.id.waterMarkText);

    // Comparing the list's text to "[]" makes the failure message name every unreachable control
    // at once.
    assertEquals("[]", outOfReach.toString());
  }
}
