/*
 * Tests the text video's voice recording screen with real threads running. A record press starts
 * the count-down, its end shows a start tip as a toast, and recording begins only once the toast's
 * view leaves its window. The recorder runs on an inner RecordThread, which the tests find by
 * class name among the live threads, and leaving the screen must end it. The second test records,
 * pauses, plays, pauses, records again, and then checks that the next play asks the player for
 * every recorded file in order.
 */
package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.dalmeren.ui.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import media.AudioRecorder2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The text video's voice recording: after the count-down and the start tip the voice is recorded. */
@RunWith(RobolectricTestRunner.class)
public class TextRecordActivityTest {

  /**
   * Each step idles 200 ms of looper time and then sleeps 20 ms of real time, which gives the
   * recorder and player threads time to run.
   */
  private static void run(int steps) throws InterruptedException {
    for (int i = 0; i < steps; i++) {
      ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

  /**
   * Threads are matched by class name because RecordThread is an inner class of the screen. Only
   * live threads are counted, so a thread that has finished drops out.
   */
  private static List<Thread> recorderThreads() {
    List<Thread> found = new ArrayList<>();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.isAlive() && thread.getClass().getName().equals(TextRecordActivity.class.getName() + "$RecordThread")) {
        found.add(thread);
      }
    }
    return found;
  }

  @Test
  public void leavingTheScreenEndsItsRecorderThread() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    ActivityController<TextRecordActivity> controller = Robolectric.buildActivity(TextRecordActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TextRecordActivity.class)).setup().visible();
    TextRecordActivity screen = controller.get();

    screen.findViewById(R.id.imageView3).performClick(); // count-down, then the start tip
    // Polls for up to 50 steps, which is 10 s of looper time, for the count-down to end and show
    // its tip.
    for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
      run(1);
    }
    assertNotNull(ShadowToast.getLatestToast());
    // The system shows the tip in its own window and removes it when it ends; recording starts then.
    View tip = ShadowToast.getLatestToast().getView();
    WindowManager windowManager = screen.getWindowManager();
    windowManager.addView(tip, new WindowManager.LayoutParams());
    windowManager.removeView(tip);
    run(10);
    // Exactly one recorder thread must be running once the tip has gone.
    assertEquals(1, recorderThreads().size());

    // Destroying the screen must stop the recorder thread; the loop gives it up to 50 steps to
    // exit.
    controller.pause().stop().destroy();
    for (int i = 0; i < 50 && !recorderThreads().isEmpty(); i++) {
      run(1);
    }
    assertEquals(0, recorderThreads().size());
  }

  /** A tap on the record view's centre, where its play and pause icon sits. */
  private static void tapPlayIcon(View view) throws InterruptedException {
    long now = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f;
    float y = view.getHeight() / 2f;
    // A down event and an up event 50 ms apart at the same centre point make a tap, and the three
    // steps after it let the resulting playback change run.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    run(3);
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void playAfterRecordingMorePlaysTheWholeNewList() throws Exception {
    // The provider is called on the player's thread, hence the synchronized list. Each source
    // reports a 1000 ms duration and no preparation delay.
    List<DataSource> played = Collections.synchronizedList(new ArrayList<>()); // asked on the player's thread
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      played.add(source);
      return new ShadowMediaPlayer.MediaInfo(1000, 0);
    });
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    ActivityController<TextRecordActivity> controller = Robolectric.buildActivity(TextRecordActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TextRecordActivity.class)).setup().visible();
    TextRecordActivity screen = controller.get();
    View record = screen.findViewById(R.id.imageView3);
    View recordView = screen.findViewById(R.id.text_record_voice);

    record.performClick(); // count-down, then the start tip
    for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
      run(1);
    }
    View tip = ShadowToast.getLatestToast().getView();
    screen.getWindowManager().addView(tip, new WindowManager.LayoutParams());
    screen.getWindowManager().removeView(tip);
    run(10);
    record.performClick(); // pause the recording
    run(3);
    tapPlayIcon(recordView); // play the first segment
    tapPlayIcon(recordView); // and pause it
    record.performClick(); // the paused playback is set to its end
    run(3);
    record.performClick(); // record a second segment
    run(10);
    record.performClick(); // pause it
    run(3);
    // Drops the sources requested during the first playback, so only the final play is compared.
    played.clear();

    tapPlayIcon(recordView); // play what is recorded now
    run(20);

    List<DataSource> recorded = new ArrayList<>();
    for (File file : AudioRecorder2.getRecordFiles()) {
      recorded.add(DataSource.toDataSource(file.getPath()));
    }
    // Equal lists mean the playback covered every recorded segment, in the recorder's order, and
    // nothing else.
    assertEquals(recorded, played);
    // Destroys the screen and waits for its recorder thread to end before the test returns.
    controller.pause().stop().destroy();
    for (int i = 0; i < 50 && !recorderThreads().isEmpty(); i++) {
      run(1);
    }
  }
}
