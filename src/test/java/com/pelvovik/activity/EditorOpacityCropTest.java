/*
 * Drives the editor inside Robolectric to check that the opacity panel turns a slider moved to 40
 * into alpha 0.4 on a selected sticker and on a picture-in-picture, and that a 1:1 crop of a
 * picture-in-picture changes only that media's clip rectangle. The before and after methods turn
 * the library's key check on for each test and clear stored local data afterwards. selectPip
 * builds and selects the overlay, slideOpacity replays the slider's callbacks and confirms, and
 * the crop test passes the crop screen's result back to the editor itself.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.dalmeren.data.LocalData;
import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.StickerInfo;
import com.vecore.VECore;
import com.vecore.models.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.media.TimelineConstants;

/** The opacity slider of a selected sticker and picture-in-picture, and a picture-in-picture's own crop. */
@RunWith(RobolectricTestRunner.class)
public class EditorOpacityCropTest {

  @Before
  public void startBehindTheKeyCheck() {
    // Lets the library's key check pass for every test in this class.
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    // Clears stored local data so a value written by one test does not carry into the next.
    LocalData.get().clear();
  }

  /** A 200x100 picture as a picture-in-picture over 0-3 s, its block tapped in the pip tab; returns the menu. */
  private static View selectPip(EditActivity editor, CollageInfo[] out) throws Exception {
    // A real PNG of known size, 200x100, is written so the MediaObject reads an actual file; the
    // crop test's expected rectangle depends on this size.
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pip.png");
    try (FileOutputStream stream = new FileOutputStream(file)) {
      Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    MediaObject picture = new MediaObject(file.getAbsolutePath());
    // The overlay spans 0 to 3 s, so the seek to 1 s below lands inside it.
    picture.setTimelineRange(0, 3);
    out[0] = new CollageInfo(picture, null, null);
    editor.paramHandler.addData(out[0], true);
    editor.findViewById(R.id.rb_pip).performClick();
    ShadowLooper.idleMainLooper();
    // x is half the screen width plus (1 / scale) x baseWidth from TimelineConstants; with the
    // block starting at 0 s, this falls inside the block rather than on its edge.
    float x = editor.getResources().getDisplayMetrics().widthPixels / 2f + 1f / TimelineConstants.scale * TimelineConstants.baseWidth;
    EditorJobsTest.tap(editor.dataGroupView, x);
    editor.getEditor().seekTo(1f);
    // Advances the main looper's clock by 500 ms so delayed work posted by the tap and the seek
    // runs before the menu view is read.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    return editor.editMenuFragment.getView();
  }

  /** The shown opacity slider moved by a finger to progress, then its Sure. */
  private static void slideOpacity(EditActivity editor, int progress) {
    Fragment panel = EditorMenuActionsTest.panel(editor);
    SeekBar bar = panel.getView().findViewById(R.id.sb_alpha);
    // The slider starts at 100, full opacity, so the value checked afterwards comes only from this
    // drag.
    assertEquals(100, bar.getProgress());
    // The shadow exposes the listener so the test can replay a finger's start, change and stop;
    // setProgress alone reports fromUser as false.
    SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
    drag.onStartTrackingTouch(bar);
    bar.setProgress(progress);
    drag.onProgressChanged(bar, progress, true);
    drag.onStopTrackingTouch(bar);
    // Sure applies the value, and idling the looper lets the click's posted work run.
    panel.getView().findViewById(R.id.ivSure).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aStickersAndAPictureInPicturesOpacitySetTo40Read04() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    StickerInfo sticker = EditorMenuLayoutTest.selectSticker(editor);
    editor.editMenuFragment.getView().findViewById(R.id.btn_sticker_alpha).performClick();
    slideOpacity(editor, 40);
    // Progress 40 out of 100 is read back as alpha 0.4, within 0.001.
    assertEquals(0.4f, sticker.getAlpha(), 0.001f);

    CollageInfo[] pip = new CollageInfo[1];
    selectPip(editor, pip).findViewById(R.id.btn_pip_alpha).performClick();
    slideOpacity(editor, 40);
    assertEquals(0.4f, pip[0].getAlpha(), 0.001f);
    // The alpha is set on both the collage entry and its MediaObject, while the main clip's first
    // media stays at 1.
    assertEquals(0.4f, pip[0].getMediaObject().getAlpha(), 0.001f);
    assertEquals(1f, editor.sceneList.get(0).getAllMedia().get(0).getAlpha(), 0.001f);
  }

  @Test
  public void aPictureInPictureIsCroppedSquareInsideItsOwnSize() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // Copied before cropping so the main clip's rectangle can be compared afterwards.
    RectF mainBefore = new RectF(editor.sceneList.get(0).getAllMedia().get(0).getClipRectF());
    CollageInfo[] pip = new CollageInfo[1];
    View menu = selectPip(editor, pip);
    menu.findViewById(R.id.btn_pip_edit).performClick();
    menu.findViewById(R.id.btn_edit_crop).performClick();
    Intent crop = EditorJobsTest.awaitNext(editor);
    CropRotateMirrorActivity cropper = Robolectric.buildActivity(CropRotateMirrorActivity.class, crop).setup().get();
    // A 1:1 ratio on the 200x100 picture gives the largest centred square, 100x100, so left is
    // (200 - 100) / 2 = 50 and right is 150.
    cropper.findViewById(R.id.btn_ratio_1_1).performClick();
    cropper.findViewById(R.id.btn_save).performClick();
    // Robolectric does not deliver results between activities by itself, so the cropper's result
    // intent is handed to the editor here.
    shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    ShadowLooper.idleMainLooper();

    RectF clip = pip[0].getMediaObject().getClipRectF();
    assertEquals(new RectF(50, 0, 150, 100), clip);
    assertEquals(mainBefore, editor.sceneList.get(0).getAllMedia().get(0).getClipRectF());
  }
}
