/*
 * Tests the subtitle list editor, opened from a bare host with request code 4 and built through
 * the shared launch helper. The first test switches to the foreign lines, feeds a line editor's
 * result back through onActivityResult with request code 4098, confirms, and expects the edited
 * foreign line first and the native line after it. The second makes the media player throw for the
 * video path and expects play and seek to be disabled. The third applies the grid's last colour to
 * a line without colour, taps that line's selection circle on the timeline, and expects the line
 * to come back as a gradient.
 */
package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.solvalin.wordsaying.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import utils.PermissionUtils;

/** The subtitle list editor: an edited line comes back from the line editor and both languages are handed on. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleEditActivityTest {

  /**
   * Every line spans 0 to 1000 ms; foreign marks a second-language line.
   */
  private static Subtitle line(String text, boolean foreign) {
    Subtitle s = new Subtitle();
    s.setText(text);
    s.setStartTimeMs(0);
    s.setEndTimeMs(1000);
    s.setIsforeign(foreign);
    return s;
  }

  @Test
  public void editedForeignLineIsReturnedWithTheOtherLanguage() throws Exception {
    AV av = new AV();
    av.setVideoPath(VideoToolJobsTest.video());
    av.setSubtitles(new ArrayList<>(Arrays.asList(line("你好", false), line("hello", true))));
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SubtitleEditActivity.start(host, av, 4);
    SubtitleEditActivity editor = (SubtitleEditActivity) VideoToolJobsTest.launch(host);

    editor.findViewById(R.id.rightText2).performClick(); // to the foreign lines
    // The line is taken from the editor's launch intent, where index 1 is the foreign hello, and
    // retyped before it is handed back.
    Subtitle edited = ((AV) editor.getIntent().getSerializableExtra("av")).getSubtitles().get(1);
    edited.setText("hi");
    // Request 4098 with has_edit true carries the line editor's answer; it is delivered directly
    // here, without running that editor.
    editor.onActivityResult(4098, Activity.RESULT_OK, new Intent().putExtra("has_edit", true).putExtra("subtitle", edited));
    editor.findViewById(R.id.rightText).performClick();

    assertTrue(editor.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    List<Subtitle> back = ((AV) shadowOf(editor).getResultIntent().getSerializableExtra("av")).getSubtitles();
    // After the switch to foreign lines, the edited foreign line comes back first and the
    // unchanged native line second.
    assertEquals("hi", back.get(0).getText());
    assertEquals("你好", back.get(1).getText());
  }

  @Test
  public void unreadableMediaOpensTheLinesWithPlayAndSeekOff() throws Exception {
    AV av = new AV();
    av.setVideoPath("/sdcard/gone.mp4");
    // Robolectric's media player shadow throws this IOException when that path is set as a data
    // source, so the video can never be prepared.
    ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp4"), new IOException("gone"));
    // The duration is given on the AV because the unreadable file cannot supply it.
    av.setDuration(5000);
    av.setSubtitles(new ArrayList<>(Arrays.asList(line("你好", false))));
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SubtitleEditActivity.start(host, av, 4);
    SubtitleEditActivity editor = (SubtitleEditActivity) VideoToolJobsTest.launch(host);

    assertFalse(editor.findViewById(R.id.controllImage).isEnabled());
    assertFalse(editor.findViewById(R.id.seekBar).isEnabled());
  }

  @Test
  public void aLineWithoutColourTakesAGradientAndIsDrawnSelected() throws Exception {
    AV av = new AV();
    av.setVideoPath(VideoToolJobsTest.video());
    Subtitle plain = line("你好", false);
    plain.setColor("");
    av.setSubtitles(new ArrayList<>(Arrays.asList(plain)));
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    SubtitleEditActivity.start(host, av, 4);
    SubtitleEditActivity editor = (SubtitleEditActivity) VideoToolJobsTest.launch(host);
    // Idling lets the grid and the timeline be laid out and filled before they are used.
    shadowOf(Looper.getMainLooper()).idle();

    GridView colours = editor.findViewById(R.id.gridView);
    colours.performItemClick(null, colours.getCount() - 1, 0); // a two-colour gradient
    View timeline = editor.findViewById(R.id.textEditView);
    float scale = timeline.getWidth() / 600f; // the line at 0 s: its selection circle
    // The x assumes a 600-wide layout and scales it to the real width; the circle is taken to sit
    // 15 dp plus 15 px in from the right at y 100, so with a 600 px view at 1 px per dp, x = 600 -
    // 15 - 15 = 570.
    float x = (600 - PermissionUtils.dpToPx(15) - 15) * scale, y = 100 * scale;
    long t = SystemClock.uptimeMillis();
    // A down and an up 50 ms apart at the same point make a tap that selects the line.
    timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    // Drawing once into a throwaway bitmap runs the timeline's drawing code with the gradient line
    // selected.
    timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));

    editor.findViewById(R.id.rightText).performClick();
    List<Subtitle> back = ((AV) shadowOf(editor).getResultIntent().getSerializableExtra("av")).getSubtitles();
    assertTrue(back.get(0).isGradient());
  }
}
