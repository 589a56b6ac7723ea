package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.doodle.DoodleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;

/** The music panel's extract entry, tapped by its word, and the doodle panel's brushes from the list service, each stroke with its own. */
@RunWith(RobolectricTestRunner.class)
public class EditorMusicDoodleTest {
  @Rule
  public final EditorContentPanelsTest.ListService listService = new EditorContentPanelsTest.ListService();

  @Test
  public void extractMusicTappedByItsWordAddsTheClipsSound() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_audio).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_extract_music).performClick();
    ShadowLooper.idleMainLooper();
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof MusicFragment);

    // The entry is found by its word and tapped where it is laid out.
    ArrayList<View> found = new ArrayList<>();
    panel.getView().findViewsWithText(found, editor.getString(R.string.edit_menu_extract_music), View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, found.size());
    TextView extract = (TextView) found.get(0);
    SelectMediaActivityTest.tapOnScreen(extract);

    // The album, asked for one video, hands back the clip.
    Intent album = EditorJobsTest.awaitNext(editor);
    assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());
    String clip = VideoToolJobsTest.video();
    ArrayList<String> picked = new ArrayList<>();
    picked.add(clip);
    shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
    Intent next = EditorJobsTest.awaitNext(editor);
    Activity extractor = Robolectric.buildActivity(ExtractAudioActivity.class, next).setup().visible().get();
    extractor.findViewById(R.id.tv_sure).performClick();
    EditorContentPanelsTest.await(extractor::isFinishing);
    shadowOf(editor).receiveResult(next, shadowOf(extractor).getResultCode(), shadowOf(extractor).getResultIntent());
    ShadowLooper.idleMainLooper();

    List<SoundInfo> music = editor.paramHandler.getMusicList();
    assertEquals(1, music.size());
    assertTrue(music.get(0).getPath().endsWith(".m4a"));
    assertEquals(new File(clip).length(), new File(music.get(0).getPath()).length());
  }

  /** At phone size each stroke is drawn by a finger on the preview where it is laid out. */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aStrokeWithEachListedBrushKeepsItsBrush() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_doodle).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_doodle).performClick();
    ShadowLooper.idleMainLooper();
    Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.ll_menu_fragment);
    assertTrue(panel instanceof DoodleNewFragment);

    RecyclerView brushes = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    CategoryAdapter listed = (CategoryAdapter) brushes.getAdapter();
    assertEquals(2, listed.getItemCount());
    assertEquals("d2", listed.getItem(1).getId());
    assertEquals(View.GONE, panel.getView().findViewById(R.id.loading).getVisibility());
    // The preview, drawn on; the doodle is open from the start.
    View preview = editor.findViewById(R.id.pfl_video);
    DoodleInfo doodle = editor.paramHandler.getDoodleList().get(0);

    // Soft: its archive is downloaded and unpacked, then a stroke.
    brushes.getChildAt(0).findViewById(R.id.icon).performClick();
    EditorContentPanelsTest.await(() -> "d1".equals(doodle.getConfig().getCategoryApi().getId()));
    stroke(preview, 30);
    // Marker: its settings hide the hardness once it is unpacked, then a stroke.
    brushes.getChildAt(1).findViewById(R.id.icon).performClick();
    View hardness = panel.getView().findViewById(R.id.btnHardness);
    EditorContentPanelsTest.await(() -> hardness.getVisibility() == View.GONE);
    assertEquals(View.GONE, hardness.getVisibility());
    stroke(preview, 60);
    panel.getView().findViewById(R.id.btnSure).performClick();
    VideoToolJobsTest.awaitLoaded();
    // Sure closes the panel.
    assertEquals(View.GONE, editor.findViewById(R.id.ll_menu_fragment).getVisibility());

    List<DoodleInfo> doodles = editor.paramHandler.getDoodleList();
    assertEquals(1, doodles.size());
    assertEquals("d2", doodles.get(0).getConfig().getCategoryApi().getId());
    List<DoodleInfo.Stroke> strokes = doodles.get(0).getStrokes();
    assertEquals(2, strokes.size());
    assertEquals("d1", strokes.get(0).config.getCategoryApi().getId());
    assertEquals("d2", strokes.get(1).config.getCategoryApi().getId());
    assertTrue(strokes.get(1).config.isDisabledHardness());
  }

  /** A finger drawn through the window across the view's place on the screen from (from, from) inside it. */
  static void stroke(View view, float from) {
    Rect place = PhoneSize.onScreen(view);
    View window = view.getRootView();
    float x = place.left + from;
    float y = place.top + from;
    long now = SystemClock.uptimeMillis();
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + 40, y + 40, 0));
  }
}
