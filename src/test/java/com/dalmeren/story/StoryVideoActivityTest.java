/*
 * Drives the story video editor through a full launch under Robolectric. A temporary clip is
 * written, and the caller's start helper builds the launch intent, which then creates the editor;
 * the AV serialized in that intent supplies the draft id. Pressing back and confirming the prompt
 * must finish the editor and leave a draft under that id with type 3, pointing at the same video
 * path.
 */
package com.dalmeren.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The story video editor: leaving it and choosing to save keeps the story, with its video, in the drafts. */
@RunWith(RobolectricTestRunner.class)
public class StoryVideoActivityTest {

  @Test
  public void savesTheStoryWithItsVideoToTheDraftsOnLeaving() throws Exception {
    File video = File.createTempFile("clip", ".mp4");
    Files.write(video.toPath(), new byte[] {0, 0, 0, 8});
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    StoryVideoActivity.start(caller, null, video.getPath(), false);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    StoryVideoActivity activity = Robolectric.buildActivity(StoryVideoActivity.class, intent).setup().get();
    // The id is read from the launch intent before leaving, because the draft is looked up by it
    // afterwards.
    AV av = (AV) intent.getSerializableExtra("av");

    activity.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();

    assertTrue(activity.isFinishing());
    // The draft comes from LocalData, not from the editor, so this checks what was actually kept
    // rather than what the screen holds.
    AV draft = LocalData.get().getDraftAV(av.getId());
    assertEquals(3, draft.getType());
    assertEquals(video.getPath(), draft.getStoryCacheInfo().getVideoPath());
  }
}
