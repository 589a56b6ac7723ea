package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalmeren.common.VideoInfoActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.google.gson.Gson;
import com.pelvovik.R;
import com.pelvovik.model.StickerInfo;
import com.solvalin.wordsaying.MainActivity;
import com.solvalin.wordsaying.PayActivity;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.account.UserInfoResponse;
import io.reactivex.Observer;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The editor's jobs as the album opens it on a picked video: a split at the playhead, and the export by membership. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    LocalData.get().clear();
    RxJavaPlugins.reset();
  }

  private static void signIn(String status) {
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"5\",\"status\":\"" + status + "\"}", UserInfo.class));
  }

  private static EditActivity openEditor() throws Exception {
    ArrayList<Scene> scenes = new ArrayList<>();
    Scene scene = VirtualVideo.createScene();
    scene.addMedia(new MediaObject(RuntimeEnvironment.getApplication(), VideoToolJobsTest.video()));
    scenes.add(scene);
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    AbstractEditActivity.startEditFromList(caller, false, scenes, 987);
    EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    // The project is prepared on the draft thread, then the views are set up on the main thread.
    for (int i = 0; i < 250 && editor.dataGroupView == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    return editor;
  }

  private static Intent awaitNext(Activity activity) throws Exception {
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        return next;
      }
      Thread.sleep(20);
    }
    return null;
  }

  @Test
  public void aStickerIsSplitAtThePlayhead() throws Exception {
    EditActivity editor = openEditor();
    StickerInfo sticker = new StickerInfo();
    sticker.setId(77);
    sticker.setTimelineRange(0, 4000);
    editor.paramHandler.setMode(3);
    editor.paramHandler.addData(sticker, true);
    editor.dataGroupView.start(editor.paramHandler, null);
    editor.dataGroupView.setSelectId(77);
    editor.getEditor().seekTo(1.5f);

    editor.findViewById(R.id.preview_spilt).performClick();
    ShadowLooper.idleMainLooper();

    List<StickerInfo> stickers = editor.paramHandler.getStickerInfos();
    assertEquals(2, stickers.size());
    assertEquals(0, stickers.get(0).getStart());
    assertEquals(1500, stickers.get(0).getEnd());
    assertEquals(1500, stickers.get(1).getStart());
    assertEquals(4000, stickers.get(1).getEnd());
  }

  @Test
  public void aMemberExportsTheVideoAndItsPageOpens() throws Exception {
    signIn("NORMAL");
    EditActivity editor = openEditor();

    editor.findViewById(R.id.btnExport).performClick();
    Intent next = awaitNext(editor);

    assertEquals(VideoInfoActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(new File(next.getStringExtra("path")).length() > 0);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void aNonMembersExportAsksTheHostAppToPay() throws Exception {
    signIn("EXPIRED");
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    shadowOf(main).getNextStartedActivity();
    // The host asks the server for the user's membership; the server answers as it would for this user.
    List<Observer<?>> memberChecks = new ArrayList<>();
    RxJavaPlugins.setOnObservableSubscribe((observable, observer) -> {
      if (observer instanceof ApiObserver && observer.getClass().getEnclosingClass() == MainActivity.class) {
        memberChecks.add(observer);
      }
      return observer;
    });
    EditActivity editor = openEditor();

    editor.findViewById(R.id.btnExport).performClick();
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(editor).getNextStartedActivity());
    assertFalse(memberChecks.isEmpty());
    UserInfoResponse answer = new Gson().fromJson("{\"code\":0,\"data\":{\"id\":\"5\",\"status\":\"EXPIRED\"}}", UserInfoResponse.class);
    for (Observer<?> check : memberChecks) {
      ((Observer<Object>) check).onNext(answer);
    }

    assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }
}
