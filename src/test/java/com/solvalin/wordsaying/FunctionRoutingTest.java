package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import androidx.fragment.app.Fragment;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.text.ExtractLyricActivity;
import com.dalmeren.extract.VideoExtractActivity;
import com.dalmeren.ips.ImageCutActivity;
import com.dalmeren.material.HaiBaoEditActivity;
import com.dalmeren.subtitles.BookVideoActivity;
import com.dalmeren.text.view.MainVoiceSourceDialog;
import com.google.gson.Gson;
import constants.VideoTypeList;
import java.util.ArrayList;
import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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
    functions = main.getSupportFragmentManager().getFragments().get(0);
    mine = main.getSupportFragmentManager().getFragments().get(2);
  }

  private void signIn() {
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\",\"status\":\"EXPIRED\"}", UserInfo.class));
  }

  private String tap(Fragment tab, int id) {
    tab.getView().findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
    Intent next = shadowOf(main).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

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
    assertTrue(book.getExtras().toString().contains("\"type\":9"));
    assertEquals(PayActivity.class.getName(), tap(mine, R.id.vipLayout));
    assertEquals(DraftActivity.class.getName(), tap(mine, R.id.draftLayout));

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
    Robolectric.buildActivity(MusicSelectActivity.class, select).setup();
    Music song = new Music();
    song.setName("song");
    song.setPath(com.dalmeren.subtitles.VideoToolJobsTest.video());
    android.os.Bundle chosen = new android.os.Bundle();
    chosen.putSerializable("music", song);
    MessageEvent use = new MessageEvent(MessageEvent.MUSIC_LOCAL_CUT);
    use.setData(chosen);
    EventBus.getDefault().post(use);
    ShadowDialog.getLatestDialog().findViewById(R.id.music_clip_confirm).performClick();

    Intent recognise = shadowOf(main).getNextStartedActivity();
    assertEquals(AudioConvertTextActivity.class.getName(), recognise.getComponent().getClassName());
    ArrayList<AudioConvertText> words = new ArrayList<>(Arrays.asList(new AudioConvertText("你好")));
    shadowOf(main).receiveResult(recognise, Activity.RESULT_OK, new Intent().putExtra("words", words));
    assertEquals(ExtractLyricActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void unfinishedWorkIsOfferedAgainOrDropped() {
    signIn();
    com.dalmeren.subtitles.entity.AV cached = new com.dalmeren.subtitles.entity.AV();
    cached.setType(9);
    LocalData.get().saveCacheAV(cached);
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(BookVideoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

    Robolectric.buildActivity(MainActivity.class).setup();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptNegative).performClick();
    assertNull(LocalData.get().getCacheAV());
  }
}
