/*
 * Drives the audio screen as a user would, through Robolectric, and checks what the views and the
 * system audio state show afterwards. The first test covers the library button: with text present
 * it offers a clear option, and with no text it shows the inscription library, whose "use" row
 * fills the text. The second test records with the microphone permission already granted. It
 * checks that music is muted while recording, and that a second tap on the record button brings
 * the type label back and unmutes the music.
 */
package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.text.vm.InscriptionFragmentViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import model.InscriptionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;

/**
 * The text screen's library button: with text it offers to clear it; with none it opens the
 * inscription library, whose "use" puts the inscription's lines in as the text and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioActivityTest {

  @Test
  public void theLibraryClearsTheTextOrPutsAnInscriptionsLinesIn() {
    // setup() takes the activity through create, start and resume, so its views exist and respond
    // to clicks.
    AudioActivity screen = Robolectric.buildActivity(AudioActivity.class).setup().get();
    EditText text = screen.findViewById(R.id.subtitle_et);
    View library = screen.findViewById(R.id.ll_inscription);

    // With text in the field, the library button shows an options dialog instead of the library.
    text.setText("draft");
    screen.findViewById(R.id.btnExport).performClick();
    ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lvItems);
    // Position 1 is the dialog's second entry. The assertions below show that it empties the text
    // and leaves the library hidden.
    options.performItemClick(null, 1, 1);
    assertEquals("", text.getText().toString());
    assertEquals(View.GONE, library.getVisibility());

    // The text is empty now, so the same button opens the library. Idling the main looper runs the
    // work that was posted to show it.
    screen.findViewById(R.id.btnExport).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(View.VISIBLE, library.getVisibility());
    // The inscription list is a child fragment inside the library fragment that sits in the
    // library container.
    Fragment list = screen.getSupportFragmentManager().findFragmentById(R.id.ll_inscription)
        .getChildFragmentManager().findFragmentById(R.id.fl_inscription_list);
    InscriptionItem item = new InscriptionItem();
    item.setName("morning");
    item.setPaths(new ArrayList<>(Arrays.asList("good", "morning")));
    // Setting the view model's LiveData directly hands the list one inscription, so no file has to
    // be loaded.
    new ViewModelProvider(list).get(InscriptionFragmentViewModel.class).getInscriptions()
        .setValue(new ArrayList<>(Arrays.asList(item)));
    RecyclerView rows = list.getView().findViewById(R.id.rv_inscription);
    // A RecyclerView creates its rows only during layout, so it is measured and laid out before
    // its first child is read.
    rows.measure(0, 0);
    rows.layout(0, 0, 1080, 1920);
    rows.getChildAt(0).findViewById(R.id.tv_use).performClick();

    // The inscription's two lines are joined with a newline: "good" and "morning" give
    // "good\nmorning".
    assertEquals("good\nmorning", text.getText().toString());
    assertEquals(View.GONE, library.getVisibility());
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aSilentFirstTakeIsThrownAwayAndTheMusicSoundsAgain() {
    // The permission is granted up front so that starting a recording does not stop at a
    // permission request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // visible() attaches the window, so the taps made through PhoneSize land on views that have
    // real sizes.
    AudioActivity screen = Robolectric.buildActivity(AudioActivity.class).setup().visible().get();
    AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
    PhoneSize.tap(screen.findViewById(R.id.tvAudioType));
    ShadowLooper.idleMainLooper();

    // 录音, then the same button again: the take heard nothing.
    PhoneSize.tap(screen.findViewById(R.id.ivRecord));
    ShadowLooper.idleMainLooper();
    // While the take is recording, the music stream is muted.
    assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    PhoneSize.tap(screen.findViewById(R.id.ivRecord));
    ShadowLooper.idleMainLooper();

    // After the second tap the take is dropped: the type label is shown again and the music stream
    // is no longer muted.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.tvAudioType).getVisibility());
    assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
  }
}
