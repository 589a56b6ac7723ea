/*
 * Drives the teleprompter list and editor screens through Robolectric, which records started
 * activities instead of launching them. Each test builds the list activity, clicks a control in
 * it, and builds the editor from the intent the list started. The first test checks that the
 * editor shows the first row's title and content. The second opens the settings dialog for a new
 * script, moves its font size bar and checks that the dialog is still showing.
 */
package com.dalmeren.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.ui.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The teleprompter: a script of the list opens in the editor with its title and text. */
@RunWith(RobolectricTestRunner.class)
public class TeleprompterTest {

  @Test
  public void editOpensScriptInEditor() {
    TeleprompterListActivity list = Robolectric.buildActivity(TeleprompterListActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TeleprompterListActivity.class)).setup().get();
    // Runs main-looper tasks queued within a second, so posted work is done before the rows are
    // read.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    RecyclerView rows = list.findViewById(R.id.recyclerView);
    // A RecyclerView creates its child rows only after it is measured and laid out; without this,
    // getChildAt(0) would return null.
    rows.measure(0, 0);
    rows.layout(0, 0, 480, 2000);
    String title = ((TextView) rows.getChildAt(0).findViewById(R.id.titleText)).getText().toString();

    rows.getChildAt(0).findViewById(R.id.editText).performClick();
    // The intent the edit button started is taken from the shadow here and used to build the
    // editor by hand.
    Intent edit = shadowOf(list).getNextStartedActivity();
    TeleprompterEditActivity editor = Robolectric.buildActivity(TeleprompterEditActivity.class, edit).setup().get();

    assertEquals(title, ((EditText) editor.findViewById(R.id.titleEdit)).getText().toString());
    assertEquals(((TextView) rows.getChildAt(0).findViewById(R.id.contentText)).getText().toString(),
        ((EditText) editor.findViewById(R.id.contentEdit)).getText().toString());
  }

  @Test
  public void newScriptTakesSettingsChangesWithoutCrashing() {
    TeleprompterListActivity list = Robolectric.buildActivity(TeleprompterListActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TeleprompterListActivity.class)).setup().get();
    list.findViewById(R.id.createImageView).performClick();
    TeleprompterEditActivity editor = Robolectric.buildActivity(TeleprompterEditActivity.class,
        shadowOf(list).getNextStartedActivity()).setup().get();

    editor.findViewById(R.id.settingText).performClick();
    SeekBar fontSize = ShadowDialog.getLatestDialog().findViewById(R.id.fontSizebar);
    // Moving the progress calls the bar's change listener while the script is still new; the test
    // passes as long as no exception is thrown and the dialog stays up.
    fontSize.setProgress(fontSize.getProgress() + 1);

    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
