package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.TransitionFragment;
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
import org.robolectric.shadows.ShadowLooper;

/** The transition between two clips: its mark on the thumbnail line opens the transition list, and the one picked is set on the first clip's scene. */
@RunWith(RobolectricTestRunner.class)
public class EditorTransitionTest {
  @Rule
  public final EditorContentPanelsTest.ListService listService = new EditorContentPanelsTest.ListService();

  @Test
  public void aTransitionPickedAtTheMarkBetweenTwoClipsIsSetOnTheScene() throws Exception {
    File second = new File(RuntimeEnvironment.getApplication().getCacheDir(), "second.mp4");
    try (FileOutputStream out = new FileOutputStream(second)) {
      out.write(new byte[256]);
    }
    EditActivity editor = EditorJobsTest.openEditor(VideoToolJobsTest.video(), VideoToolJobsTest.asTheVideo(second.getPath()));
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
}
