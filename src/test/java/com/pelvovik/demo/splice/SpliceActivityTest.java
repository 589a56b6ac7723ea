/*
 * Robolectric tests of the picture-stitching screen, launched through SpliceActivity.launch with
 * small PNGs written to a temporary folder. After launch, each test alternates short sleeps with
 * main-looper idles so the pictures finish loading. Export is then expected to start EditActivity
 * with one Scene holding one picture and every other picture as a CollageInfo. A long press
 * dragged from one cell onto another should swap which picture becomes the scene. Closing right
 * after loading should end with result code 2, with nothing failing as delayed work comes due.
 * VECore's key check is accepted before each test and refused after.
 */
package com.pelvovik.demo.splice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.vecore.VECore;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;

/** Picture stitching: one picture is the base scene and the others go to the editor as collages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpliceActivityTest {

  /**
   * Runs before every test, so the screen starts past the key check.
   */
  @Before
  public void startBehindTheKeyCheck() {
    VECore.acceptKeyForTest(true);
  }

  /**
   * Runs even when a test fails, so acceptance never leaks into a later test.
   */
  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
  }

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** A small PNG picture of that name in the folder. */
  public static String picture(TemporaryFolder folder, String name) throws Exception {
    File f = folder.newFile(name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f.getPath();
  }

  @Test
  public void nextHandsOnePictureAsSceneAndTheRestAsCollages() throws Exception {
    ArrayList<MediaObject> media = new ArrayList<>();
    for (String name : new String[] {"a.png", "b.png", "c.png"}) {
      media.add(new MediaObject(RuntimeEnvironment.getApplication(), picture(folder, name)));
    }
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // The flag and 993 are passed as given. The started intent is read back from the host instead
    // of being built by hand.
    SpliceActivity.launch(host, media, true, 993);
    Intent intent = shadowOf(host).getNextStartedActivity();
    SpliceActivity screen = Robolectric.buildActivity(SpliceActivity.class, intent).setup().get();
    // Fifty rounds of a 10 ms sleep plus an idle, about half a second, let loading that finishes
    // off the looper post its results.
    for (int i = 0; i < 50; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }

    screen.findViewById(R.id.btnExport).performClick();
    Intent editor = shadowOf(screen).getNextStartedActivity();
    assertEquals("com.pelvovik.activity.EditActivity", editor.getComponent().getClassName());
    // The editor intent carries typesetting set to true.
    assertTrue(editor.getBooleanExtra("typesetting", false));
    ArrayList<Scene> scenes = editor.getParcelableArrayListExtra("intent_extra_scene");
    ArrayList<CollageInfo> collages = editor.getParcelableArrayListExtra("intent_extra_collections");
    // Three pictures become one scene and two collages.
    assertEquals(1, scenes.size());
    assertEquals(2, collages.size());
    // A TreeSet sorts the names, so the check doesn't depend on which picture ends up as the
    // scene.
    java.util.Set<String> names = new java.util.TreeSet<>();
    names.add(new File(scenes.get(0).getAllMedia().get(0).getMediaPath()).getName());
    for (CollageInfo collage : collages) {
      names.add(new File(collage.getMediaObject().getMediaPath()).getName());
    }
    // Each picture appears exactly once across the scene and the collages.
    assertEquals("[a.png, b.png, c.png]", names.toString());
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aCellHeldAndDroppedOnAnotherTradesItsPicture() throws Exception {
    ArrayList<MediaObject> media = new ArrayList<>();
    for (String name : new String[] {"a.png", "b.png"}) {
      media.add(new MediaObject(RuntimeEnvironment.getApplication(), picture(folder, name)));
    }
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SpliceActivity.launch(host, media, true, 993);
    SpliceActivity screen =
        Robolectric.buildActivity(SpliceActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
    for (int i = 0; i < 50; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    // Runs two more seconds of looper time so delayed layout work is done before touching.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

    // The first cell is held, then moved onto the second and lifted there.
    ExtDragLayout<?, ?> cells = screen.findViewById(R.id.spliceParent);
    // Screen rectangles from PhoneSize.onScreen give the points where the cells are drawn.
    Rect from = PhoneSize.onScreen(cells.getChildAt(0));
    Rect to = PhoneSize.onScreen(cells.getChildAt(1));
    // Events go in through the root view so the whole hierarchy routes them the way a real touch
    // would be routed.
    View window = cells.getRootView();
    long now = SystemClock.uptimeMillis();
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.exactCenterX(), from.exactCenterY(), 0));
    // Advances the looper 100 ms past the long-press timeout, so the hold counts as a long press
    // before any move.
    ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
    now = SystemClock.uptimeMillis();
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to.exactCenterX(), to.exactCenterY(), 0));
    // A second move, 1 px further and 20 ms later, shows motion over the target before the finger
    // lifts.
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, to.exactCenterX() + 1, to.exactCenterY(), 0));
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, to.exactCenterX() + 1, to.exactCenterY(), 0));
    // Runs posted work for a second after the drop, so the swap has taken effect before export.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    // The first cell now shows b.png: it is the scene, a.png the collage.
    screen.findViewById(R.id.btnExport).performClick();
    Intent editor = shadowOf(screen).getNextStartedActivity();
    ArrayList<Scene> scenes = editor.getParcelableArrayListExtra("intent_extra_scene");
    ArrayList<CollageInfo> collages = editor.getParcelableArrayListExtra("intent_extra_collections");
    // After the swap, b.png from cell 0 is the scene and a.png is the only collage.
    assertEquals("b.png", new File(scenes.get(0).getAllMedia().get(0).getMediaPath()).getName());
    assertEquals("a.png", new File(collages.get(0).getMediaObject().getMediaPath()).getName());
  }

  @Test
  public void closedAsSoonAsItsPicturesAreLaidOutTheScreenEndsQuietly() throws Exception {
    ArrayList<MediaObject> media = new ArrayList<>();
    for (String name : new String[] {"a.png", "b.png"}) {
      media.add(new MediaObject(RuntimeEnvironment.getApplication(), picture(folder, name)));
    }
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SpliceActivity.launch(host, media, true, 993);
    // The controller is kept so the test can drive the activity through to destroy.
    ActivityController<SpliceActivity> controller =
        Robolectric.buildActivity(SpliceActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    SpliceActivity screen = controller.get();
    for (int i = 0; i < 50; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }

    // Closed before the preview's rebuild a second later: the screen goes, and what it had planned is dropped.
    screen.findViewById(R.id.btnClose).performClick();
    // The close click is expected to finish the screen at once.
    assertTrue(screen.isFinishing());
    // Pause, stop and destroy tear the activity down before the rebuild planned for a second
    // later.
    controller.pause().stop().destroy();
    // Two seconds of looper time pass the planned rebuild. The test passes only if nothing that
    // runs then fails.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // The close leaves result code 2.
    assertEquals(2, shadowOf(screen).getResultCode());
  }
}
