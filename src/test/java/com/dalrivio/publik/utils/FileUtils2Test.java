/*
 * Points FileUtils2 at a JUnit temporary folder and checks its path rules. Download paths are
 * stable per full URL, differ between URLs, keep the URL's extension despite a query string and
 * sit in a download subfolder. A named temp path equals what createTempPath gives, while
 * getTempFilePath returns a different path on a later call.
 */
package com.dalrivio.publik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where downloads and temp files of the editing screens go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtils2Test {

  @Rule public TemporaryFolder root = new TemporaryFolder();

  @Test
  public void aDownloadKeepsOnePathPerUrlWithTheUrlsExtension() {
    FileUtils2.setRoot(root.getRoot());
    // The ?t=1 query follows the extension, yet the resulting path must still end in .zip.
    String path = FileUtils2.getDownloadPath("http://host/res/a.zip?t=1");
    assertEquals(path, FileUtils2.getDownloadPath("http://host/res/a.zip?t=1"));
    assertNotEquals(path, FileUtils2.getDownloadPath("http://host/res/b.zip"));
    assertTrue(path.endsWith(".zip"));
    assertEquals(new File(root.getRoot(), "download"), new File(path).getParentFile());
  }

  @Test
  public void aTempPathIsFixedPerNameWhileATempFilePathIsNew() throws Exception {
    FileUtils2.setRoot(root.getRoot());
    assertEquals(FileUtils2.getTempPath("temp_x", "zip"), FileUtils2.createTempPath("temp_x", "zip"));
    String first = FileUtils2.getTempFilePath("rev", "mp4");
    // The short pause separates the two calls in time; the assertion only needs the second path to
    // differ from the first.
    Thread.sleep(2);
    assertNotEquals(first, FileUtils2.getTempFilePath("rev", "mp4"));
  }
}
