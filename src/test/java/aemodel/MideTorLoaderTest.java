package aemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AE effect template that the effect editor loads from its unpacked folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MideTorLoaderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  @Test
  public void templateGivesItsPartsAndCopiesItsPicturesToTheirEditablePlaces() throws Exception {
    File dir = tmp.newFolder("ae");
    write(new File(dir, "config.json"), "{\"jsonData\":\"data.json\",\"videoBg\":\"bg.mp4\",\"mvColor\":\"c.mp4\","
        + "\"mvMask\":\"m.mp4\",\"audio\":\"a.mp3\",\"audioEditable\":false}");
    write(new File(dir, "data.json"), "{\"assets\":[{\"id\":\"image_0\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"img_0.png\"},"
        + "{\"id\":\"comp_0\",\"layers\":[]}]}");
    write(new File(dir, "images/img_0.png"), "png");

    MideTor t = new MideTorLoader().load(dir.getPath());
    assertEquals(1, t.getImages().size());
    assertEquals(1280, t.getImages().get(0).getHeight());
    assertEquals(new File(dir, "c.mp4").getPath(), t.getColorMp4("1", "s"));
    assertFalse(t.getAudioMp3().isEditable());
    File copy = new File(t.getReplaceImage("1", "s", 0));
    assertFalse(copy.exists());
    t.copyReplaceElements("1", "s");
    assertTrue(copy.isFile());
    assertEquals(copy.getPath(), t.getReplaceImages("1", "s").get(0));
  }

  @Test
  public void folderWithoutConfigGivesNoTemplate() throws Exception {
    assertNull(new MideTorLoader().load(tmp.newFolder("empty").getPath()));
  }
}
