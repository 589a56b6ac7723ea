package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalmeren.data.LocalData;
import com.pelvovik.R;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.VECore;

import java.util.concurrent.TimeUnit;

import app.media.TimelineConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Items added in the text/sticker, effect and filter tabs are tapped on their blocks on the data track, and their rows act on them. */
@RunWith(RobolectricTestRunner.class)
public class EditorItemBlocksTest {

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
    LocalData.get().clear();
  }

  /** Taps on the data track at startMs + 100 ms, row by row from the top, until the block of item is selected; returns the selected item. */
  private static Object tapBlock(EditActivity editor, int startMs, Object item) {
    float x = editor.getResources().getDisplayMetrics().widthPixels / 2f
        + (startMs + 100) / 1000f / TimelineConstants.scale * TimelineConstants.baseWidth;
    for (int row = 0; row < 6; row++) {
      float y = row * TimelineConstants.LEVEL_HEIGHT + 10;
      long now = SystemClock.uptimeMillis();
      editor.dataGroupView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
      editor.dataGroupView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
      if (editor.dataGroupView.getCurrentData() != null && editor.dataGroupView.getCurrentData().getData() == item) {
        break;
      }
    }
    return editor.dataGroupView.getCurrentData() == null ? null : editor.dataGroupView.getCurrentData().getData();
  }

  private static boolean shows(EditActivity editor, int row) {
    return editor.editMenuFragment.getView().findViewById(row).getVisibility() == View.VISIBLE;
  }

  @Test
  public void aSavedWordAndAStickerAreTappedOnTheTextTabsTrack() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_new_text).performClick();
    Fragment text = EditorMenuActionsTest.panel(editor);
    ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hello");
    text.getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    StickerInfo sticker = new StickerInfo();
    sticker.setId(77);
    sticker.setTimelineRange(0, 4000);
    editor.paramHandler.addData(sticker, true);

    editor.findViewById(R.id.rb_sticker).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(editor.dataGroupView.isShown());
    WordInfoExt word = editor.paramHandler.getWordList().get(0);
    assertSame(word, tapBlock(editor, word.getStart(), word));
    assertTrue(shows(editor, R.id.ll_menu3_text));
    assertSame(sticker, tapBlock(editor, 0, sticker));
    assertTrue(shows(editor, R.id.ll_menu3_sticker));
  }
}
