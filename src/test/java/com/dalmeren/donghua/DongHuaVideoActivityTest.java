/*
 * Starts the animation editor from a host activity, answers its first prompt with the negative
 * button, then drives the screen and checks the draft store or the voice-over dialog. The first
 * test saves through the back prompt and expects a draft whose isShuPing is true and which holds
 * one scene; the second expects a draft the preview saved to vanish when the user leaves without
 * saving; the third points the server setting at a port nothing answers on and expects the
 * voice-over to give up.
 */
package com.dalmeren.donghua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import app.util.ScreenUtils;
import cache.DongHuaCacheInfo;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.request.ServerSetting;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lansosdk.videoeditor.LanSoEditor;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testsupport.PhoneSize;

/** A new animation video: the screen asks for the orientation, starts with one scene and saves it to the drafts. */
@RunWith(RobolectricTestRunner.class)
public class DongHuaVideoActivityTest {
  /**
   * Holds the controller of the screen the current test built, so teardown can take it through
   * pause, stop and destroy; null when a test never built one, and then teardown skips that step.
   */
  private ActivityController<DongHuaVideoActivity> screen;

  /**
   * Assigns and returns in one step, so every controller a test builds passes through here and is
   * destroyed afterwards.
   */
  private ActivityController<DongHuaVideoActivity> build(Intent intent) {
    return screen = Robolectric.buildActivity(DongHuaVideoActivity.class, intent);
  }

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    if (screen != null) {
      screen.pause().stop().destroy(); // onDestroy stops the preview, which would otherwise go on saving drafts in later tests
    }
    LanSoEditor.acceptKeyForTest(false);
  }

  @Test
  public void startsAPortraitVideoWithOneSceneAndSavesItToTheDrafts() {
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    DongHuaVideoActivity.start(caller, null, false);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    DongHuaVideoActivity activity = build(intent).setup().get();
    // The av extra carries the id the draft is stored under, used below to look the draft up.
    AV av = (AV) intent.getSerializableExtra("av");

    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    // The back press raises a second prompt; its positive button is expected to save and close the
    // screen.
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();

    assertTrue(activity.isFinishing());
    DongHuaCacheInfo saved = LocalData.get().getDraftAV(av.getId()).getDongHuaCacheInfo();
    assertTrue(saved.isShuPing());
    assertEquals(1, saved.getScenes().size());
  }

  @Test
  public void leavingWithoutSavingLeavesNoDraftAfterThePreviewRan() throws InterruptedException {
    LocalData.get().clear(); // the draft list is kept per signed-in user
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\"}", UserInfo.class));
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    DongHuaVideoActivity.start(caller, null, false);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    DongHuaVideoActivity activity = build(intent).setup().visible().get();
    String id = ((AV) intent.getSerializableExtra("av")).getId();

    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();
    // Polls up to 300 rounds of 100 ms looper time plus a 20 ms sleep until the draft id appears.
    for (int i = 0; i < 300 && !LocalData.get().getDraftItemList().contains(id); i++) { // the preview saves every 61 frames
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
    assertTrue(LocalData.get().getDraftItemList().contains(id));
    activity.onBackPressed();
    // The negative choice of the leave prompt must finish the screen and also drop the draft the
    // preview had written.
    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();

    assertTrue(activity.isFinishing());
    assertFalse(LocalData.get().getDraftItemList().contains(id));
    LocalData.get().setUserInfo(null);
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aVoiceOverWhoseSynthesisReachesNoServerEndsItsProgressAndSaysSo() throws InterruptedException {
    // Read through ServerSetting; the finally clears it so later tests go back to the default
    // server.
    System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:1"); // nothing answers there: the network is down
    try {
      Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
      DongHuaVideoActivity.start(caller, null, false);
      Intent intent = shadowOf(caller).getNextStartedActivity();
      DongHuaVideoActivity activity = build(intent).setup().visible().get();
      ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      View scenes = activity.findViewById(R.id.scene_list_view); // the scene is drawn, then tapped
      scenes.draw(new Canvas(Bitmap.createBitmap(scenes.getWidth(), scenes.getHeight(), Bitmap.Config.ARGB_8888)));
      Rect shown = PhoneSize.onScreen(scenes);
      // Taps the list at the fraction of its width that lies 10 pixels right of the screen's
      // centre: for a list with left 0 and width 360 on a 360-pixel screen, (180 + 10 - 0) / 360 ≈
      // 0.53.
      PhoneSize.tap(scenes, (ScreenUtils.getScreenWidth(activity) / 2f + 10 - shown.left) / shown.width());

      activity.findViewById(R.id.peiyin).performClick();
      Dialog voice = ShadowDialog.getLatestDialog();
      ((EditText) voice.findViewById(R.id.text_change_voice_et)).setText("hello");
      ((TabLayout) voice.findViewById(R.id.tabLayout)).getTabAt(1).select();
      voice.findViewById(R.id.confirm_btn).performClick();
      View progress = voice.findViewById(R.id.progress_view);
      // Polls up to 200 rounds of 50 ms while the progress view is visible; the check below then
      // needs it GONE, not just invisible.
      for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
      }

      assertEquals(View.GONE, progress.getVisibility());
      assertEquals("语音合成失败，请稍后重试~", ShadowToast.getTextOfLatestToast());
    } finally {
      System.clearProperty(ServerSetting.PROPERTY);
    }
  }
}
