/*
 * Starts LocalAsrTask with language "zh" on a wav path at which the test creates no file, then
 * polls the main looper until onFailed is called. The message must contain that path and arrive on
 * the main thread, and onSuccess must not have run.
 */
package subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvovik.model.TextNode;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import asr.AsrCallback;

/** The on-device recognition job: without the native recognizer its failure reaches the caller on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalAsrTaskTest {

  @Test
  public void startReportsTheSessionFailureToItsCallbackOnTheMainThread() throws Exception {
    final String[] failed = new String[1];
    final Thread[] thread = new Thread[1];
    // Holds whatever onSuccess receives, so the final assertNull shows that success was never
    // reported alongside the failure.
    final List<?>[] nodes = new List<?>[1];
    new LocalAsrTask("/sdcard/voice.wav").start(RuntimeEnvironment.getApplication(), new AsrCallback() {
      @Override
      public void onSuccess(List<TextNode> textNodes) {
        nodes[0] = textNodes;
      }

      @Override
      public void onFailed(String message) {
        failed[0] = message;
        thread[0] = Thread.currentThread();
      }
    }, "zh");
    // 200 passes of 10 ms bound the wait at about 2 s; each pass idles the main looper so a
    // failure posted from the job's thread is delivered.
    for (int i = 0; i < 200 && failed[0] == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The message doubles as the assertion text, so a failing run shows what was reported, and a
    // null message fails as well.
    assertTrue(failed[0], failed[0] != null && failed[0].contains("/sdcard/voice.wav"));
    assertEquals(Looper.getMainLooper().getThread(), thread[0]);
    assertNull(nodes[0]);
  }
}
