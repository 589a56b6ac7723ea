/*
 * Builds the dubbing dialog through DialogUtils on a Robolectric activity with two click
 * callbacks, shows it and clicks its views. Start is expected to pass the dialog to the first
 * callback, which casts it to DubbingDialog to read the replace box, and then close it. Cancel
 * calls the second callback and closes the dialog. One-element arrays let the callbacks record
 * what happened across both dialogs.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.pelvovik.R;
import com.pelvovik.ui.dialog.DubbingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The text-to-speech screen's dubbing question: its start button hands on whether the replace box is ticked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DubbingDialogTest {

    @Test
    public void startTellsTheReplaceChoiceAndCancelClosesWithoutIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Arrays because lambdas can only capture effectively final locals, yet the callbacks must
        // write results for the test to read.
        boolean[] replaced = new boolean[1];
        int[] cancelled = new int[1];
        Dialog dialog = DialogUtils.createDubbingDialog(activity,
                (d, which) -> replaced[0] = ((DubbingDialog) d).isChecked(),
                (d, which) -> cancelled[0]++);
        dialog.show();
        // Once shown, the loading overlay is hidden and the question panel is visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.loading_black).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dubbingDialog).getVisibility());

        ((CheckBox) dialog.findViewById(R.id.cbReplace)).setChecked(true);
        dialog.findViewById(R.id.start).performClick();
        assertTrue(replaced[0]);
        assertFalse(dialog.isShowing());

        Dialog again = DialogUtils.createDubbingDialog(activity, (d, which) -> replaced[0] = false,
                (d, which) -> cancelled[0]++);
        again.show();
        again.findViewById(R.id.cancel).performClick();
        assertEquals(1, cancelled[0]);
        // Only cancel was clicked on the second dialog, so its start callback never ran and
        // replaced still holds true from the first dialog.
        assertTrue(replaced[0]);
        assertFalse(again.isShowing());
    }
}
