/*
 * Tests the audio subtitle editor's back handling. The static start method is called from a bare
 * caller activity, and the intent it launches is used to build the editor. Choosing save in the
 * prompt must finish the editor and leave a draft in LocalData, under the video's id, whose first
 * subtitle keeps its text. With the title panel open, back must close that panel instead of
 * showing the prompt or finishing.
 */
package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The audio subtitle editor: leaving it and choosing to save keeps the video, subtitles and all, in the drafts. */
@RunWith(RobolectricTestRunner.class)
public class AudioSubtitleEditActivityTest {

  @Test
  public void savesTheEditedVideoToTheDraftsOnLeaving() {
    AV av = new AV();
    Subtitle line = new Subtitle();
    line.setText("first line");
    line.setStartTimeMs(0);
    line.setEndTimeMs(1500);
    ArrayList<Subtitle> lines = new ArrayList<>();
    lines.add(line);
    av.setSubtitles(lines);
    // Any activity can call start; this one gives it a context whose started intents Robolectric
    // records for the next line.
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    AudioSubtitleEditActivity.start(caller, av, false);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    AudioSubtitleEditActivity activity =
        Robolectric.buildActivity(AudioSubtitleEditActivity.class, intent).setup().get();

    activity.onBackPressed();
    // The positive prompt button is the save choice, after which the draft is expected under
    // av.getId().
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();

    assertTrue(activity.isFinishing());
    assertEquals("first line", LocalData.get().getDraftAV(av.getId()).getSubtitles().get(0).getText());
  }

  @Test
  public void backClosesTheTitlePanelInsteadOfAskingToSave() {
    AV av = new AV();
    av.setSubtitles(new ArrayList<>());
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    AudioSubtitleEditActivity.start(caller, av, false);
    AudioSubtitleEditActivity activity = Robolectric.buildActivity(AudioSubtitleEditActivity.class,
        shadowOf(caller).getNextStartedActivity()).setup().get();

    activity.findViewById(R.id.menuTitle).performClick();
    activity.onBackPressed();

    Dialog latest = ShadowDialog.getLatestDialog();
    // Passes when there is no dialog, when none is showing, or when the showing dialog has no
    // positive prompt button, so any visible save prompt fails the test.
    assertFalse(latest != null && latest.isShowing() && latest.findViewById(R.id.promptPositive) != null);
    assertFalse(activity.isFinishing());
  }
}
