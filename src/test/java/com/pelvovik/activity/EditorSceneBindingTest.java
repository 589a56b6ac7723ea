package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.VECore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;

/** A saved word tapped on the editor's preview, and an effect bound to its clip. */
@RunWith(RobolectricTestRunner.class)
public class EditorSceneBindingTest {

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    LocalData.get().clear();
  }

  /** A word typed in the text tab's new text panel and saved, at the playhead; then back to the main screen. */
  private static WordInfoExt saveWord(EditActivity editor, String text) {
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_new_text).performClick();
    ShadowLooper.idleMainLooper();
    Fragment panel = EditorMenuActionsTest.panel(editor);
    ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText(text);
    panel.getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper();
    // Back from the word's row and from the text tab.
    editor.editMenuFragment.getView().findViewById(R.id.rb_cancel_3).performClick();
    editor.editMenuFragment.getView().findViewById(R.id.rb_cancel_2).performClick();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertEquals(View.VISIBLE, editor.findViewById(R.id.hsv_menu).getVisibility());
    WordInfoExt word = editor.paramHandler.getWordList().get(editor.paramHandler.getWordList().size() - 1);
    assertEquals(text, word.getText());
    return word;
  }

  /** A tap in the middle of the preview, where a new word shows. */
  private static void tapPreviewMiddle(EditActivity editor) {
    View preview = editor.findViewById(R.id.pfl_video);
    float x = preview.getWidth() / 2f, y = preview.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
  }

  @Test
  public void aSavedWordTappedOnThePreviewIsSelectedAndStyledByItsRow() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    WordInfoExt hello = saveWord(editor, "Hello");
    editor.getEditor().seekTo(3.5f);
    WordInfoExt world = saveWord(editor, "World");

    // From the main screen at 1 s, where only Hello shows, the tap selects Hello and shows the word row.
    editor.getEditor().seekTo(1f);
    tapPreviewMiddle(editor);
    assertEquals(hello, editor.dataGroupView.getCurrentData().getData());
    View menu = editor.editMenuFragment.getView();
    assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_menu).getVisibility());
    assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_menu3_text).getVisibility());

    // The row's style opens the style panel on Hello: its bold makes Hello bold.
    menu.findViewById(R.id.btn_text_color).performClick();
    ShadowLooper.idleMainLooper();
    EditorMenuActionsTest.panel(editor).getView().findViewById(R.id.btn_bold).performClick();
    assertTrue(hello.getCaptionItem().isBold());
    assertFalse(world.getCaptionItem().isBold());
  }

  @Test
  public void anEffectBoundFromItsRowKeepsTheSecondClipsIdentifier() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      EditActivity editor = EditorJobsTest.openEditor(VideoToolJobsTest.video(), VideoToolJobsTest.video());
      editor.getEditor().seekTo(6f);
      ExtEffectInfo effect = EditorItemBlocksTest.anEffectFromThePanel(editor);
      EditorItemBlocksTest.tapBlock(editor, 6000, effect);

      // The row's role lists the clip at the playhead first: picked, the effect is bound to it.
      editor.editMenuFragment.getView().findViewById(R.id.btn_effect_role).performClick();
      RecyclerView roles = EditorContentPanelsTest.listed(EditorMenuActionsTest.panel(editor).getView(), R.id.rv_role, 1);
      roles.getChildAt(0).performClick();

      String first = editor.sceneList.get(0).identifier;
      String second = editor.sceneList.get(1).identifier;
      assertNotEquals(first, second);
      assertEquals(second, effect.getBindSceneId());
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }
}
