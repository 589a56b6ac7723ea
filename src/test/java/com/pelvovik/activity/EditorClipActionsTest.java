/*
 * Exercises the clip menu of an EditActivity opened through EditorJobsTest.openEditor. Most tests
 * tap the clip on the thumbnail line, press one menu button and check the effect on sceneList, the
 * clip's tag or paramHandler. Screens that a button starts (crop, text picture) are captured from
 * the editor's started intents and built separately. Their result intents are then fed back with
 * receiveResult. The key is accepted before each test; afterwards it is refused and LocalData is
 * cleared so that stored state does not reach the next test.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.data.LocalData;
import com.pelvovik.R;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.VECore;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;


/** A tapped clip's actions from the editor's bottom menu: crop, reverse, freeze, proportion and adjust. */
@RunWith(RobolectricTestRunner.class)
public class EditorClipActionsTest {

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    LocalData.get().clear();
  }

  /** The editor on a 5 s video, its clip tapped so the clip menu shows; returns the menu. */
  private static View tapClip(EditActivity editor) {
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    // The x offset is the left trim length plus 10 px, just inside where the clip begins on the
    // line.
    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    // Advances the main looper by 500 ms so that delayed work from the tap runs before the menu
    // fragment's view is read.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    return editor.editMenuFragment.getView();
  }

  private static void settle(long ms) throws Exception {
    // Runs ms / 20 rounds, so settle(2000) is 100 rounds of a 20 ms sleep and a looper drain.
    for (long t = 0; t < ms; t += 20) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void aTappedClipIsCroppedSquare() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    tapClip(editor).findViewById(R.id.btn_edit_crop).performClick();
    Intent crop = EditorJobsTest.awaitNext(editor);
    CropRotateMirrorActivity cropper = Robolectric.buildActivity(CropRotateMirrorActivity.class, crop).setup().get();
    cropper.findViewById(R.id.btn_ratio_1_1).performClick();
    cropper.findViewById(R.id.btn_save).performClick();

    // Delivers the cropper's result to the editor as the answer to the crop intent.
    shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    ShadowLooper.idleMainLooper();

    RectF clip = editor.sceneList.get(0).getAllMedia().get(0).getClipRectF();
    assertTrue(clip.width() > 0);
    // width > 0 keeps an empty rectangle from passing as square; the sides must agree within 1 px.
    assertEquals(clip.width(), clip.height(), 1f);
  }

  @Test
  public void aCurveTappedInTheClipsCurveSpeedListChangesItsSpeed() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    tapClip(editor).findViewById(R.id.btn_speed).performClick();
    ShadowLooper.idleMainLooper();
    SelectMediaActivityTest.tapOnScreen(editor.editMenuFragment.getView().findViewById(R.id.btn_speed_curve));

    // The list's second row, the first of the curves after "original", tapped where it is laid out.
    RecyclerView curves = EditorContentPanelsTest.listed(EditorMenuActionsTest.panel(editor).getView(), R.id.rv_curve, 2);
    // listed() waited for at least two laid-out rows, which tapOnScreen needs in order to hit the
    // row's screen position.
    SelectMediaActivityTest.tapOnScreen(curves.getChildAt(1));

    assertFalse(editor.sceneList.get(0).getAllMedia().get(0).getSpeedCurvePoints().isEmpty());
  }

  @Test
  public void aTappedClipIsReplacedByItsReverse() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    String before = editor.sceneList.get(0).getAllMedia().get(0).getMediaPath();
    tapClip(editor).findViewById(R.id.btn_upside_down).performClick();
    ShadowLooper.idleMainLooper();
    // The reverse menu's second item, "Reverse".
    ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lvItems);
    // Position 1 and id 1; no row view is passed.
    items.performItemClick(null, 1, 1);
    // About 2 s of settling gives the reverse time to finish and swap the clip's media.
    settle(2000);

    MediaObject reversed = editor.sceneList.get(0).getAllMedia().get(0);
    // Still one scene: the reverse replaces the clip's media path instead of adding a scene.
    assertEquals(1, editor.sceneList.size());
    assertNotEquals(before, reversed.getMediaPath());
  }

  @Test
  public void aFreezeFrameIsAddedAtThePlayhead() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // The video's frame at 2 s, which the freeze frame is made of.
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(editor.sceneList.get(0).getAllMedia().get(0).getMediaPath()),
        2_000_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    View menu = tapClip(editor);
    // Seeks to 2 s; the frame above was registered at 2 000 000 µs, the same time.
    editor.getEditor().seekTo(2f);
    menu.findViewById(R.id.btn_freeze).performClick();
    settle(1500);

    // The 5 s clip: 2 s, the frozen picture, 3 s.
    assertEquals(3, editor.sceneList.size());
    // 2 s plus 3 s accounts for the original 5 s, with the image scene between the two parts.
    assertEquals(2f, editor.sceneList.get(0).getDuration(), 0.01f);
    assertEquals(MediaType.MEDIA_IMAGE_TYPE, editor.sceneList.get(1).getAllMedia().get(0).getMediaType());
    assertEquals(3f, editor.sceneList.get(2).getDuration(), 0.01f);
  }

  @Test
  public void theChosenProportionStaysAndTheExportSizeFollows() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_proportion).performClick();
    ShadowLooper.idleMainLooper();
    View menu = editor.editMenuFragment.getView();
    // Choosing 1:1 and then 9:16 checks that the latest choice replaces an earlier one, not only
    // the starting ratio.
    menu.findViewById(R.id.btn_1_1).performClick();
    // Advances 300 ms of main-looper time so that delayed work from the ratio button runs.
    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    assertEquals(1f, editor.paramHandler.getPreviewRatio(), 0.001f);
    menu.findViewById(R.id.btn_9_16).performClick();
    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

    assertEquals(9f / 16, editor.paramHandler.getPreviewRatio(), 0.001f);
    // The output size must follow as well: width over height is 9 / 16 = 0.5625 within 0.01.
    assertEquals(9f / 16, editor.getEditor().getVideoWidth() * 1f / editor.getEditor().getVideoHeight(), 0.01f);
  }

  @Test
  public void aBrightnessChangeReachesTheTappedClip() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    tapClip(editor).findViewById(R.id.btn_adjust).performClick();
    ShadowLooper.idleMainLooper();
    // The panel opens on brightness; its slider dragged to 80 of 100.
    SeekBar bar = editor.findViewById(R.id.sbar_range);
    // The listener is driven by hand in the order of a drag (start, a change with fromUser true,
    // stop), since setProgress alone reports fromUser as false.
    SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
    drag.onStartTrackingTouch(bar);
    bar.setProgress(80);
    drag.onProgressChanged(bar, 80, true);
    drag.onStopTrackingTouch(bar);
    ShadowLooper.idleMainLooper();

    VideoOb clip = (VideoOb) editor.sceneList.get(0).getAllMedia().get(0).getTag();
    // The brightness is read from the VideoOb tag on the media, not from the MediaObject itself.
    assertEquals(0.6f, clip.getMediaParamImp().getBrightness(), 0.01f);
  }

  /** The text picture the album's ExtPhotoActivity makes of words, as its result hands it back. */
  private static Intent textPicture(Intent start, String words) {
    // start may be null, as in the first call, and the maker is then built without an intent.
    ExtPhotoActivity maker = Robolectric.buildActivity(ExtPhotoActivity.class, start).setup().get();
    ((EditText) maker.findViewById(R.id.et_text)).setText(words);
    maker.findViewById(R.id.btn_save).performClick();
    return shadowOf(maker).getResultIntent();
  }

  @Test
  public void aTextPicturesClipTakesItsEditedText() throws Exception {
    Intent made = textPicture(null, "Hello");
    MediaObject picture = made.getParcelableExtra("extra_media_objects");
    EditActivity editor = EditorJobsTest.openEditor(picture.getMediaPath());
    // Tagged as the album tags a picture made from a text.
    MediaObject clip = editor.sceneList.get(0).getAllMedia().get(0);
    clip.setTag(new VideoOb(0, 3, 0, 3, 0, 3, 1, (ExtPicInfo) made.getParcelableExtra("extra_ext_pic_info"), 1));
    tapClip(editor).findViewById(R.id.btn_text).performClick();
    // awaitNext returns the intent the editor started, and it becomes the start intent of the
    // second maker below.
    Intent edit = EditorJobsTest.awaitNext(editor);

    shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, textPicture(edit, "World"));
    ShadowLooper.idleMainLooper();

    MediaObject replaced = editor.sceneList.get(0).getAllMedia().get(0);
    // A new text picture replaces the clip: its path differs from the Hello picture's, and its tag
    // carries World.
    assertNotEquals(picture.getMediaPath(), replaced.getMediaPath());
    assertEquals("World", ((VideoOb) replaced.getTag()).getExtpic().getText());
  }
}
