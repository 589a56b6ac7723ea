package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dalmeren.data.LocalData;
import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.vecore.VECore;
import com.vecore.models.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The picture-in-picture tab's 新增画中画 through the editor's album at phone size, and the pip row's delete with none selected. */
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

  @Test
  public void aPicturePickedForANewPipIsAddedAtThePlayheadSelected() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    File picture = new File(editor.getCacheDir(), "pip.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    editor.findViewById(R.id.rb_pip).performClick();
    ShadowLooper.idleMainLooper();
    editor.getEditor().seekTo(1f);
    editor.editMenuFragment.getView().findViewById(R.id.btn_new_pip).performClick();

    // The album, asked for one picture or video, hands back the picked picture.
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
}
