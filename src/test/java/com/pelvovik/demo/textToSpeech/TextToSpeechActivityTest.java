/*
 * Drives the text-to-speech editor screen with clicks and a simulated document pick. It checks how
 * pauses are inserted at the cursor, how the character counter follows the text, that the clear
 * button empties it, and that imported text is cut to the 5000-character cap. Each test starts the
 * screen with the "_text_anim" extra set to true.
 */
package com.pelvovik.demo.textToSpeech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The text-to-speech editor: a pause is put in at the cursor as a tag, the count follows, clearing empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextToSpeechActivityTest {

  @Test
  public void aPauseGoesInAtTheCursorAndClearEmptiesTheText() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextToSpeechActivity.class).putExtra("_text_anim", true);
    TextToSpeechActivity screen = Robolectric.buildActivity(TextToSpeechActivity.class, intent).setup().get();
    EditText text = screen.findViewById(R.id.ed_text);
    View pausePanel = screen.findViewById(R.id.ll_show_set_pause);

    // With the text empty, the pause button does not open the pause panel.
    screen.findViewById(R.id.tv_set_pause_time).performClick();
    assertEquals("no pause without text", View.GONE, pausePanel.getVisibility());

    text.setText("HiBye");
    // Selection 2 puts the cursor between "Hi" and "Bye", so the pause tag goes in there.
    text.setSelection(2);
    screen.findViewById(R.id.tv_set_pause_time).performClick();
    assertEquals(View.VISIBLE, pausePanel.getVisibility());
    screen.findViewById(R.id.tv_add_pause_time).performClick();
    assertEquals("Hi[0.5s]Bye", text.getText().toString());
    assertEquals(View.GONE, pausePanel.getVisibility());
    // "Hi[0.5s]Bye" has 11 characters, and the counter shows them against the 5000 cap.
    assertEquals("11/5000", ((TextView) screen.findViewById(R.id.tv_number)).getText().toString());

    screen.findViewById(R.id.tv_empty).performClick();
    assertEquals("", text.getText().toString());
  }

  @Test
  public void anImportedTextLongerThanTheCapIsCutTo5000Characters() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextToSpeechActivity.class).putExtra("_text_anim", true);
    TextToSpeechActivity screen = Robolectric.buildActivity(TextToSpeechActivity.class, intent).setup().get();
    EditText text = screen.findViewById(R.id.ed_text);
    File file = new File(screen.getCacheDir(), "article.txt");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The file holds 6000 characters, which is 1000 more than the cap allows.
      out.write("a".repeat(6000).getBytes("UTF-8"));
    }

    screen.findViewById(R.id.tv_import_copy).performClick();
    // The import button starts a document picker for a result. The test captures that intent so it
    // can answer it.
    Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
    // The answer points at the cache file and grants read permission on its URI, as a real picker
    // would.
    shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    // The file is read after the result arrives, and idling the main looper lets that work finish.
    ShadowLooper.idleMainLooper();

    // The text is cut to 5000 characters, and the cursor is placed at its end.
    assertEquals(5000, text.getText().length());
    assertEquals(5000, text.getSelectionEnd());
    assertEquals("5000/5000", ((TextView) screen.findViewById(R.id.tv_number)).getText().toString());
  }
}
