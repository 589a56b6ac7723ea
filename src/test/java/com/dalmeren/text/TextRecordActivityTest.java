package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import com.dalmeren.ui.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The text video's voice recording: after the count-down and the start tip the voice is recorded. */
@RunWith(RobolectricTestRunner.class)
public class TextRecordActivityTest {

  private static void run(int steps) throws InterruptedException {
    for (int i = 0; i < steps; i++) {
      ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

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
    assertEquals(1, recorderThreads().size());

    controller.pause().stop().destroy();
    for (int i = 0; i < 50 && !recorderThreads().isEmpty(); i++) {
      run(1);
    }
    assertEquals(0, recorderThreads().size());
  }
}
