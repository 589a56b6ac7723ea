package com.dalrivio.publik.fragment.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.camera.utils.StoragePaths;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.FileUtils2;
import com.pelvovik.manager.UIConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.vecore.models.VisualFilterConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The filter panel of the editor: the lookup lists the server's sorts and filters; a tapped filter (downloaded first when it is not on the phone) goes to the media. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterGroupFragmentTest {
    private HttpServer server;
    private final List<List<VisualFilterConfig>> applied = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aTappedFilterIsAppliedToTheMedia() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.setRootDir(app, app.getExternalFilesDir("ve"));
        File filterFile = new File(StoragePaths.getFilterFile("Soft_f1"));
        filterFile.getParentFile().mkdirs();
        filterFile.createNewFile();
        RecyclerView filters = openPanel();

        filters.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, applied.size());
        assertEquals(1, applied.get(0).size());
        assertEquals(filterFile.getAbsolutePath(), applied.get(0).get(0).getFilterFilePath());
    }

    @Test
    public void aFilterNotOnThePhoneIsDownloadedThenApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.setRootDir(app, app.getExternalFilesDir("ve"));
        FileUtils2.setRoot(app.getFilesDir());
        RecyclerView filters = openPanel();

        filters.getChildAt(0).performClick();
        waitFor(() -> !applied.isEmpty());

        String path = applied.get(0).get(0).getFilterFilePath();
        assertTrue(path.startsWith(FileUtils2.getFilterPath()));
        assertEquals("lookup", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    /** The editor's filter panel on its lookup page, with the server's one sort and one filter listed. */
    private RecyclerView openPanel() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        answer("/sorts", "{\"code\":0,\"data\":[{\"id\":\"s1\",\"name\":\"Warm\"}]}");
        answer("/filters", "{\"code\":0,\"data\":[{\"id\":\"f1\",\"name\":\"Soft\",\"file\":\"" + base + "/f1\"}]}");
        answer("/f1", "lookup");
        server.start();
        UIConfiguration configuration = new UIConfiguration();
        configuration.mResTypeUrl = base + "/sorts";
        configuration.filterUrl = base + "/filters";

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FilterGroupFragment panel = FilterGroupFragment.newInstance(configuration, true);
        panel.setOnFilterGroupListener(new FilterGroupFragment.OnFilterGroupListener() {
            @Override
            public void onFilterChanged(List<VisualFilterConfig> filters) {
                applied.add(filters);
            }

            @Override
            public void onSure() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        RecyclerView filters = activity.findViewById(R.id.recyclerViewFilter);
        waitFor(() -> filters.getChildCount() > 0);
        return filters;
    }

    private void answer(String path, String text) {
        server.createContext(path, exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Lets the loader's threads answer and the main looper run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
