/*
 * Opens the export sheet on a bare activity with a callback that stores the chosen resolution and
 * frame rate in a field, then presses its buttons and checks the stored pair.
 */
package com.dalmeren.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The export sheet: the quality and frame rate the user saves reach the screen that exports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoQualityDialogTest {

    /**
     * Null until the callback runs; each save replaces it with a new two-element array, resolution
     * first, then frame rate.
     */
    private int[] chosen;

    private VideoQualityDialog open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoQualityDialog dialog = new VideoQualityDialog(activity, true,
                (resolution, frameRate) -> chosen = new int[] {resolution, frameRate});
        dialog.show();
        return dialog;
    }

    @Test
    public void savingAtOnceExportsTheDefault1080At30Fps() {
        VideoQualityDialog dialog = open();
        dialog.findViewById(R.id.saveText).performClick();
        // Saving without any pick yields 1088 at 30, and the sheet closes.
        assertArrayEquals(new int[] {1088, 30}, chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theLastQualityPickedIsTheOneExported() {
        VideoQualityDialog dialog = open();
        dialog.findViewById(R.id.button_576).performClick();
        dialog.findViewById(R.id.button_720).performClick();
        dialog.findViewById(R.id.saveText).performClick();
        // A later pick replaces an earlier one: 576 then 720 exports 720, and the frame rate stays
        // 30.
        assertArrayEquals(new int[] {720, 30}, chosen);
    }
}
