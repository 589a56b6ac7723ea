package com.pelvovik.demo.textToSpeech;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

    screen.findViewById(R.id.tv_set_pause_time).performClick();
    assertEquals("no pause without text", View.GONE, pausePanel.getVisibility());

    text.setText("HiBye");
    text.setSelection(2);
    screen.findViewById(R.id.tv_set_pause_time).performClick();
    assertEquals(View.VISIBLE, pausePanel.getVisibility());
    screen.findViewById(R.id.tv_add_pause_time).performClick();
    assertEquals("Hi[0.5s]Bye", text.getText().toString());
    assertEquals(View.GONE, pausePanel.getVisibility());
    assertEquals("11/5000", ((TextView) screen.findViewById(R.id.tv_number)).getText().toString());

    screen.findViewById(R.id.tv_empty).performClick();
    assertEquals("", text.getText().toString());
  }
}
