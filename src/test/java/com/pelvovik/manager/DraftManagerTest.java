/*
 * Drives the draft store through its singleton. insert returns an id, queryOne and getAll read
 * drafts back, update stores changes, and a draft's snapshot can be saved and restored. Before
 * each test, PathUtils2.initPaths points the app's paths at a new temporary root, which
 * TemporaryFolder deletes afterwards. The third test checks that a draft whose media carries a
 * filter is stored and read back with that filter.
 */
package com.pelvovik.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.media.PathUtils2;

/** The drafts the editor saves: stored in a folder each, found again, rolled back to a snapshot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraftManagerTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
  }

  @Test
  public void aSavedDraftIsFoundAgainWithItsScenesAndSettings() throws Exception {
    ShortVideoInfoImp draft = new ShortVideoInfoImp();
    draft.setName("trip");
    draft.setPreviewSize(1080, 1920);
    draft.setDuration(3f);
    draft.setSceneList(Collections.singletonList(new Scene()));
    // insert returns a long but queryOne takes an int, hence the casts below.
    long id = DraftManager.getInstance().insert(draft);

    ShortVideoInfoImp found = DraftManager.getInstance().queryOne((int) id);
    assertNotNull(found);
    assertEquals("trip", found.getName());
    assertEquals(1920, found.getPreviewHeight());
    assertEquals(1, found.getSceneList().size());
    // Each draft has its own base folder, holding a file named CONFIG_NAME.
    assertTrue(new File(found.getBasePath(), ShortVideoInfoImp.CONFIG_NAME).isFile());
    assertEquals(1, DraftManager.getInstance().getAll().size());
    // An id that was never issued gives null rather than an exception.
    assertNull(DraftManager.getInstance().queryOne((int) id + 1));
  }

  @Test
  public void leavingWithoutSavingRollsTheDraftBackToItsSnapshot() {
    ShortVideoInfoImp draft = new ShortVideoInfoImp();
    draft.setName("before");
    DraftManager.getInstance().insert(draft);
    // Before saveSnapshot there is nothing to roll back to, so reset2Snapshot returns false.
    assertFalse(draft.reset2Snapshot());
    assertTrue(draft.saveSnapshot());

    draft.setName("after");
    DraftManager.getInstance().update(draft);
    // update has already stored the name "after". reset2Snapshot is expected to put the stored
    // draft back to "before".
    assertTrue(draft.reset2Snapshot());
    assertEquals("before", DraftManager.getInstance().queryOne(draft.getId()).getName());
  }

  @Test
  public void aDraftWithAFilteredMediaOpensAgain() throws Exception {
    File clip = folder.newFile("clip.jpg");
    Scene scene = new Scene();
    MediaObject media = scene.addMedia(clip.getPath());
    // A filter whose strength the engine leaves unset: its value is stored as NaN.
    media.changeFilter(new VisualFilterConfig(65537, clip.getPath()));
    ShortVideoInfoImp draft = new ShortVideoInfoImp();
    draft.setSceneList(Collections.singletonList(scene));
    long id = DraftManager.getInstance().insert(draft);

    ShortVideoInfoImp found = DraftManager.getInstance().queryOne((int) id);
    // The one filter must survive the save and the reload.
    assertEquals(1, found.getSceneList().get(0).getAllMedia().get(0).getFilterList().size());
  }
}
