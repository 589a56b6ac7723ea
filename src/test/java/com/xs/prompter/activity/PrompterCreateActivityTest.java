/*
 * Tests PrompterCreateActivity, which reads a PrompterEntity and a POSITION extra, fills the title
 * and content fields from it, and saves from the header's right button. A save with a blank title
 * is refused and the activity stays open. Otherwise it returns RESULT_OK with the trimmed entity
 * under the same keys and the position unchanged. The back button opens a dialog whose save button
 * goes through the same refusal.
 */
package com.xs.prompter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.xs.prompter.R;
import com.xs.prompter.entity.PrompterEntity;

import click.ClickRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Writing or editing a teleprompter script: saved only with a title and a text, handed back with its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrompterCreateActivityTest {

    @Test
    public void savesAnEditedScriptTrimmedWithItsRowAndRefusesABlankTitle() {
        PrompterEntity old = new PrompterEntity();
        old.setTitle("old");
        old.setContent("old text");
        // The entity is keyed by its class's simple name, and the same keys come back in the
        // result, so the caller can replace row 3.
        Intent start = new Intent()
                .putExtra(PrompterEntity.class.getSimpleName(), old)
                .putExtra("POSITION", 3);
        ActivityController<PrompterCreateActivity> controller =
                Robolectric.buildActivity(PrompterCreateActivity.class, start).setup();
        PrompterCreateActivity activity = controller.get();
        EditText title = activity.findViewById(R.id.text_title_et);
        EditText content = activity.findViewById(R.id.content_et);
        assertEquals("old", title.getText().toString());
        assertEquals("old text", content.getText().toString());

        // A title of spaces only counts as blank, so the save click leaves the activity open.
        title.setText("   ");
        activity.findViewById(R.id.base_right_tv).performClick();
        assertFalse(activity.isFinishing());

        title.setText("  New title ");
        // Only the ends are trimmed, so the newline inside the content is kept.
        content.setText(" line one\nline two  ");
        activity.findViewById(R.id.base_right_tv).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        PrompterEntity saved = (PrompterEntity) result.getSerializableExtra(PrompterEntity.class.getSimpleName());
        assertEquals("New title", saved.getTitle());
        assertEquals("line one\nline two", saved.getContent());
        assertEquals(3, result.getIntExtra("POSITION", 0));
    }

    @Test
    public void backThenSaveInTheDialogRefusesABlankTitle() {
        PrompterCreateActivity activity = Robolectric.buildActivity(PrompterCreateActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.content_et)).setText("line one");
        // Resetting lastClickTime clears the click guard, which would otherwise drop the back
        // click.
        ClickRecord.lastClickTime = 0;
        activity.findViewById(R.id.base_backIv).performClick();
        // The dialog is shown under an empty tag. Its right button saves, but the title is still
        // empty, so nothing is saved and the result stays RESULT_CANCELED.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        dialog.requireView().findViewById(R.id.common_dialog_right).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
