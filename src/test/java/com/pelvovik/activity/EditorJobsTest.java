/*
 * Drives the editor activity under Robolectric from opening to export. Each test opens the editor
 * on one or more clips as the album would, waits for its set-up, then acts through clicks and
 * synthetic touch events. It then checks the scene list, the parameter handler's lists or the next
 * started activity. The Before and After pair toggles the VECore key check and clears LocalData,
 * so a user or token set by one test is gone for the next. openEditor, awaitNext and tap are
 * package-visible: EditorItemBlocksTest opens its editor through openEditor. Several steps poll by
 * sleeping and draining the main looper, because the work they wait for runs on other threads and
 * posts its results back.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.dalmeren.common.VideoInfoActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.google.gson.Gson;
import com.pelvovik.R;
import com.pelvovik.fragment.VolumeNewFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.timedata.TimeDataFilter;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.solvalin.wordsaying.MainActivity;
import com.solvalin.wordsaying.PayActivity;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;
import app.media.TimelineConstants;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import server.StandIn;
import testsupport.PhoneSize;

/** The editor's jobs as the album opens it on a picked video: a split at the playhead, the bottom edit menu, the cover, and the export by membership. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

  @Before
  public void startBehindTheKeyCheck() {
    // Turned back to false in the After method, so acceptance lasts for one test only.
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    // Clearing here removes what signIn or setToken stored, so whether a user is signed in never
    // carries into the next test.
    LocalData.get().clear();
  }

  static void signIn(String status) {
    // The status is pasted into the JSON unescaped, so it must hold no quote; signIn("NORMAL")
    // stores user id 5 with status NORMAL, which the member export relies on.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"5\",\"status\":\"" + status + "\"}", UserInfo.class));
  }

  static EditActivity openEditor() throws Exception {
    // The single-clip form opens the shared video from VideoToolJobsTest, which the split test
    // treats as a 5 s clip.
    return openEditor(VideoToolJobsTest.video());
  }

  /** The editor as the album opens it on the picked clips, one scene each. */
  static EditActivity openEditor(String... clips) throws Exception {
    ArrayList<Scene> scenes = new ArrayList<>();
    for (String clip : clips) {
      // One scene per clip, so two paths give a two-clip timeline in the order given.
      Scene scene = VirtualVideo.createScene();
      scene.addMedia(new MediaObject(RuntimeEnvironment.getApplication(), clip));
      scenes.add(scene);
    }
    // A set-up plain Activity serves as the caller; Robolectric records the intent it starts
    // instead of launching anything.
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    AbstractEditActivity.startEditFromList(caller, false, scenes, 987);
    // The editor is built from that recorded intent, so it receives exactly the extras
    // startEditFromList put there.
    EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    // The project is prepared on the draft thread, then the views are set up on the main thread.
    for (int i = 0; i < 250 && editor.dataGroupView == null; i++) {
      // At most 250 rounds of 20 ms, about 5 s; the editor is returned either way, and callers
      // only use it after dataGroupView is set.
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    return editor;
  }

  static Intent awaitNext(Activity activity) throws Exception {
    // Up to 200 rounds, about 4 s of sleeping; null comes back when nothing was started in that
    // time.
    for (int i = 0; i < 200; i++) {
      // The looper is drained before each check, so a start posted by a background thread's
      // callback has run by then.
      ShadowLooper.idleMainLooper();
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        return next;
      }
      Thread.sleep(20);
    }
    return null;
  }

  static void tap(View line, float x) {
    // DOWN and UP share one x, 50 ms apart, at y = 10 near the top of the view; no looper idling
    // happens here, so callers idle themselves.
    long now = SystemClock.uptimeMillis();
    line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
  }

  @Test
  public void aTappedClipIsSplitAtThePlayhead() throws Exception {
    EditActivity editor = openEditor();
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    // Ten pixels past the trimmed left edge falls on the first clip's thumbnails, which selects
    // that clip for the toolbar split.
    tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    // The split point is the playhead: seeking to 2 s turns the 5 s clip into 2 s and 3 s.
    editor.getEditor().seekTo(2f);

    editor.findViewById(R.id.preview_spilt).performClick();
    ShadowLooper.idleMainLooper();

    // The 5 s clip becomes a 2 s clip and a 3 s clip.
    assertEquals(2, editor.sceneList.size());
    assertEquals(2f, editor.sceneList.get(0).getDuration(), 0.01f);
    assertEquals(3f, editor.sceneList.get(1).getDuration(), 0.01f);
  }

  /** At phone size: played into the second of two 5 s clips and paused, the edit tab's split splits the clip under the playhead. */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aSplitAfterPlayingSplitsTheClipUnderThePlayhead() throws Exception {
    EditActivity editor = EditorTransitionTest.openOnTwoClips();
    PhoneSize.tap(editor.findViewById(R.id.btn_play));
    // Six and a half seconds of looper time pass while playing, which is past the first 5 s clip
    // and into the second.
    ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
    PhoneSize.tap(editor.findViewById(R.id.btn_play));
    // Paused about 6.5 s in, as far as the app's other work let the clock run meanwhile.
    float paused = editor.getCurrentPosition() / 1000f;
    assertTrue(paused > 6f && paused < 7f);
    PhoneSize.tap(editor.findViewById(R.id.rb_edit));
    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_split));

    // Worked through with a 6.5 s pause: the first clip stays 5 s, the second splits into 1.5 s
    // and 3.5 s, three scenes in all.
    assertEquals(3, editor.sceneList.size());
    assertEquals(5f, editor.sceneList.get(0).getDuration(), 0.01f);
    assertEquals(paused - 5f, editor.sceneList.get(1).getDuration(), 0.01f);
    assertEquals(10f - paused, editor.sceneList.get(2).getDuration(), 0.01f);
  }

  @Test
  public void aStickerAndAFilterAreSplitAtThePlayhead() throws Exception {
    EditActivity editor = openEditor();
    StickerInfo sticker = new StickerInfo();
    sticker.setId(77);
    sticker.setTimelineRange(0, 4000);
    // The mode value is set before adding, as the sticker flow needs; the 3 is used as it stands.
    editor.paramHandler.setMode(3);
    editor.paramHandler.addData(sticker, true);
    editor.dataGroupView.start(editor.paramHandler, null);
    // Selecting by the id set above makes the sticker, not the clip, the target of the toolbar
    // split.
    editor.dataGroupView.setSelectId(77);
    // At 1.5 s the 0 to 4000 ms sticker should split into 0 to 1500 and 1500 to 4000.
    editor.getEditor().seekTo(1.5f);

    editor.findViewById(R.id.preview_spilt).performClick();
    ShadowLooper.idleMainLooper();

    List<StickerInfo> stickers = editor.paramHandler.getStickerInfos();
    assertEquals(2, stickers.size());
    assertEquals(0, stickers.get(0).getStart());
    assertEquals(1500, stickers.get(0).getEnd());
    assertEquals(1500, stickers.get(1).getStart());
    assertEquals(4000, stickers.get(1).getEnd());

    // A filter's block at the same playhead: its second half joins the filters.
    FilterInfo filter = new FilterInfo(new VisualFilterConfig(0), 0, "");
    filter.setLineTime(0, 4000);
    editor.paramHandler.addFilter(filter);
    // Restarting the data view with a TimeDataFilter for the filter makes the filter the block the
    // same split acts on, at the unchanged 1.5 s playhead.
    editor.dataGroupView.start(editor.paramHandler, new TimeDataFilter(editor, filter, 0, "", "", 0, 0));
    editor.findViewById(R.id.preview_spilt).performClick();
    ShadowLooper.idleMainLooper();

    List<FilterInfo> filters = editor.paramHandler.getFilterList();
    assertEquals(2, filters.size());
    assertEquals(1500, filters.get(0).getEndTime());
    assertEquals(1500, filters.get(1).getStartTime());
    assertEquals(4000, filters.get(1).getEndTime());
  }

  @Test
  public void theTextMenusStickerButtonOpensTheStickerPanel() throws Exception {
    EditActivity editor = openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();

    editor.editMenuFragment.getView().findViewById(R.id.btn_sticker).performClick();
    ShadowLooper.idleMainLooper();

    // The panel is found in the ll_menu_fragment container, where the editor places its panels.
    assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment) instanceof StickerFragment);
  }

  @Test
  public void aTextTypedInTheNewTextPanelIsAddedToTheTimeline() throws Exception {
    EditActivity editor = openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();

    editor.editMenuFragment.getView().findViewById(R.id.btn_new_text).performClick();
    ShadowLooper.idleMainLooper();
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof SubtitleNewFragment);
    EditText box = panel.getView().findViewById(R.id.subtitle_et);
    // A first try is cleared with the box's Clear button: the emptied box's word takes the hint.
    box.setText("Hi");
    panel.getView().findViewById(R.id.ivClear).performClick();
    assertEquals("", box.getText().toString());
    assertEquals("Type a caption", box.getHint().toString());
    box.setText("Hello");
    // Saving adds one word to the parameter handler with the box's final text, not the cleared
    // first try.
    panel.getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(1, editor.paramHandler.getWordList().size());
    assertEquals("Hello", editor.paramHandler.getWordList().get(0).getText());
  }

  @Test
  public void aSoundImportedInTheMusicPanelIsAddedWithItsLength() throws Exception {
    EditActivity editor = openEditor();
    editor.findViewById(R.id.rb_audio).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_music_many).performClick();
    ShadowLooper.idleMainLooper();
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof MusicFragment);
    panel.getView().findViewById(R.id.tv_local_music).performClick();
    panel.getView().findViewById(R.id.tv_import_from_file).performClick();

    // The document picker hands back the picked 3 s song.
    File song = new File(editor.getCacheDir(), "song.mp3");
    // The file only needs to exist with some bytes; its length in time comes from the metadata
    // registered for its path below, 3000 ms.
    try (FileOutputStream out = new FileOutputStream(song)) {
      out.write(new byte[128]);
    }
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    // The import click started a document picker for result; reading it back both checks the
    // action and gives the intent to answer.
    Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
    // The answer carries a file Uri and a read grant, as a real picker would.
    shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(song)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    ShadowLooper.idleMainLooper();

    // The song goes to the editor's music at the playhead, whole: the music track draws it over that span.
    List<SoundInfo> music = editor.paramHandler.getMusicList();
    assertEquals(1, music.size());
    assertEquals(song.getPath(), music.get(0).getPath());
    // A trim end of 3000 and a span of 3000 ms mean the whole song was taken, with no cut at
    // either end.
    assertEquals(3000, music.get(0).getTrimEnd());
    assertEquals(3000, music.get(0).getEnd() - music.get(0).getStart());
  }

  @Test
  public void theTopBarsFilterItemOpensTheFilterMenu() throws Exception {
    EditActivity editor = openEditor();
    editor.findViewById(R.id.rb_filter).performClick();
    ShadowLooper.idleMainLooper();

    // The filter row inside the menu fragment and the menu container itself must both be visible.
    assertEquals(View.VISIBLE, editor.editMenuFragment.getView().findViewById(R.id.ll_menu_filter).getVisibility());
    assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_menu).getVisibility());
  }

  @Test
  public void aTappedClipsVolumeIsSetInItsVolumePanel() throws Exception {
    EditActivity editor = openEditor();
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    View menu = editor.editMenuFragment.getView();
    menu.findViewById(R.id.btn_volume).performClick();
    menu.findViewById(R.id.rl_volume).performClick();
    ShadowLooper.idleMainLooper();

    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof VolumeNewFragment);
    SeekBar bar = panel.getView().findViewById(R.id.sb_volume);
    // The shadow exposes the slider's listener, so progress 40 is fed straight in with fromUser
    // true instead of dragging.
    shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
    panel.getView().findViewById(R.id.btnSure).performClick();
    ShadowLooper.idleMainLooper();

    // Sure writes the value as the mix factor of the first media in the first scene, the clip
    // tapped above.
    assertEquals(40, editor.sceneList.get(0).getAllMedia().get(0).getMixFactor());
  }

  @Test
  public void aStickerSelectedOnTheTimelineIsMirroredFromItsMenu() throws Exception {
    EditActivity editor = openEditor();
    StickerInfo sticker = new StickerInfo();
    sticker.setId(77);
    sticker.setTimelineRange(0, 4000);
    editor.paramHandler.addData(sticker, true);
    editor.findViewById(R.id.rb_sticker).performClick();
    ShadowLooper.idleMainLooper();
    // Starting the data view after the sticker tab click lets setSelectId find the sticker by its
    // id.
    editor.dataGroupView.start(editor.paramHandler, null);

    editor.dataGroupView.setSelectId(77);
    editor.getEditor().seekTo(1.5f);
    // Idling lets the selection switch the menu to the sticker row before its buttons are clicked.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    View menu = editor.editMenuFragment.getView();
    assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_menu3_sticker).getVisibility());
    menu.findViewById(R.id.btn_sticker_mirror).performClick();

    assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, sticker.getFlipType());
  }

  @Test
  public void aCoverChosenOnTheCoverScreenGoesBackToTheEditor() throws Exception {
    EditActivity editor = openEditor();
    // The video's first frame, which the cover screen grabs.
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(VideoToolJobsTest.video()), 0,
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    // The cover tile stands just before the line, which starts half a screen in.
    tap(line, line.getTrimLeftLength() - TimelineConstants.THUMB_WIDTH * 0.7f);
    // The tap saves a draft first, so the cover screen starts only after that work posts back.
    Intent next = awaitNext(editor);

    assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
    // The cover screen opens the draft that the tap saved, with its scene, and shows its editor.
    CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, next).setup().visible().get();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertFalse(cover.isFinishing());
    // A non-empty fragment container shows the cover screen's editor was set up on the draft.
    assertTrue(((ViewGroup) cover.findViewById(R.id.fragment)).getChildCount() > 0);

    // 保存 grabs the frame on a background thread and hands the cover back; the editor takes it.
    cover.findViewById(R.id.btnExport).performClick();
    // Waits up to about 4 s for the background grab to finish the screen.
    for (int i = 0; i < 200 && !cover.isFinishing(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
    Intent result = shadowOf(cover).getResultIntent();
    MediaCoverInfo chosen = result.getParcelableExtra("extra_cover");
    assertTrue(new File(chosen.getCover().getPath()).length() > 0);
    // The cover screen's result is handed to the editor as if it had returned, and the editor
    // keeps its cover path.
    shadowOf(editor).receiveResult(next, Activity.RESULT_OK, result);
    assertEquals(chosen.getCover().getPath(), editor.paramHandler.getCoverInfo().getCover().getPath());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels in the saved cover
  public void aCoverTakenAtTwoAndAHalfSecondsOfTwoClipsIsThatPositionsFrame() throws Exception {
    // Two clips: a 2 s one, then the 5 s video, whose frame at 0.5 s (2.5 s of the whole) is green.
    File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first.mp4");
    try (FileOutputStream out = new FileOutputStream(first)) {
      out.write(new byte[256]);
    }
    VideoToolJobsTest.asTheVideo(first.getPath());
    // The first clip reports 2000 ms, so the second clip starts at 2 s of the whole.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(first.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(first.getPath()), 0, solid(Color.RED));
    String second = VideoToolJobsTest.video();
    // Frame times here are in microseconds: 500000 is 0.5 s into the second clip, 2.5 s of the
    // whole, and that frame is solid green.
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(second), 500000, solid(Color.GREEN));
    EditActivity editor = openEditor(first.getPath(), second);
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    tap(line, line.getTrimLeftLength() - TimelineConstants.THUMB_WIDTH * 0.7f);
    CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, awaitNext(editor)).setup().visible().get();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    // The finger drags the cover's timeline left by 2.5 s worth of thumbnails (once past the touch slop, where the
    // timeline takes the drag over from the thumbnails), then rests before it lifts.
    ThumbHorizontalScrollView timeline = cover.findViewById(R.id.hsv_timeline2);
    // The drag starts 10 px inside the right edge; the first move goes the touch slop plus one
    // pixel left, so the timeline claims the drag.
    float x = timeline.getWidth() - 10f - ViewConfiguration.get(cover).getScaledTouchSlop() - 1;
    // getScrollX(2500) gives the pixels for 2500 ms, so the finger ends that far left of the first
    // move.
    float to = x - timeline.getScrollX(2500);
    long now = SystemClock.uptimeMillis();
    timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, timeline.getWidth() - 10f, 10, 0));
    timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, 10, 0));
    timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, to, 10, 0));
    timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, to, 10, 0));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    cover.findViewById(R.id.btnExport).performClick();
    for (int i = 0; i < 200 && !cover.isFinishing(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    MediaCoverInfo chosen = shadowOf(cover).getResultIntent().getParcelableExtra("extra_cover");
    // The chosen time must land on 2.5 s within a millisecond.
    assertEquals(2.5f, chosen.getCoverTime(), 0.001f);
    Bitmap picture = BitmapFactory.decodeFile(chosen.getCover().getPath());
    int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    // A green centre pixel shows the frame came from the second clip at 0.5 s; the first clip's
    // frames are red.
    assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50);
  }

  private static Bitmap solid(int color) {
    // 32 by 24 is enough for the centre pixel test; every pixel takes the one colour.
    Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
    frame.eraseColor(color);
    return frame;
  }

  @Test
  public void aMemberExportsTheVideoAndItsPageOpens() throws Exception {
    // A NORMAL status is what lets this user export.
    signIn("NORMAL");
    EditActivity editor = openEditor();

    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.btnExport));
    Intent next = awaitNext(editor);

    assertEquals(VideoInfoActivity.class.getName(), next.getComponent().getClassName());
    // The video page gets the exported file's path, and the file must have content.
    assertTrue(new File(next.getStringExtra("path")).length() > 0);
  }

  @Test
  public void aNonMembersExportAsksTheHostAppToPay() throws Exception {
    // The server is stopped in finally, so a failed assertion does not leave it running.
    StandIn server = StandIn.start();
    try {
      // Sign-in issues no token here, so the try starts signed in with the one the server keeps a profile for.
      LocalData.get().setToken("try-token");
      LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"1001\"}", UserInfo.class));
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      ShadowLooper.idleMainLooper();
      // Draining the main screen's first started activity leaves only the pay screen for awaitNext
      // to find.
      shadowOf(main).getNextStartedActivity();
      EditActivity editor = openEditor();

      editor.findViewById(R.id.btnExport).performClick();

      // The host asks the server for the user's membership; its profile is no member's.
      assertEquals(PayActivity.class.getName(), awaitNext(main).getComponent().getClassName());
      // The editor itself starts nothing; the payment request goes through the host screen.
      assertNull(shadowOf(editor).getNextStartedActivity());
    } finally {
      server.stop();
    }
  }
}
