/*
 * Opens the preview with a real file's path, taps its confirm, and checks that the screen finishes
 * with RESULT_OK and hands back the same path under action_path.
 */
package com.pelvovik.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvovik.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recorded part's preview: confirming hands the recording back to the recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplatePreviewActivityTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void confirmingReturnsTheRecordedPath() throws Exception {
    // The path names an existing empty file inside the temporary folder.
    String path = folder.newFile("part.mp4").getPath();
    Intent intent = TemplatePreviewActivity.createIntent(RuntimeEnvironment.getApplication(), path);
    TemplatePreviewActivity activity = Robolectric.buildActivity(TemplatePreviewActivity.class, intent).setup().get();

    // performClick calls the click listener directly, so no layout or touch event is needed.
    activity.findViewById(R.id.ivSure).performClick();

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("action_path"));
  }
}
