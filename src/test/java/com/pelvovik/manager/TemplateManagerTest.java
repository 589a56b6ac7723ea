/*
 * Saves a one-scene template to disk with save and loads it back through
 * TemplateManager.setLocalPath. It then checks that the list of media to replace has one entry and
 * that setMediaList puts a picked file into the scene. setUp points the app's paths at a fresh
 * temporary root before each test.
 */
package com.pelvovik.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.io.FileOutputStream;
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

/** A template saved in its folder is read back, its scene media listed and replaced by the picked one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateManagerTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
  }

  /**
   * Creates a small non-empty file in the temporary folder and returns its path.
   */
  private String file(String name) throws Exception {
    File f = folder.newFile(name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[] {1, 2, 3});
    }
    return f.getPath();
  }

  /** A template "holiday" of one scene showing that picture, saved in the template folder. */
  public static TemplateInfo save(String picture) {
    ShortVideoInfoImp draft = new ShortVideoInfoImp();
    draft.setName("trip");
    Scene scene = new Scene();
    scene.addMedia(new MediaObject(picture));
    draft.setSceneList(Collections.singletonList(scene));
    TemplateInfo made = new TemplateInfo();
    made.setShortVideo(draft);
    // mName is the template's own name, read back through getBase after loading; it differs from
    // the draft's name "trip".
    made.getBase().mName = "holiday";
    // The template is expected to be written with writeInfo returning null, and is then found at
    // getPath.
    assertNull(made.writeInfo());
    return made;
  }

  @Test
  public void aSavedTemplateIsReadBackAndItsMediaReplaced() throws Exception {
    TemplateInfo made = save(file("a.jpg"));

    TemplateManager manager = TemplateManager.getInstance();
    // setLocalPath returns true for the folder holding the saved template.
    assertTrue(manager.setLocalPath(made.getPath()));
    assertEquals("holiday", manager.getTemplateInfo().getBase().mName);
    assertEquals(1, manager.getReplaceMediaList().size());

    String picked = file("b.jpg");
    // One picked media for the one replaceable slot; the scene's media path must become the picked
    // file.
    manager.setMediaList(Collections.singletonList(new MediaObject(picked)));
    Scene used = manager.getTemplateInfo().getShortInfoImp().getSceneList().get(0);
    assertEquals(picked, used.getAllMedia().get(0).getMediaPath());

    // A folder without a template gives false.
    assertFalse(manager.setLocalPath(folder.newFolder("empty").getPath()));
  }
}
