package com.dalmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.media.PathUtils2;
import app.model.AeItem;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.handdraw.ElementSelectActivity;
import com.dalmeren.handdraw.HandDrawActivity;
import com.dalmeren.subtitles.TextEditActivity2;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.DalmerenUI;
import com.google.gson.Gson;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.dalrivio.publik.utils.FileUtils2;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.solvalin.wordsaying.HomeGridVideoEditorsTest;
import com.solvalin.wordsaying.MainActivity;
import com.solvalin.wordsaying.R;
import com.vecore.VECore;
import com.xs.prompter.activity.PrompterCreateActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import server.StandIn;

/**
 * The app's own players, placeholders and lists at phone size (360x640 dp), each screen opened the way a user
 * reaches it: every control it looks up is laid out with a size, in view or by scrolling, and each list lays out
 * its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppPlayersListsPhoneSizeTest {
  private MainActivity main;
  private StandIn server;

  @Before
  public void openMain() throws Exception {
    LanSoEditor.acceptKeyForTest(true);
    LocalData.get().clear();
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\",\"status\":\"EXPIRED\"}", UserInfo.class));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    ShadowLooper.idleMainLooper();
  }

  @After
  public void keysBack() throws Exception {
    LanSoEditor.acceptKeyForTest(false);
    if (server != null) {
      server.stop();
      VECore.acceptKeyForTest(false);
      DalmerenUI.setRdConfig("", "");
      // The server replies that the effects tab keeps name this test's stand-in; a later test asks its own.
      FileUtils2.deleteFile(new File(PathUtils2.getCacheDir(), "strings"));
    }
  }

  private static void run(int rounds) throws InterruptedException {
    for (int i = 0; i < rounds; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

  /** Builds the screen that `from` started, from its intent, shown in the phone-sized window. */
  private static Activity next(Activity from) throws Exception {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull(from.getClass().getSimpleName() + " opened nothing", intent);
    Activity screen = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
    run(10);
    return screen;
  }

  /** The gallery ignores a second opening within 800 ms of the wall clock; a user's taps are further apart. */
  private static void galleryAgain() throws Exception {
    Field lastOpened = DoubleUtils.class.getDeclaredField("lastClickTime");
    lastOpened.setAccessible(true);
    lastOpened.setLong(null, 0);
  }

  private void tapGrid(String code) throws Exception {
    galleryAgain();
    HomeGridVideoEditorsTest.tapGrid(main, code);
  }

  private void tapFunction(int id) throws Exception {
    galleryAgain();
    main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** The gallery that main opened hands back the chosen files, as the picker does. */
  private void pick(String... paths) {
    assertEquals(PictureSelectorActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    ArrayList<LocalMedia> chosen = new ArrayList<>();
    for (String path : paths) {
      LocalMedia media = new LocalMedia();
      media.setPath(path);
      chosen.add(media);
    }
    PictureSelectionConfig.listener.onResult(chosen);
    ShadowLooper.idleMainLooper();
  }

  private static String picture(String name) throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f.getPath();
  }

  private static String name(View view) {
    return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
  }

  /**
   * Each view is shown with a width and a height inside its window, once its scrolling parents (if any) have
   * brought it into view.
   */
  private static void laidOut(Activity screen, int... ids) {
    for (int id : ids) {
      View view = screen.findViewById(id);
      assertNotNull(screen.getClass().getSimpleName() + " shows " + screen.getResources().getResourceEntryName(id), view);
      laidOut(view);
    }
  }

  private static void laidOut(View view) {
    view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    Rect seen = new Rect();
    View root = view.getRootView();
    // A frame drawn lets the pagers and scrolling views finish their scroll (they move on drawing).
    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    assertTrue(name(view) + " is shown", view.isShown());
    assertTrue(name(view) + " has a size: " + view.getWidth() + "x" + view.getHeight(),
        view.getWidth() > 0 && view.getHeight() > 0);
    assertTrue(name(view) + " lies in the window", view.getGlobalVisibleRect(seen)
        && seen.width() > 0 && seen.height() > 0 && seen.bottom <= root.getHeight() && seen.right <= root.getWidth());
  }

  /** A finger's tap at the middle of the laid-out view, dispatched to its window. */
  private static void tap(View view) throws InterruptedException {
    laidOut(view);
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    View root = view.getRootView();
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    run(10);
  }

  /** The list has laid out `count` rows or more, each with a size. */
  private static void rows(RecyclerView list, int count) throws InterruptedException {
    for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() < count); i++) {
      run(1);
    }
    laidOut(list);
    assertNotNull(name(list) + " has a layout manager", list.getLayoutManager());
    assertTrue(name(list) + " lays out " + count + " rows: " + list.getChildCount(), list.getChildCount() >= count);
    for (int i = 0; i < list.getChildCount(); i++) {
      assertTrue(list.getChildAt(i).getWidth() > 0 && list.getChildAt(i).getHeight() > 0);
    }
  }

  /** Lets background work run until `from` starts a screen (the box's files made by it are copies of the test video). */
  private static Activity awaitScreen(Activity from) throws Exception {
    for (int i = 0; i < 300 && shadowOf(from).peekNextStartedActivity() == null; i++) {
      File[] made = new File(LanSongFileUtil.getBoxDir()).listFiles();
      for (File f : made == null ? new File[0] : made) {
        VideoToolJobsTest.asTheVideo(f.getAbsolutePath());
      }
      run(1);
    }
    return next(from);
  }

  /** The players report their videos ready, as they do once their surface exists. */
  private static void prepareVideoViews(View view) throws Exception {
    if (view instanceof VideoView) {
      MediaPlayer player = new MediaPlayer();
      player.setDataSource(VideoToolJobsTest.video());
      player.prepare();
      shadowOf((VideoView) view).getOnPreparedListener().onPrepared(player);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      prepareVideoViews(((ViewGroup) view).getChildAt(i));
    }
  }

  @Test
  public void placeholdersAndPlayersLeaveTheirScreensControlsLaidOut() throws Exception {
    String video = VideoToolJobsTest.video();

    // 音乐视频: the song picker's link tab with an imported song, then the song's editor, its subtitle list and a
    // line's editor.
    File imported = new File(FileManager.get().getMusicImportPath(), "imported.mp3");
    imported.getParentFile().mkdirs();
    Files.copy(new File(video).toPath(), imported.toPath());
    VideoToolJobsTest.asTheVideo(imported.getPath());
    tapGrid("video_music");
    Activity songs = next(main);
    View tabs = songs.findViewById(R.id.tabLayout);
    tap(((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2));
    laidOut(songs, R.id.downloadTv, R.id.input);
    ViewGroup imports = ((View) songs.findViewById(R.id.downloadTv).getParent()).findViewById(R.id.listView);
    laidOut(imports);
    laidOut(imports.getChildAt(0));
    imported.delete();
    HomeGridVideoEditorsTest.chooseSong(video);
    Activity songEditor = next(main);
    run(20);
    laidOut(songEditor, R.id.drawpadview_player, R.id.videoFrameProgressbar, R.id.playImage, R.id.thumb_list_view, R.id.menuKadian,
        R.id.menuText, R.id.menuColor, R.id.menuEffect, R.id.menuBackground, R.id.bg_crop, R.id.menuMusic,
        R.id.menuTitle, R.id.menuProgressBar, R.id.menuIndicator, R.id.menuAddAnnouncer, R.id.add_img_draw_unit,
        R.id.huai_jiu_person, R.id.menuSticker, R.id.menuKoutu);
    tap(songEditor.findViewById(R.id.menuText));
    Activity lines = next(songEditor);
    laidOut(lines, R.id.controllImage, R.id.seekBar, R.id.textEditView, R.id.gridView, R.id.searchBtn);
    Subtitle line = Subtitle.create(0);
    line.setText("line");
    TextEditActivity2.launch(lines, line, 4098, 0, 5000);
    Activity lineEditor = next(lines);
    for (int list : new int[] {R.id.borderWidthListView, R.id.borderColorListView, R.id.shadowColorListView}) {
      RecyclerView choices = lineEditor.findViewById(list);
      rows(choices, 3);
      for (int i = 0; i < choices.getChildCount() && choices.getChildAt(i).getRight() <= 360; i++) {
        laidOut(choices.getChildAt(i).findViewById(R.id.imageView));
      }
    }

    // 图文视频 with a picture: the editor's preview, its menu and its play button.
    tapGrid("video_tuwen");
    ShadowDialog.getLatestDialog().findViewById(R.id.type_pic).performClick();
    pick(picture("cover.png"));
    Activity pictureEditor = next(main);
    laidOut(pictureEditor, R.id.preview, R.id.concat_asset, R.id.huaZhongHua, R.id.delete_layer, R.id.menuAudio,
        R.id.change_volume, R.id.crop, R.id.alpha_change, R.id.filter, R.id.mask, R.id.add_key_frame,
        R.id.delete_key_frame, R.id.menuBackground, R.id.tietu, R.id.rongtu, R.id.voice_effect, R.id.huai_jiu_music,
        R.id.yanhua, R.id.huanrao, R.id.menuTitle, R.id.menuAddAnnouncer, R.id.huajiu_person, R.id.line_view,
        R.id.tv_time_current, R.id.tv_time_total, R.id.v_play);

    // 溶图K歌: its tool buttons, and the panel each setting button opens over the pad.
    tapGrid("video_rongtukge");
    Activity blend = next(main);
    laidOut(blend, R.id.rongtu_draw_pad_view, R.id.back, R.id.finish, R.id.gif_button, R.id.help, R.id.img_button,
        R.id.music_button, R.id.rongtu_button, R.id.video_button);
    ViewGroup panels = blend.findViewById(R.id.root_view);
    int[] buttons = {R.id.img_button, R.id.gif_button, R.id.rongtu_button, R.id.music_button};
    for (int i = 0; i < buttons.length; i++) {
      tap(blend.findViewById(buttons[i]));
      View panel = panels.getChildAt(i);
      laidOut(panel);
      for (int id : new int[] {R.id.tabLayout, R.id.viewPager, R.id.viewpager, R.id.gridView, R.id.listView,
          R.id.musicTabLayout, R.id.musicViewPager, R.id.changeMusicText, R.id.confirmText}) {
        if (panel.findViewById(id) != null) {
          laidOut(panel.findViewById(id));
        }
      }
      panel.findViewById(R.id.confirmText).performClick();
      run(10);
    }

    // 视频提取 with a shared link on the clipboard: the field's clear button and the player.
    ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
        .setPrimaryClip(ClipData.newPlainText("text", "看看 https://v.douyin.com/abc123/ 复制此链接"));
    tapGrid("video_tiqu");
    Activity extract = next(main);
    laidOut(extract, R.id.copyLinkText, R.id.extractText, R.id.md5CBox, R.id.purchaseText, R.id.searchClearImage,
        R.id.searchEdit, R.id.videoPlayer);

    // 视频配音 of a picked video: the player, the sound and record controls and the frame strip.
    tapGrid("video_peiyin");
    pick(video);
    Activity dub = next(main);
    laidOut(dub, R.id.btn_choose_music2, R.id.checkbox, R.id.drawpadview_player, R.id.record_btn2,
        R.id.videoFrameProgressbar, R.id.playImage, R.id.rv_video_preview);

    // 视频拼接 of two picked videos, trimmed: the stitch screen's menu and its video.
    tapGrid("video_pinjie");
    pick(video, VideoToolJobsTest.asTheVideo(picture("second.mp4")));
    Activity trims = next(main);
    prepareVideoViews(trims.getWindow().getDecorView());
    trims.findViewById(R.id.rightText).performClick();
    Activity stitch = awaitScreen(main);
    laidOut(stitch, R.id.mBackgroundMenu, R.id.mLayoutMenu, R.id.mMusicMenu, R.id.mResolutionMenu, R.id.mVideoLayout);
    tap(stitch.findViewById(R.id.mBackgroundMenu));
    laidOut(stitch, R.id.mMenuLayout);

    // 图片编辑 of a picked picture: the menus, the picture and, in crop mode, the crop frame.
    tapFunction(R.id.pictureEdit);
    pick(picture("edit.png"));
    Activity pictureEdit = next(main);
    laidOut(pictureEdit, R.id.brushMenu, R.id.cropMenu, R.id.mosaicMenu, R.id.mosaicView, R.id.resetMenu);
    tap(pictureEdit.findViewById(R.id.cropMenu));
    laidOut(pictureEdit, R.id.cropImageView);

    // 音频剪辑 of a picked video: the clip screen's buttons, its disc and its range bar.
    tapFunction(R.id.audioExtract);
    pick(video);
    Activity clip = next(main);
    laidOut(clip, R.id.backImage, R.id.clipImage, R.id.musicAuditionImage, R.id.musicNameText, R.id.musicThumbImage,
        R.id.slideSeekBar, R.id.timeText);

    // With the servers' stand-in and the video engine's keys: the hand-draw elements' search, the effects tab and
    // the book template.
    server = StandIn.start();
    DalmerenUI.setRdConfig("test-appkey", "test-licence");
    VECore.acceptKeyForTest(true);
    main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

    // The hand-draw editor's recent elements, their search, and its scene animation list.
    Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    ElementSelectActivity.start(host, 4102);
    Activity elements = next(host);
    elements.findViewById(R.id.searchText).performClick();
    Activity search = next(elements);
    ((EditText) search.findViewById(R.id.searchEdit)).setText("老师");
    tap(search.findViewById(R.id.searchTv));
    rows(search.findViewById(R.id.listView), 1);
    laidOut(search, R.id.searchEdit, R.id.smartRefreshView, R.id.searchTv);
    AV av = new AV();
    ArrayList<Subtitle> subtitles = new ArrayList<>();
    subtitles.add(Subtitle.create(0));
    subtitles.get(0).setText("line");
    subtitles.get(0).setEndTimeMs(2000);
    av.setSubtitles(subtitles);
    HandDrawActivity.start(host, av, false);
    Activity handDraw = next(host);
    for (int i = 0; i < 400 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().isShowing()); i++) {
      run(1);
    }
    handDraw.findViewById(R.id.menuSetSceneAnimation).performClick();
    Activity chooser = next(handDraw);
    RecyclerView kinds = chooser.findViewById(R.id.list_view);
    rows(kinds, 1);
    laidOut(kinds.getChildAt(0).findViewById(R.id.gif_container));
    laidOut(chooser, R.id.disappear_seekBar, R.id.confirm);

    // The effects tab: each template card's picture, frame and title.
    main.findViewById(R.id.radioTab2).performClick();
    RecyclerView templates = null;
    for (int i = 0; i < 300 && templates == null; i++) {
      run(1);
      for (Fragment f : main.getSupportFragmentManager().getFragments()) {
        if (f instanceof AEPageFragment && f.getView() != null) {
          RecyclerView list = f.getView().findViewById(com.dalrivio.lite.R.id.recyclerView);
          templates = list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 ? list : null;
        }
      }
    }
    rows(templates, 2);
    for (int i = 0; i < 2; i++) {
      View card = templates.getChildAt(i);
      for (int id : new int[] {com.dalrivio.lite.R.id.ivItemImage, com.dalrivio.lite.R.id.previewFrame,
          com.dalrivio.lite.R.id.tvTitle}) {
        laidOut(card.findViewById(id));
      }
    }

    // The book template of the function tab's effect row, made in its editor.
    main.findViewById(R.id.radioTab1).performClick();
    RecyclerView effects = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
    rows(effects, 1);
    tap(effects.getChildAt(0));
    Activity info = next(main);
    AeItem template = (AeItem) info.getIntent().getSerializableExtra("ae");
    DataSource background = DataSource.toDataSource(
        new File(FileManager.get().getAEFilePath(template.getId(), template.getSource()), "bg.mp4").getPath());
    ShadowMediaMetadataRetriever.addMetadata(background, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    ShadowMediaMetadataRetriever.addMetadata(background, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    ShadowMediaMetadataRetriever.addMetadata(background, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "72");
    ShadowMediaMetadataRetriever.addMetadata(background, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "128");
    info.findViewById(R.id.makeButton).performClick();
    Activity book = awaitScreen(info);
    laidOut(book, R.id.changeMusicImage, R.id.clipMusicTimeText, R.id.edit_view, R.id.menu_container, R.id.pic_list_view);
  }

  @Test
  public void listsLayOutTheirRows() throws Exception {
    // 拼图 of two picked pictures: a row for each, and the divider's buttons between them.
    tapFunction(R.id.pictureStitch);
    pick(picture("top.png"), picture("bottom.png"));
    Activity stitch = next(main);
    RecyclerView rows = stitch.findViewById(R.id.stitchRecyclerView);
    rows(rows, 1);
    View picture = rows.getChildAt(0).findViewById(R.id.stitch_entry_item_container);
    View divider = rows.getChildAt(0).findViewById(R.id.stitch_entry_middle_container);
    laidOut(picture.findViewById(R.id.stitch_image));
    View adjusting = divider.findViewById(R.id.stitch_scissors2_container);
    tap(divider.findViewById(R.id.stitch_scissors1));
    assertEquals(View.VISIBLE, adjusting.getVisibility());
    tap(divider.findViewById(R.id.stitch_cancel));
    assertEquals(View.INVISIBLE, adjusting.getVisibility());
    tap(divider.findViewById(R.id.stitch_scissors1));
    laidOut(picture.findViewById(R.id.stitch_seekbar));
    tap(divider.findViewById(R.id.stitch_scissors2));
    laidOut(divider.findViewById(R.id.stitch_reset));

    // 制作GIF from the album: a tile for each picture, with its delete button.
    tapFunction(R.id.makeGifText);
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gif_source_album).performClick();
    pick(picture("first.png"), picture("second.png"));
    Activity gif = next(main);
    RecyclerView tiles = gif.findViewById(R.id.gif_image_list);
    rows(tiles, 2);
    for (int i = 0; i < 2; i++) {
      laidOut(tiles.getChildAt(i).findViewById(R.id.img_icon));
      laidOut(tiles.getChildAt(i).findViewById(R.id.img_del));
      assertNotNull(((RecyclerView) tiles.getChildAt(i).findViewById(R.id.imageRecylerview)).getLayoutManager());
    }

    // The teleprompter: a script written from its list is a row of the list.
    tapFunction(R.id.advTcq);
    Activity prompter = next(main);
    tap(prompter.findViewById(com.xs.prompter.R.id.base_right_tv));
    Intent create = shadowOf(prompter).getNextStartedActivity();
    Activity editor = Robolectric.buildActivity(PrompterCreateActivity.class, create).setup().get();
    ((EditText) editor.findViewById(com.xs.prompter.R.id.text_title_et)).setText("开场");
    ((EditText) editor.findViewById(com.xs.prompter.R.id.content_et)).setText("大家好");
    editor.findViewById(com.xs.prompter.R.id.base_right_tv).performClick();
    shadowOf(prompter).receiveResult(create, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    RecyclerView scripts = prompter.findViewById(com.xs.prompter.R.id.prompter_list_rv);
    rows(scripts, 1);
    laidOut(scripts.getChildAt(0).findViewById(com.xs.prompter.R.id.item_prompter_tv));
  }
}
