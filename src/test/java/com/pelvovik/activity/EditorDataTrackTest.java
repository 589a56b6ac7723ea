/*
 * Robolectric tests drive the editor activity through its data track and clip line. Each test
 * opens an editor through EditorJobsTest, puts a song, a picture-in-picture, a doodle or a second
 * clip into it, taps its block, clicks menu buttons and panels, and checks the editor's lists. The
 * private helpers share one pattern: a click or touch is followed by idling the main looper,
 * sometimes for 500 ms, so posted work and panel slides finish before the asserts. The before and
 * after hooks switch VECore's test key acceptance around every test, and the after hook also
 * clears LocalData.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.DoodleFragment;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.VECore;
import com.vecore.models.BlendParameters;
import com.vecore.models.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.media.TimelineConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The editor's data track: a song and a picture-in-picture picked on it, the doodle and graffiti panels, and a tapped clip's delete. */
@RunWith(RobolectricTestRunner.class)
public class EditorDataTrackTest {

  @Before
  public void startBehindTheKeyCheck() {
    // Switched on before the test body runs, so it already holds when each test opens its editor.
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    // Reset after every test, so each test starts from the refused state rather than from what the
    // previous test left.
    VECore.acceptKeyForTest(false);
    // Cleared so data one test stored in LocalData is not seen by the next test.
    LocalData.get().clear();
  }

  /** A finger drawn across the view from (x, y) to (x + 40, y + 40). */
  private static void stroke(View view, float x, float y) {
    // One timestamp is the down time of all three events, which is what ties them into one
    // gesture; the event times step 20 ms apart.
    long now = SystemClock.uptimeMillis();
    // Meta state 0 means no modifier keys; dispatching straight to the view skips hit testing by
    // its parents.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + 40, y + 40, 0));
  }

  /** The panel's Sure, and its slide out let finish. */
  private static void sure(Fragment panel) {
    panel.getView().findViewById(R.id.btnSure).performClick();
    // Idling 500 ms of looper time runs the delayed runnables posted within that window, such as
    // the panel's slide out.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
  }

  /** A finger moves the panel's bar to progress and lets go. */
  private static void slide(Fragment panel, int bar, int progress) {
    SeekBar seekBar = panel.getView().findViewById(bar);
    // The shadow hands back the listener the panel registered on the bar.
    SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
    // Start, change with fromUser true, then stop, in that order, mimics a drag; setProgress alone
    // would report fromUser false, so a panel that acts only on user changes or on the stop
    // callback would not take the value.
    listener.onStartTrackingTouch(seekBar);
    seekBar.setProgress(progress);
    listener.onProgressChanged(seekBar, progress, true);
    listener.onStopTrackingTouch(seekBar);
  }

  /** The item at position of a panel's list, scrolled to and laid out by the editor's layout. */
  private static View item(View list, int position) {
    RecyclerView items = (RecyclerView) list;
    // Scrolling and then idling lets the list lay out the holder; if position is not laid out,
    // findViewHolderForAdapterPosition returns null and the next line throws.
    items.scrollToPosition(position);
    ShadowLooper.idleMainLooper();
    return items.findViewHolderForAdapterPosition(position).itemView;
  }

  /** One block's x on the data track: 1 s in. */
  private static float oneSecondIn(EditActivity editor) {
    // Time zero sits at the screen's centre, and one second is converted to pixels as baseWidth
    // over scale; on a 1080-pixel-wide screen the x is 540 plus one second's width.
    return editor.getResources().getDisplayMetrics().widthPixels / 2f + 1f / TimelineConstants.scale * TimelineConstants.baseWidth;
  }

  /** A 3 s song in the editor's music from the start; the audio tab shows it on the data track, and a tap on its block at 1 s opens its menu. */
  private static SoundInfo aSongTappedInTheAudioTab(EditActivity editor) {
    SoundInfo song = new SoundInfo();
    song.setId(501);
    // Trim and line both span 0 to 3000 ms, so the block covers 0 to 3 s and the tap at 1 s falls
    // inside it.
    song.setTrimTime(0, 3000);
    song.setLineTime(0, 3000);
    editor.paramHandler.addSound(song, true);
    // The audio tab is chosen first so the data track shows music blocks.
    editor.findViewById(R.id.rb_audio).performClick();
    ShadowLooper.idleMainLooper();
    EditorJobsTest.tap(editor.dataGroupView, oneSecondIn(editor));
    // The 500 ms idle lets the tapped block's menu open before the caller reads editMenuFragment.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    return song;
  }

  @Test
  public void aSongTappedOnTheDataTrackIsFadedBeatPointedVolumedSplitAndCopied() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SoundInfo song = aSongTappedInTheAudioTab(editor);
    View menu = editor.editMenuFragment.getView();
    assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_audio_planted_point).getVisibility());

    // Fade: 2 s in.
    menu.findViewById(R.id.btn_audio_dilute).performClick();
    Fragment panel = EditorMenuActionsTest.panel(editor);
    // Progress 20 gives a 2 s fade-in, so the bar counts tenths of a second.
    slide(panel, R.id.sb_volume_in, 20);
    sure(panel);
    assertEquals(2f, song.getAudioFadeIn(), 0.01f);

    // A beat point at the playhead.
    editor.getEditor().seekTo(1f);
    menu.findViewById(R.id.btn_audio_planted_point).performClick();
    panel = EditorMenuActionsTest.panel(editor);
    // One point is added at the 1 s playhead.
    panel.getView().findViewById(R.id.addKaDian).performClick();
    sure(panel);
    assertEquals(1, song.getTimeList().size());

    // Volume 40.
    menu.findViewById(R.id.btn_audio_volume).performClick();
    panel = EditorMenuActionsTest.panel(editor);
    slide(panel, R.id.sb_volume, 40);
    sure(panel);
    assertEquals(40, song.getMixFactor());
    // The first scene's first media keeps 100, so the volume panel changed only the song.
    assertEquals(100, editor.sceneList.get(0).getAllMedia().get(0).getMixFactor());

    // Split at 1.5 s: the first half ends at 1500, and the second starts at 1500 on the line with
    // its trim also starting at 1500, so it resumes the source where the first half stopped.
    editor.getEditor().seekTo(1.5f);
    menu.findViewById(R.id.btn_audio_split).performClick();
    ShadowLooper.idleMainLooper();
    List<SoundInfo> music = editor.paramHandler.getMusicList();
    assertEquals(2, music.size());
    assertEquals(1500, music.get(0).getEnd());
    assertEquals(1500, music.get(1).getStart());
    assertEquals(1500, music.get(1).getTrimStart());

    menu.findViewById(R.id.btn_audio_copy).performClick();
    ShadowLooper.idleMainLooper();
    // The copy is appended third and spans 1500 to 3000, the same span as the second half.
    assertEquals(3, music.size());
    assertEquals(1500, music.get(2).getStart());
    assertEquals(3000, music.get(2).getEnd());
  }

  @Test
  public void aSongTappedOnTheDataTrackIsDeletedFromItsMenu() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // Its block tapped in the audio tab, then the audio menu's delete: the song leaves the editor's music.
    SoundInfo song = aSongTappedInTheAudioTab(editor);
    // The track's current data is the very SoundInfo that was added, not a copy.
    assertSame(song, editor.dataGroupView.getCurrentData().getData());

    editor.editMenuFragment.getView().findViewById(R.id.btn_audio_delete).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(editor.paramHandler.getMusicList().isEmpty());
    // After the delete the track has no current block as well as no music.
    assertNull(editor.dataGroupView.getCurrentData());
  }

  @Test
  public void aPictureInPictureTappedOnTheDataLineIsVolumedBlendedMaskedCopiedDeletedAndSplit() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // A picture-in-picture over the first 2 s: its mark on the data line opens its menu on it.
    CollageInfo pip = new CollageInfo(new MediaObject(editor, VideoToolJobsTest.video()), null, null);
    // Placed over 0 to 2 s so the tap at 1 s on the data line hits it.
    pip.fixMediaLine(0f, 2f);
    editor.paramHandler.addCollage(pip, true);
    EditorJobsTest.tap(editor.findViewById(R.id.dataline), oneSecondIn(editor));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    View menu = editor.editMenuFragment.getView();
    assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_menu3_pip).getVisibility());

    menu.findViewById(R.id.btn_pip_volume).performClick();
    // The volume button is followed by rl_volume, whose click opens the volume panel.
    menu.findViewById(R.id.rl_volume).performClick();
    Fragment panel = EditorMenuActionsTest.panel(editor);
    slide(panel, R.id.sb_volume, 40);
    sure(panel);
    assertEquals(40, pip.getMediaObject().getMixFactor());
    // The main clip keeps 100, so the volume change stays on the picture-in-picture.
    assertEquals(100, editor.sceneList.get(0).getAllMedia().get(0).getMixFactor());

    // Blend: the list's first mode after "none".
    menu.findViewById(R.id.btn_pip_mixed).performClick();
    panel = EditorMenuActionsTest.panel(editor);
    // Position 0 is "none", so position 1 is the first blend mode, asserted below to be Screen.
    item(panel.getView().findViewById(R.id.rv_data), 1).performClick();
    sure(panel);
    assertTrue(pip.getMediaObject().getBlendParameters() instanceof BlendParameters.Screen);

    // Mask: a circle.
    menu.findViewById(R.id.btn_pip_mask).performClick();
    panel = EditorMenuActionsTest.panel(editor);
    // The mask list's item at position 3 is tapped on its image, and the assert below checks that
    // this gives "Circle".
    item(panel.getView().findViewById(R.id.mask_type), 3).findViewById(R.id.iv_image).performClick();
    sure(panel);
    assertEquals("Circle", pip.getMediaObject().getMaskObject().getName());
    // The main clip gets no mask.
    assertNull(editor.sceneList.get(0).getAllMedia().get(0).getMaskObject());

    // Copy at 0.5 s: the copy lasts the media's length (to the end of the 4 s video) and is selected; delete then removes it.
    editor.getEditor().seekTo(0.5f);
    menu.findViewById(R.id.btn_pip_copy).performClick();
    ShadowLooper.idleMainLooper();
    List<CollageInfo> pips = editor.paramHandler.getCollageList();
    assertEquals(2, pips.size());
    CollageInfo copy = pips.get(1);
    // The copy starts at the 500 ms playhead.
    assertEquals(500, copy.getStart());
    assertEquals("Circle", copy.getMediaObject().getMaskObject().getName());

    // Delete acts on the selected copy, so the original picture-in-picture stays, as the same
    // object, at index 0.
    menu.findViewById(R.id.btn_pip_delete).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, pips.size());
    assertSame(pip, pips.get(0));

    // Tapped again and split at 1 s: its two halves in the collage list.
    EditorJobsTest.tap(editor.findViewById(R.id.dataline), oneSecondIn(editor));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    editor.getEditor().seekTo(1f);
    // After the deletion the list holds one item again, so the split leaves two, meeting at 1000.
    menu.findViewById(R.id.btn_pip_split).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(2, pips.size());
    assertEquals(1000, pips.get(0).getEnd());
    assertEquals(1000, pips.get(1).getStart());
  }

  @Test
  public void aStrokeInTheDoodleAndGraffitiPanelsIsKept() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // The doodle tab is opened so the menu offers the doodle and graffiti buttons.
    editor.findViewById(R.id.rb_doodle).performClick();
    ShadowLooper.idleMainLooper();
    View menu = editor.editMenuFragment.getView();

    menu.findViewById(R.id.btn_doodle).performClick();
    ShadowLooper.idleMainLooper();
    // The panel is whatever fragment now fills ll_menu_fragment.
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof DoodleNewFragment);
    // The drawing layer over the preview.
    View canvas = editor.getContainer().getChildAt(editor.getContainer().getChildCount() - 1);
    // The pen stroke runs from (30, 30) to (70, 70); the eraser is toggled before the second
    // stroke from (60, 60).
    stroke(canvas, 30, 30);
    panel.getView().findViewById(R.id.btnPenEraser).performClick();
    stroke(canvas, 60, 60);
    panel.getView().findViewById(R.id.btnSure).performClick();
    // After Sure the save is awaited with awaitLoaded rather than a looper idle.
    VideoToolJobsTest.awaitLoaded();
    // Both strokes, pen and eraser, end up in a single doodle, in drawing order.
    assertEquals(1, editor.paramHandler.getDoodleList().size());
    // The default pen's and the eraser's settings are unpacked from their archives in the app's assets.
    List<DoodleInfo.Stroke> strokes = editor.paramHandler.getDoodleList().get(0).getStrokes();
    assertEquals("asset://brush/basicPen/file.zip", strokes.get(0).config.getCategoryApi().getId());
    assertNotNull(strokes.get(0).config.getConfig());
    assertEquals("asset://brush/erase/file.zip", strokes.get(1).config.getCategoryApi().getId());
    assertNotNull(strokes.get(1).config.getConfig());

    menu.findViewById(R.id.btn_graffiti).performClick();
    ShadowLooper.idleMainLooper();
    panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof DoodleFragment);
    // The graffiti stroke goes straight to paint_view, and a looper idle is enough to record it.
    stroke(editor.findViewById(R.id.paint_view), 30, 30);
    ShadowLooper.idleMainLooper();
    assertEquals(1, editor.paramHandler.getGraffitiList().size());
  }

  @Test
  public void aTappedClipOfTwoIsDeletedButNotTheLastOne() throws Exception {
    // A 256-byte file is written to the cache dir so the path given for the second clip exists.
    File second = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "second.mp4");
    try (FileOutputStream out = new FileOutputStream(second)) {
      out.write(new byte[256]);
    }
    EditActivity editor = EditorJobsTest.openEditor(VideoToolJobsTest.video(), VideoToolJobsTest.asTheVideo(second.getPath()));
    // Two paths opened give two scenes.
    assertEquals(2, editor.sceneList.size());
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);

    // Tapping 10 px past the trim-left length lands inside the first clip on the thumbnail line.
    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    View menu = editor.editMenuFragment.getView();
    menu.findViewById(R.id.btn_delete).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, editor.sceneList.size());

    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    menu.findViewById(R.id.btn_delete).performClick();
    ShadowLooper.idleMainLooper();
    // The second delete is refused because one clip is left: the list stays at 1 and the
    // error_delete_only toast is shown.
    assertEquals(1, editor.sceneList.size());
    assertEquals(editor.getString(R.string.error_delete_only), ShadowToast.getTextOfLatestToast());
  }

  /** A doodle drawn on the first of two clips goes with the clip's delete; the undo button brings it back. */
  @Test
  public void aDeletedClipsDoodleComesBackWithUndo() throws Exception {
    File second = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "second.mp4");
    try (FileOutputStream out = new FileOutputStream(second)) {
      out.write(new byte[256]);
    }
    EditActivity editor = EditorJobsTest.openEditor(VideoToolJobsTest.video(), VideoToolJobsTest.asTheVideo(second.getPath()));
    // One stroke is drawn and saved in the doodle panel, as in the doodle test, to give the first
    // clip a doodle.
    editor.findViewById(R.id.rb_doodle).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_doodle).performClick();
    ShadowLooper.idleMainLooper();
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    stroke(editor.getContainer().getChildAt(editor.getContainer().getChildCount() - 1), 30, 30);
    panel.getView().findViewById(R.id.btnSure).performClick();
    VideoToolJobsTest.awaitLoaded();
    assertEquals(1, editor.paramHandler.getDoodleList().size());

    // The edit tab is opened again so the thumbnail line and its clip menu are used for the
    // delete.
    editor.findViewById(R.id.rb_edit).performClick();
    ShadowLooper.idleMainLooper();
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    editor.editMenuFragment.getView().findViewById(R.id.btn_delete).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, editor.sceneList.size());
    // Deleting the clip took its doodle with it.
    assertEquals(0, editor.paramHandler.getDoodleList().size());

    View undo = editor.findViewById(R.id.btn_undo);
    // The delete made undo available, and undoing it restores the doodle.
    assertTrue(undo.isEnabled());
    undo.performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, editor.paramHandler.getDoodleList().size());
  }
}
