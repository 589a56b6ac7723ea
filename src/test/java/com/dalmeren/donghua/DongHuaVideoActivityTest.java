package com.dalmeren.donghua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import cache.DongHuaCacheInfo;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.google.gson.Gson;
import com.lansosdk.videoeditor.LanSoEditor;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A new animation video: the screen asks for the orientation, starts with one scene and saves it to the drafts. */
@RunWith(RobolectricTestRunner.class)
public class DongHuaVideoActivityTest {

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  @Test
  public void startsAPortraitVideoWithOneSceneAndSavesItToTheDrafts() {
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    DongHuaVideoActivity.start(caller, null, false);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    DongHuaVideoActivity activity = Robolectric.buildActivity(DongHuaVideoActivity.class, intent).setup().get();
    AV av = (AV) intent.getSerializableExtra("av");

    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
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
    DongHuaVideoActivity activity = Robolectric.buildActivity(DongHuaVideoActivity.class, intent).setup().visible().get();
    String id = ((AV) intent.getSerializableExtra("av")).getId();

    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();
    for (int i = 0; i < 300 && !LocalData.get().getDraftItemList().contains(id); i++) { // the preview saves every 61 frames
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
    assertTrue(LocalData.get().getDraftItemList().contains(id));
    activity.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();

    assertTrue(activity.isFinishing());
    assertFalse(LocalData.get().getDraftItemList().contains(id));
    LocalData.get().setUserInfo(null);
  }
}
