/*
 * Opens EditActivity the way the media picker does. Two one-image scenes are passed to
 * AbstractEditActivity.startEditFromList from a bare caller activity, and the editor is built from
 * the intent that call starts. The key is accepted before each test and refused after it. One test
 * refuses the key first and expects the editor to finish without its export button. The other
 * waits for the editor's data view, then moves to the second scene.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pelvovik.R;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The editor as the media picker opens it: it edits the picked scenes (its export by membership: EditorJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditActivityTest {

  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
  }

  private static EditActivity openEditor() throws Exception {
    ArrayList<Scene> scenes = new ArrayList<>();
    for (int i = 0; i < 2; i++) {
      Scene scene = VirtualVideo.createScene();
      // Each scene holds one 8 by 8 bitmap, so the editor receives two scenes.
      scene.addMedia(new MediaObject(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
      scenes.add(scene);
    }
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    AbstractEditActivity.startEditFromList(caller, false, scenes, 987);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
  }

  @Test
  public void withoutAnAcceptedEngineKeyTheEditorCloses() throws Exception {
    VECore.acceptKeyForTest(false);
    EditActivity activity = openEditor();
    assertTrue(activity.isFinishing());
    assertNull(activity.findViewById(R.id.btnExport));
  }

  @Test
  public void editsThePickedScenes() throws Exception {
    EditActivity activity = openEditor();
    // The project is prepared on the draft thread, then the views are set up on the main thread.
    for (int i = 0; i < 250 && activity.dataGroupView == null; i++) {
      Thread.sleep(20);
      shadowOf(android.os.Looper.getMainLooper()).idle();
    }
    assertEquals(2, activity.sceneList.size());
    // onScene(1) selects the second scene, which the editor records as currentIndex 1.
    new TimelineListener(activity).onScene(1);
    assertEquals(1, activity.currentIndex);
  }
}
