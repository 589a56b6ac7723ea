/*
 * Starts a JDK HttpServer on a free local port whose /list handler records the request body and
 * replies with a one-draft JSON list, then drives ShortVideoUploader through Listener. Without
 * credentials, fetchDraftList is expected to report "No URL set" through onUploadFail. After
 * setCredentials points the uploader at the server, the test polls the main looper until
 * onUploadList delivers the parsed list. It then checks the draft's fields and that the form
 * carried the appkey and uuid. The server is stopped in finally, even when an assertion fails.
 */
package app.multitrack.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pelvovik.api.IShortVideoInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cloud draft list: fetched from the server the settings name (here one on this machine), each entry a backup draft. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShortVideoUploaderTest {

    /**
     * Keeps only the last error message and the last list received; the other callbacks ignore
     * their arguments.
     */
    private static class Listener implements UploadListener {
        ArrayList<IShortVideoInfo> list;
        String error;

        @Override public void onProgress(float progress) { }
        @Override public void onUploadFail(int status, int subStatus, String errorMsg) { error = errorMsg; }
        @Override public void onUploadFile(String path, String cover) { }
        @Override public void onUploadList(ArrayList<IShortVideoInfo> backupList) { list = backupList; }
        @Override public void onUploadSuccess(int status, String ubid) { }
    }

    @Test
    public void theDraftListComesFromTheServerAndNoUrlIsAnError() throws Exception {
        AtomicReference<String> form = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back later through
        // getAddress().getPort(); a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/list", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Copies the whole request body, up to end of stream, so the form fields can be
                // checked later.
                in.transferTo(body);
                form.set(body.toString(StandardCharsets.UTF_8.name()));
            }
            byte[] reply = ("{\"code\":0,\"data\":[{\"ubid\":\"b1\",\"file\":\"d1.zip\",\"cover\":\"c.jpg\","
                    + "\"title\":\"Trip\",\"duration\":12.5,\"createtime\":\"2024-05-01 10:00:00\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact reply length is sent as Content-Length before the body is written.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Listener listener = new Listener();
            ShortVideoUploader uploader = new ShortVideoUploader(context, listener);
            uploader.fetchDraftList();
            // Runs the tasks posted to the main looper, where the test expects the error callback
            // to arrive.
            shortIdle();
            assertEquals("No URL set", listener.error);

            uploader.setCredentials("uuid1", "key1", "http://localhost:" + server.getAddress().getPort());
            uploader.fetchDraftList();
            // Polls for up to 10 s in 20 ms steps, idling the main looper on each round so that a
            // posted result gets delivered.
            long end = System.currentTimeMillis() + 10_000;
            while (listener.list == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shortIdle();
            }
            assertNotNull(listener.list);
            assertEquals(1, listener.list.size());
            IShortVideoInfo draft = listener.list.get(0);
            assertEquals("b1", draft.getUBid());
            assertEquals("Trip", draft.getName());
            assertEquals(12.5f, ((com.pelvovik.model.ShortVideoInfoImp) draft).getDuration(), 0f);
            // The uploader is expected to send the credentials as form fields, in key=value pairs.
            assertTrue(form.get().contains("appkey=key1") && form.get().contains("uuid=uuid1"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Under Robolectric's paused main looper, posted tasks run only when the looper is idled.
     */
    private static void shortIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
