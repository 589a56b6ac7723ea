/*
 * Checks ZipArchive against archives written here with java.util.zip. A real archive holding one
 * deflated and one stored entry must validate, report no encryption and extract both into their
 * subfolders. A file of plain text must fail validation and make extraction throw ZipException.
 */
package app.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import net.lingala.zip4j.exception.ZipException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The unpacking of downloaded backgrounds and templates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipArchiveTest {

  /**
   * Gives each test its own fresh files and folders, which are deleted after the test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void extractsDeflatedAndStoredEntriesIntoTheirFolders() throws IOException {
    File zip = tmp.newFile("bg.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("bg/config.json"));
      out.write("{\"name\":\"sea\"}".getBytes(StandardCharsets.UTF_8));
      out.closeEntry();
      // A STORED entry must have its size and CRC set before putNextEntry, or ZipOutputStream
      // throws. For the deflated entry above, both are computed by the stream.
      byte[] raw = {1, 2, 3, 4};
      ZipEntry stored = new ZipEntry("bg/cover.png");
      stored.setMethod(ZipEntry.STORED);
      stored.setSize(raw.length);
      CRC32 crc = new CRC32();
      crc.update(raw);
      stored.setCrc(crc.getValue());
      out.putNextEntry(stored);
      out.write(raw);
      out.closeEntry();
    }
    ZipArchive archive = new ZipArchive(zip.getPath());
    assertTrue(archive.isValidZipFile());
    assertFalse(archive.isEncrypted());
    File dest = tmp.newFolder("out");
    // Entry names keep their folder, so bg/config.json lands at out/bg/config.json.
    archive.extractAll(dest.getPath());
    assertEquals("{\"name\":\"sea\"}",
        new String(Files.readAllBytes(new File(dest, "bg/config.json").toPath()), StandardCharsets.UTF_8));
    // The stored entry's four raw bytes come back with their length unchanged.
    assertEquals(4, new File(dest, "bg/cover.png").length());
  }

  @Test(expected = ZipException.class)
  public void aFileThatIsNoZipIsRefused() throws IOException {
    File notZip = tmp.newFile("x.zip");
    Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
    assertFalse(new ZipArchive(notZip.getPath()).isValidZipFile());
    // A fresh archive on the same file; extracting it is what raises the expected ZipException.
    new ZipArchive(notZip.getPath()).extractAll(tmp.newFolder("o").getPath());
  }
}
