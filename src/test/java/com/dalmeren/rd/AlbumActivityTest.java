/*
 * Opens the album on the video content URI and checks that it starts a system pick. It feeds a
 * file URI back as the pick result, then checks that the album finishes with RESULT_OK and a
 * one-element "album_result" list holding the file's path.
 */
package com.dalmeren.rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The album: the system picker's pick is handed back to the caller under "album_result", as FunctionHandler reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumActivityTest {

  @Test
  public void aPickedVideoIsHandedBackToTheCaller() throws Exception {
    // A real temporary file, so its path can be compared once the URI has been turned back into a
    // path.
    File video = File.createTempFile("picked", ".mp4");
    Activity album = Robolectric.buildActivity(AlbumActivity.class,
        new Intent().setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)).setup().get();
    Intent pick = shadowOf(album).getNextStartedActivity();
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    // receiveResult delivers this intent to the album's onActivityResult, as if the picker had
    // returned it.
    shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

    assertTrue(album.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
    assertEquals(List.of(video.getPath()), shadowOf(album).getResultIntent().getStringArrayListExtra("album_result"));
  }
}
