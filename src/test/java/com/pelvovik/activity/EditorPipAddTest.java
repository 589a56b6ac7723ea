package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalmeren.data.LocalData;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.vecore.VECore;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;
import testsupport.PhoneSize;

/** The picture-in-picture tab's 新增画中画 through the editor's album at phone size, the new pip's filter, and the pip row's delete with none selected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, so the album's rows take their real height
public class EditorPipAddTest {

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    LocalData.get().clear();
  }

  private static File picture(EditActivity editor) throws Exception {
    File picture = new File(editor.getCacheDir(), "pip.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return picture;
  }

  /** The album that the editor started, asked for one picture or video, hands back the picked picture. */
  private static void handBack(EditActivity editor, File picture) throws Exception {
    Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
    SelectMediaActivity album = SelectMediaActivityTest.pick(started, picture.getPath(), R.id.part_add);
    // A picture picked for a replacement goes through the crop screen first, kept as framed.
    Intent crop = shadowOf(album).getNextStartedActivityForResult().intent;
    CropRotateMirrorActivity cropper = Robolectric.buildActivity(CropRotateMirrorActivity.class, crop).setup().get();
    cropper.findViewById(R.id.btn_save).performClick();
    shadowOf(album).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    for (int i = 0; i < 100 && !album.isFinishing(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    shadowOf(editor).receiveResult(started, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aPicturePickedForANewPipIsAddedAtThePlayheadSelected() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    File picture = picture(editor);
    editor.findViewById(R.id.rb_pip).performClick();
    ShadowLooper.idleMainLooper();
    editor.getEditor().seekTo(1f);
    editor.editMenuFragment.getView().findViewById(R.id.btn_new_pip).performClick();
    handBack(editor, picture);

    List<CollageInfo> pips = editor.paramHandler.getCollageList();
    assertEquals(1, pips.size());
    CollageInfo pip = pips.get(0);
    assertEquals(picture.getPath(), pip.getMediaObject().getMediaPath());
    assertEquals(1000, pip.getStart());
    assertSame(pip, editor.dataGroupView.getCurrentData().getData());
    assertEquals(View.VISIBLE, editor.editMenuFragment.getView().findViewById(R.id.ll_menu3_pip).getVisibility());
  }

  @Test
  public void thePipRowsDeleteWithNoPipSelectedDeletesNothing() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    CollageInfo pip = new CollageInfo(new MediaObject(editor, VideoToolJobsTest.video()), null, null);
    pip.fixMediaLine(2f, 4f);
    editor.paramHandler.addCollage(pip, true);
    editor.findViewById(R.id.rb_pip).performClick();
    ShadowLooper.idleMainLooper();
    View menu = editor.editMenuFragment.getView();
    View newPip = menu.findViewById(R.id.btn_new_pip);
    assertTrue(newPip.isShown());
    assertNull(editor.dataGroupView.getCurrentData());

    // The picture-in-picture row's delete while none is selected: the pip stays, the tab stays open on nothing.
    menu.findViewById(R.id.btn_pip_delete).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(Collections.singletonList(pip), editor.paramHandler.getCollageList());
    assertEquals(5, editor.paramHandler.getMenuMode());
    assertTrue(newPip.isShown());
    assertNull(editor.dataGroupView.getCurrentData());
  }

  /**
   * The new pip's Filter, Warm and Sure leave Warm at the panel's strength 0.5 on the pip's media and on nothing else;
   * its Filter, Original and Sure then replace Warm.
   */
  @Test
  public void aFilterPickedFromThePipMenuIsSetOnThePipOnly() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      EditActivity editor = EditorJobsTest.openEditor();
      SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_pip));
      SelectMediaActivityTest.tapOnScreen(editor.editMenuFragment.getView().findViewById(R.id.btn_new_pip));
      handBack(editor, picture(editor));
      CollageInfo pip = editor.paramHandler.getCollageList().get(0);
      assertSame(pip, editor.dataGroupView.getCurrentData().getData());

      // The pip's media holds the picked filter (f2, Warm; f1 is Original) at the panel's strength, the clip none.
      VisualFilterConfig warm = pickFilter(editor, pip, 1);
      assertEquals("f2", ((VideoOb) pip.getMediaObject().getTag()).getMediaParamImp().getResourceId());
      assertEquals(0.5f, warm.getDefaultValue(), 0.001f);
      assertTrue(editor.sceneList.get(0).getAllMedia().get(0).getFilterList().isEmpty());
      assertTrue(editor.paramHandler.getFilterList().isEmpty());

      VisualFilterConfig original = pickFilter(editor, pip, 0);
      assertEquals("f1", ((VideoOb) pip.getMediaObject().getTag()).getMediaParamImp().getResourceId());
      assertTrue(!original.getFilterFilePath().equals(warm.getFilterFilePath()));
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  /** The new pip blurred from its menu's Blur (Gaussian, dragged, Sure); its Blur again, Reset and Sure: the pip keeps no blur. */
  @Test
  public void aPipsBlurResetIsKeptBySure() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    SelectMediaActivityTest.tapOnScreen(editor.findViewById(R.id.rb_pip));
    SelectMediaActivityTest.tapOnScreen(editor.editMenuFragment.getView().findViewById(R.id.btn_new_pip));
    handBack(editor, picture(editor));
    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_pip_blurry));
    View panel = EditorMenuActionsTest.panel(editor).getView();
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btn_gaussian));
    EditorMenuLayoutTest.drag(panel.findViewById(R.id.sb_gaussian), 0f, .6f);
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertNotNull(editor.paramHandler.getCollageList().get(0).getMediaObject().getBlurConfig());

    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_pip_blurry));
    panel = EditorMenuActionsTest.panel(editor).getView();
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnApplyAll));
    SelectMediaActivityTest.tapOnScreen(panel.findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    assertNull(editor.paramHandler.getCollageList().get(0).getMediaObject().getBlurConfig());
  }

  /** The pip menu's Filter, the filter panel's row at that place tapped and Sure: the one filter then on the pip's media. */
  private static VisualFilterConfig pickFilter(EditActivity editor, CollageInfo pip, int row) throws Exception {
    List<VisualFilterConfig> before = pip.getMediaObject().getFilterList();
    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_pip_filter));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof FilterFragment);
    SelectMediaActivityTest.tapOnScreen(EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2).getChildAt(row).findViewById(R.id.icon));
    EditorContentPanelsTest.await(() -> pip.getMediaObject().getFilterList() != before);
    SelectMediaActivityTest.tapOnScreen(panel.getView().findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertEquals(1, pip.getMediaObject().getFilterList().size());
    return pip.getMediaObject().getFilterList().get(0);
  }
}
