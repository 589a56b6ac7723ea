/*
 * Points the SDK's upload-token and private-cloud URLs at port 1 on localhost and starts
 * FunAsrTask on an empty temporary file. The test then polls, running the main looper on each
 * pass, until onFailed has a message. It also requires that the message arrived on the main
 * thread; onSuccess throws, so any result fails the test.
 */
package subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.TextNode;

import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import asr.AsrCallback;

/** The cloud recognition job: when the upload server can't be reached, the failure reaches the callback on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FunAsrTaskTest {

  @Test
  public void startWithoutANetworkReportsTheFailure() throws Exception {
    // Both URLs go to port 1 on localhost, where nothing is expected to listen, so requests there
    // fail.
    SdkEntry.getSdkService().getUIConfig().mUploadTokenUrl = "http://localhost:1/token";
    SdkEntry.getSdkService().getUIConfig().mPrivateCloudUrl = "http://localhost:1/asr";
    // createTempFile makes a real, empty file, so the path handed to start exists.
    File audio = File.createTempFile("voice", ".mp3");
    final String[] failed = new String[1];
    final Thread[] thread = new Thread[1];
    new FunAsrTask().start(RuntimeEnvironment.getApplication(), new AsrCallback() {
      @Override
      public void onSuccess(List<TextNode> textNodes) {
        throw new AssertionError("no server, no result");
      }

      @Override
      public void onFailed(String message) {
        failed[0] = message;
        thread[0] = Thread.currentThread();
      }
    }, audio.getPath());
    // 500 passes of a 10 ms sleep bound the wait at about 5 s; each pass idles the main looper so
    // that a callback posted from a background thread runs.
    for (int i = 0; i < 500 && failed[0] == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNotNull(failed[0]);
    assertEquals(Looper.getMainLooper().getThread(), thread[0]);
  }
}
