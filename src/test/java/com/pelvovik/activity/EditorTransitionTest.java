package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.TransitionFragment;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.models.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;

/** The transition between two clips: its mark on the thumbnail line opens the transition list, the one picked is set on the first clip's scene, and the panel's Sure closes it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTransitionTest {
  @Rule
  public final EditorContentPanelsTest.ListService listService = new EditorContentPanelsTest.ListService();

  /** The editor on two 5 s clips. */
  static EditActivity openOnTwoClips() throws Exception {
    File second = new File(RuntimeEnvironment.getApplication().getCacheDir(), "second.mp4");
    try (FileOutputStream out = new FileOutputStream(second)) {
      out.write(new byte[256]);
    }
    return EditorJobsTest.openEditor(VideoToolJobsTest.video(), VideoToolJobsTest.asTheVideo(second.getPath()));
  }

  @Test
  public void aTransitionPickedAtTheMarkBetweenTwoClipsIsSetOnTheScene() throws Exception {
    EditActivity editor = openOnTwoClips();
    assertEquals(2, editor.sceneList.size());

    // Two 5 s clips: their junction is the middle of the line.
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    EditorJobsTest.tap(line, line.getWidth() / 2f);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof TransitionFragment);

    RecyclerView list = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    list.getChildAt(1).performClick();
    EditorContentPanelsTest.await(() -> editor.sceneList.get(0).getTransition() != null);

    Transition transition = editor.sceneList.get(0).getTransition();
    assertEquals("Wipe", transition.getTitle());
    // The downloaded archive's shader, registered with the engine.
    assertTrue(transition.getCustomId() != 0);
  }

  /** The finger drags the timeline left until that time (ms) is under the centre line, then rests there before it lifts (no fling). */
  static void dragTimelineTo(EditActivity editor, int time) {
    ThumbHorizontalScrollView timeline = editor.findViewById(R.id.hsv_timeline);
    float from = timeline.getWidth() - 10f;
    float x = from - ViewConfiguration.get(editor).getScaledTouchSlop() - 1;
    float to = x - (timeline.getScrollX(time) - timeline.getScrollX());
    PhoneSize.restingDrag(timeline, 10, from, x, to);
  }

  /**
   * At phone size, the junction dragged under the centre line and tapped there: the transition picked is applied and
   * the panel's Sure closes it, so the second clip, tapped then, is copied. The filter tab opens its panel over its
   * row; the row's back closes it and leaves the main tabs, where Back asks to give up the video.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void theJunctionsPanelClosesOnSureAndARowsBackUnderAPanelLeavesTheMainTabs() throws Exception {
    EditActivity editor = openOnTwoClips();
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    dragTimelineTo(editor, 5000);
    PhoneSize.tap(line);
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof TransitionFragment);
    PhoneSize.tap(EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2).getChildAt(1));
    EditorContentPanelsTest.await(() -> editor.sceneList.get(0).getTransition() != null);
    PhoneSize.tap(panel.getView().findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertNull(EditorMenuActionsTest.panel(editor));
    assertEquals("Wipe", editor.sceneList.get(0).getTransition().getTitle());

    dragTimelineTo(editor, 7500);
    PhoneSize.tap(line);
    View menu = editor.editMenuFragment.getView();
    PhoneSize.tap(menu.findViewById(R.id.btn_copy));
    assertEquals(3, editor.sceneList.size());
    assertEquals(editor.sceneList.get(1).getAllMedia().get(0).getMediaPath(), editor.sceneList.get(2).getAllMedia().get(0).getMediaPath());

    PhoneSize.tap(menu.findViewById(R.id.rb_cancel_2));
    PhoneSize.tap(editor.findViewById(R.id.rb_filter));
    assertTrue(EditorMenuActionsTest.panel(editor) instanceof FilterFragment);
    PhoneSize.tap(menu.findViewById(R.id.rb_cancel_2));
    assertNull(EditorMenuActionsTest.panel(editor));
    assertTrue(editor.findViewById(R.id.hsv_menu).isShown());
    editor.onBackPressed();
    TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
    assertEquals(editor.getString(R.string.vemultitrack_giveup_video), message.getText().toString());
    ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
  }
}
