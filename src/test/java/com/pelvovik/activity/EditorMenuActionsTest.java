/*
 * Robolectric tests that drive the editor activity through its bottom menu. Each test opens the
 * editor with helpers from sibling test classes and taps a tab or a selected item to bring up a
 * menu row. A button on that row opens a panel in the menu fragment slot, the test acts on the
 * panel, and it then checks the editor's data (paramHandler, sceneList, clip filters) rather than
 * only the views. Asynchronous work is driven by idling the main looper, often for a set span of
 * simulated time, and two tests poll with real sleeps while work finishes off the main thread.
 * Shadows for the media retriever and a recorder subclass supply the frames, durations and
 * recorded files the emulated device lacks.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.AudioFragment;
import com.pelvovik.fragment.edit.CutoutFragment;
import com.pelvovik.fragment.edit.TrackFragment;
import com.pelvovik.fragment.subtitle.IdentifyFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.VECore;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;

import app.media.TimelineConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import testsupport.PhoneSize;

/** The editor's bottom menu actions that open a panel, each run from the menu's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class EditorMenuActionsTest {

  @Before
  public void startBehindTheKeyCheck() {
    // The editor is opened with VECore told to accept its key; the method below turns that off
    // after each test.
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    // Clearing LocalData keeps values stored during this test from reaching the next one.
    LocalData.get().clear();
  }

  /** The panel shown over the menu. */
  static Fragment panel(EditActivity editor) {
    // Idling first lets the fragment transaction posted by a click commit, so the lookup sees the
    // panel just opened, or null once it has closed.
    ShadowLooper.idleMainLooper();
    // The panel is whatever fragment holds the ll_menu_fragment container; callers use instanceof
    // to check which panel a button opened.
    return editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
  }

  private static void touch(View view, long at) {
    // Down and up share one event time and the point (0,0) in the view's own frame, which is
    // enough for views that act on a tap's ACTION_UP.
    view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 0, 0, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_UP, 0, 0, 0));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels in the preview's snapshot
  public void aCutOutColourIsPickedOnThePreview() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // The clip's first frame is red.
    Bitmap red = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    // The retriever shadow now returns the red bitmap for a frame request at time 0 on the test
    // video's source.
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(VideoToolJobsTest.video()), 0, red);
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    // Tapping 10 px past the left trim lands on the first clip; the 500 ms idle lets the selection
    // and its menu row appear.
    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    View menu = editor.editMenuFragment.getView();
    menu.findViewById(R.id.btn_keying).performClick();
    // Keying opens the keying row, and its cutout button opens the cutout panel checked below.
    menu.findViewById(R.id.btn_cutout).performClick();

    Fragment cutout = panel(editor);
    assertTrue(cutout instanceof CutoutFragment);
    // Seeking to 0 puts the preview on the frame registered above, the one the picker samples.
    editor.getEditor().seekTo(0f);
    cutout.getView().findViewById(R.id.btnPickColor).performClick();
    View picker = editor.findViewById(R.id.text_color_picker);
    assertEquals(View.VISIBLE, picker.getVisibility());
    // The picker's tap at (0,0) falls inside the solid red frame, so the sampled colour is red.
    touch(picker, SystemClock.uptimeMillis());

    MediaObject media = editor.sceneList.get(0).getAllMedia().get(0);
    // The picked colour is stored as the chroma key of the first scene's first media object.
    assertEquals(Color.RED, media.getChromaKey().getColor());
  }

  @Test
  public void theClipsSoundIsRecognisedAndTheAnswerShown() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_identify_subtitles).performClick();

    Fragment identify = panel(editor);
    assertTrue(identify instanceof IdentifyFragment);
    // The only-video option is chosen before Sure starts the recognition.
    identify.getView().findViewById(R.id.rb_only_video).performClick();
    identify.getView().findViewById(R.id.btnSure).performClick();

    // The clip's sound is written out, and once the file is there the speech engine is asked; it
    // hears no words here (no engine on this device) and says so.
    for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
      // The loop waits at most 200 × 20 ms, about 4 s of real time, idling the looper on each
      // pass, and it ends as soon as any toast appears.
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(ShadowToast.showedToast("Text recognition is not available on this device"));
    // Since no words came back, nothing was added to the word list.
    assertEquals(0, editor.paramHandler.getWordList().size());
  }

  /** The microphone as the recorder hears it: a second of sound in the file once the recording stops. */
  @Implements(MediaRecorder.class)
  public static class ShadowHeardMediaRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void stop() {
      // The parent's stop runs first so the shadow's recorder state is updated before the output
      // file is written.
      super.stop();
      try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
        // The 64 bytes give the recorded file a length above zero, which the test checks.
        out.write(new byte[64]);
      } catch (IOException e) {
        // A write failure is rethrown unchecked so the test fails instead of going on with no
        // file.
        throw new IllegalStateException(e);
      }
      // The duration is registered as a string of milliseconds for the output path, the way the
      // platform retriever reports it.
      ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(getOutputPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
    }
  }

  @Test
  @Config(shadows = ShadowHeardMediaRecorder.class)
  public void aRecordedVoiceJoinsTheSounds() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // Granting RECORD_AUDIO lets the panel record without asking for the permission.
    shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    editor.findViewById(R.id.rb_audio).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_audio).performClick();
    Fragment audio = panel(editor);
    assertTrue(audio instanceof AudioFragment);
    View record = audio.getView().findViewById(R.id.btn_audio);

    // A tap starts a 3 s countdown and then the recording; the next tap stops it.
    touch(record, SystemClock.uptimeMillis());
    // The wait adds the double-tap timeout to 4 s, which outlasts the 3 s countdown, so recording
    // is under way before the stopping tap.
    ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 4000, TimeUnit.MILLISECONDS);
    touch(record, SystemClock.uptimeMillis());
    // Idling past the double-tap timeout lets the stopping tap take effect.
    ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);

    ArrayList<SoundInfo> sounds = editor.paramHandler.getSoundList();
    assertEquals(1, sounds.size());
    // The path and the file's length show that the sound is the recorder's output, written by the
    // shadow's stop.
    assertTrue(sounds.get(0).getPath().contains("recording"));
    assertTrue(new File(sounds.get(0).getPath()).length() > 0);
  }

  /** A tap starts the 3 s countdown; a long press then records at once and its release stops it: no second recording follows. */
  @Test
  @Config(shadows = ShadowHeardMediaRecorder.class)
  public void aLongPressDuringTheCountdownRecordsOnce() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    editor.findViewById(R.id.rb_audio).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_audio).performClick();
    View panel = panel(editor).getView();
    View record = panel.findViewById(R.id.btn_audio);

    touch(record, SystemClock.uptimeMillis());
    // The press starts 100 ms after the double-tap timeout, inside the 3 s countdown.
    ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    long down = SystemClock.uptimeMillis();
    // Both events carry the same down time, so together they form one gesture held for 1 s.
    record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    // Idling 4 s more runs past the point where the countdown would have ended, so any second
    // recording would show up.
    ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);

    assertEquals(1, editor.paramHandler.getSoundList().size());
    // The title back at edit_audio_start shows the panel is no longer recording.
    assertEquals(editor.getString(R.string.edit_audio_start), ((TextView) panel.findViewById(R.id.tvTitle)).getText().toString());
  }

  @Test
  public void aStickerIsTrackedFromItsMenu() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    StickerInfo sticker = EditorMenuLayoutTest.selectSticker(editor);
    // The sticker row's track button opens the tracking panel; its Sure stores the start box.
    editor.editMenuFragment.getView().findViewById(R.id.btn_sticker_track).performClick();

    Fragment track = panel(editor);
    assertTrue(track instanceof TrackFragment);
    track.getView().findViewById(R.id.btnSure).performClick();

    // The box the tracker starts from is kept on the sticker, as fractions of the preview.
    assertNotNull(sticker.getTrackRectF());
    // A width above zero shows that a real box was stored, not an empty one.
    assertTrue(sticker.getTrackRectF().width() > 0);
  }

  @Test
  public void aTextIsBoundToItsClipFromItsMenu() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    WordInfoExt word = new WordInfoExt();
    word.setId(55);
    word.setTimelineRange(0, 3000);
    // The word has id 55 and spans 0 to 3000 ms of the timeline, so it lies over the first clip.
    editor.paramHandler.addData(word, true);
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    // Starting the data track on paramHandler lists the word so that it can then be selected by
    // its id.
    editor.dataGroupView.start(editor.paramHandler, null);
    editor.dataGroupView.setSelectId(55);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    editor.editMenuFragment.getView().findViewById(R.id.btn_text_binding).performClick();

    // Binding stores the first scene's identifier on the word.
    assertEquals(editor.sceneList.get(0).identifier, word.getBindSceneId());
  }

  @Test
  public void aWatermarkPictureIsAddedAndDeleted() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    File picture = new File(editor.getCacheDir(), "logo.png");
    Bitmap logo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    logo.eraseColor(Color.BLUE);
    try (FileOutputStream out = new FileOutputStream(picture)) {
      // The picture is written as a PNG in the cache so the album result below points to a real
      // file.
      logo.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    editor.findViewById(R.id.rb_watermark).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_water).performClick();
    ShadowLooper.idleMainLooper();

    // The album is asked for a picture, then the crop screen for its framing.
    Intent album = shadowOf(editor).getNextStartedActivityForResult().intent;
    // The album's result lists one path under album_result; the editor then starts the crop screen
    // for it.
    shadowOf(editor).receiveResult(album, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
    Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
    assertEquals(CropRotateMirrorActivity.class.getName(), crop.getComponent().getClassName());
    Scene framed = crop.getParcelableExtra("intent_extra_scene");
    // The crop screen is answered with the same scene it was sent, unchanged.
    shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("intent_extra_scene", framed));
    // As before, the loop polls in 20 ms steps for up to about 4 s until the watermark is set off
    // the main thread.
    for (int i = 0; i < 200 && editor.paramHandler.getWatermark() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }

    CollageInfo watermark = editor.paramHandler.getWatermark();
    assertNotNull(watermark);
    assertEquals(picture.getPath(), watermark.getMediaObject().getMediaPath());
    // Adding the watermark brings up its row on the menu.
    assertEquals(View.VISIBLE, editor.editMenuFragment.getView().findViewById(R.id.ll_menu3_watermark).getVisibility());

    // The watermark row's delete removes it again.
    editor.editMenuFragment.getView().findViewById(R.id.btn_watermark_delete).performClick();
    ShadowLooper.idleMainLooper();
    assertNull(editor.paramHandler.getWatermark());
  }

  @Test
  public void aMosaicAddedFromTheMenuIsSelectedByATapOnItsBlock() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_mosaic).performClick();
    ShadowLooper.idleMainLooper();
    View menu = editor.editMenuFragment.getView();
    menu.findViewById(R.id.btn_mosaic).performClick();
    // The mosaic panel's Sure adds one mosaic to the editor's data.
    panel(editor).getView().findViewById(R.id.btnSure).performClick();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertEquals(1, editor.paramHandler.getMosaicInfos().size());
    MOInfo mosaic = editor.paramHandler.getMosaicInfos().get(0);

    // The mosaic menu shows the data track: a tap beside the block clears the selection, a tap on
    // the block at 1 s selects the mosaic and shows its row.
    assertTrue(editor.dataGroupView.isShown());
    // Time zero lies at half the screen width on the track, so a tap at a quarter width falls
    // before any block.
    float start = editor.getResources().getDisplayMetrics().widthPixels / 2f;
    EditorJobsTest.tap(editor.dataGroupView, start / 2);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertNull(editor.dataGroupView.getCurrentData());
    // Adding one second's width (1 / scale × baseWidth pixels) to the start lands inside the
    // mosaic's block.
    EditorJobsTest.tap(editor.dataGroupView, start + 1f / TimelineConstants.scale * TimelineConstants.baseWidth);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertEquals(mosaic, editor.dataGroupView.getCurrentData().getData());
    // The row with the delete and copy buttons appears for the selected mosaic.
    assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_menu3_del_copy).getVisibility());
  }

  @Test
  public void aNewTextIsDiscardedByTheMenusDeleteButton() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    View menu = editor.editMenuFragment.getView();
    menu.findViewById(R.id.btn_new_text).performClick();
    Fragment text = panel(editor);
    assertTrue(text instanceof SubtitleNewFragment);
    ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hello");

    // Nothing is selected on the data track, so the delete discards the word being typed: the
    // panel's save then has no word to add.
    menu.findViewById(R.id.btn_text_delete).performClick();
    ShadowLooper.idleMainLooper();
    text.getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper();

    // The word list stays empty, so the save had nothing to add.
    assertEquals(0, editor.paramHandler.getWordList().size());
  }

  /** The clip's skin levels, as the beauty panel last set them (null if it never did). */
  private static VisualFilterConfig.SkinBeauty skin(MediaObject clip) {
    VisualFilterConfig.SkinBeauty skin = null;
    // The loop keeps the last SkinBeauty in the filter list, so if there are several the latest
    // wins; it returns null when there are none.
    for (VisualFilterConfig filter : clip.getFilterList()) {
      if (filter instanceof VisualFilterConfig.SkinBeauty) {
        skin = (VisualFilterConfig.SkinBeauty) filter;
      }
    }
    return skin;
  }

  /**
   * At phone size, by touches: the second of two clips tapped, Beauty, New beauty: smoothing 0.7 and whitening 0.4
   * dragged on the skin bar; detail dragged to 80 (0.3), another mode tapped, Detail again shows the bar at 80, and a
   * nudge to 85 stores 0.35; Sure closes the panel. Face shape: slim face 0.8, then chin width (its bar alone) -0.6.
   * They reach that clip alone; Reset clears the face and skin levels, Sure closes the panel.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void theBeautyPanelsSkinAndFaceValuesReachTheSelectedClip() throws Exception {
    EditActivity editor = EditorTransitionTest.openOnTwoClips();
    // 7500 ms lies in the second clip; the later checks read sceneList index 1 for the values.
    EditorTransitionTest.dragTimelineTo(editor, 7500);
    PhoneSize.tap(editor.findViewById(R.id.thumbnail));
    View menu = editor.editMenuFragment.getView();
    PhoneSize.tap(menu.findViewById(R.id.btn_beauty));
    PhoneSize.tap(menu.findViewById(R.id.btn_new_beauty));
    View panel = panel(editor).getView();
    // In the skin panel the face-shape bar is hidden; only the degree bar shows.
    assertFalse(panel.findViewById(R.id.bar_face_shape).isShown());
    PhoneSize.tap(panel.findViewById(R.id.btn_beauty));
    EditorMenuLayoutTest.drag(panel.findViewById(R.id.sb_degree), 0f, .7f);
    PhoneSize.tap(panel.findViewById(R.id.btn_whitening));
    EditorMenuLayoutTest.drag(panel.findViewById(R.id.sb_degree), 0f, .4f);
    PhoneSize.tap(panel.findViewById(R.id.btn_detail));
    // This drag checks that the bar starts at 50 and moves it to 80. Detail is stored as progress
    // / 100 − 0.5, so 80 gives 0.3, 85 gives 0.35 and 50 gives 0.
    SeekBar degree = EditorMenuLayoutTest.drag(panel.findViewById(R.id.sb_degree), .8f);
    PhoneSize.tap(panel.findViewById(R.id.btn_ruddy));
    PhoneSize.tap(panel.findViewById(R.id.btn_detail));
    // Switching to ruddy and back keeps detail's own progress of 80, not ruddy's.
    assertEquals(80, degree.getProgress());
    EditorMenuLayoutTest.drag(degree, .8f, .85f);
    PhoneSize.tap(panel.findViewById(R.id.btnSure));
    // After Sure the menu slot holds no fragment.
    assertNull(panel(editor));
    MediaObject clip = editor.sceneList.get(1).getAllMedia().get(0);
    assertEquals(.7f, skin(clip).getBeauty(), 1e-3f);
    assertEquals(.4f, skin(clip).getWhitening(), 1e-3f);
    assertEquals(.35f, skin(clip).getBeautyDetail(), 1e-3f);

    PhoneSize.tap(menu.findViewById(R.id.btn_new_senses));
    panel = panel(editor).getView();
    assertFalse(panel.findViewById(R.id.sb_degree).isShown());
    // Dragging 50 to 90 sets slim face to (90 − 50) / 50 = 0.8.
    EditorMenuLayoutTest.drag(panel.findViewById(R.id.bar_face_shape), .9f);
    PhoneSize.tap(panel.findViewById(R.id.btn_beauty_chin_width));
    assertFalse(panel.findViewById(R.id.bar_face_shape).isShown());
    // The chin bar's 20 gives (20 − 50) / 50 = −0.6.
    EditorMenuLayoutTest.drag(panel.findViewById(R.id.bar_chin_w), .2f);
    // The face levels are kept in the VideoOb held as the clip's tag.
    BeautyFaceInfo face = ((VideoOb) clip.getTag()).getBeautyFaceInfo();
    assertEquals(.8f, face.getFaceLift(), 1e-3f);
    assertEquals(-.6f, face.getChinWidth(), 1e-3f);
    assertEquals(.7f, skin(clip).getBeauty(), 1e-3f);
    // The first clip never received a skin filter, which shows the values went to the selected
    // clip alone.
    assertNull(skin(editor.sceneList.get(0).getAllMedia().get(0)));

    // In this panel btnApplyAll clears the values: the checks below show the face and skin levels
    // back at 0.
    PhoneSize.tap(panel.findViewById(R.id.btnApplyAll));
    face = ((VideoOb) clip.getTag()).getBeautyFaceInfo();
    assertEquals(0f, face.getFaceLift(), 1e-3f);
    assertEquals(0f, face.getChinWidth(), 1e-3f);
    assertEquals(0f, skin(clip).getBeauty(), 1e-3f);
    PhoneSize.tap(panel.findViewById(R.id.btnSure));
    // The panel has closed, so the menu slot is empty again.
    assertNull(panel(editor));
  }
}
