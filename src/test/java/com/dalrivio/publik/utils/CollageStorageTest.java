/*
 * Checks that CollageStorage keeps a VirtualVideo's PIP media in step with CollageInfo objects.
 * Adding two collages puts their media into the video in order. Saving one whose media was swapped
 * replaces the old object without changing the count, and deleting one removes only its media.
 */
package com.dalrivio.publik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SubInfo;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The collage job's storage: the picked collages play in the editor video, as the screen edits them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollageStorageTest {

  /**
   * The one path string serves as both the MediaObject source and the collage's stored path, and
   * the id differs per collage.
   */
  private static CollageInfo collage(int id, String path) throws Exception {
    return new CollageInfo(new MediaObject(path), path, new SubInfo(0, 1000, id));
  }

  @Test
  public void pickedCollagesPlayAndAReplacedOrDeletedOneLeavesTheVideo() throws Exception {
    VirtualVideo video = new VirtualVideo();
    CollageInfo first = collage(1, "/sdcard/a.png");
    CollageInfo second = collage(2, "/sdcard/b.png");
    CollageStorage.addToVideo(video, Arrays.asList(first, second));
    assertEquals(Arrays.asList(first.getMediaObject(), second.getMediaObject()), video.getPIPMediaObjects());

    // The old media object is kept so the test can show that save() removed it rather than adding
    // the new one beside it; the size stays 2.
    MediaObject old = first.getMediaObject();
    first.setMedia(new MediaObject("/sdcard/c.png"), "/sdcard/c.png");
    CollageStorage.save(first);
    assertEquals(2, video.getPIPMediaObjects().size());
    assertTrue(video.getPIPMediaObjects().contains(first.getMediaObject()));
    assertFalse(video.getPIPMediaObjects().contains(old));

    // Only second's media leaves the list, and first's replaced media stays.
    CollageStorage.delete(second);
    assertEquals(Arrays.asList(first.getMediaObject()), video.getPIPMediaObjects());
  }
}
