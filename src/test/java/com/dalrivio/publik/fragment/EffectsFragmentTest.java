package com.dalrivio.publik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.speed.SpeedGroupFragmentTest;
import com.pelvovik.model.EffectsTag;
import com.sun.net.httpserver.HttpServer;
import com.vecore.VirtualVideoView;
import com.vecore.models.EffectInfo;
import com.vecore.models.Scene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fm.EffectsHost;
import listener.CoverListener;

/** The effect panel: an effect of the server's list, downloaded on a tap, is added at the cursor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectsFragmentTest {
    private HttpServer server;

    /** An editing screen with a still player, keeping the effects the panel sets. */
    public static class EffectsScreen extends SpeedGroupFragmentTest.EditorScreen implements EffectsHost, CoverListener {
        final ArrayList<EffectInfo> effects = new ArrayList<>();
        ArrayList<EffectInfo> shown = new ArrayList<>();

        @Override public ArrayList<EffectInfo> getEffectInfos() { return effects; }
        @Override public void updateEffects(ArrayList<EffectInfo> list) { shown = list; }
        @Override public void updateTimeEffect(ArrayList<EffectInfo> list, float position) { shown = list; }
        @Override public void reloadEffects(ArrayList<EffectInfo> list) { shown = list; }
        @Override public void showError() { }
        @Override public void onSetup() { }
        @Override public VirtualVideoView getVideoView() { return null; }
        @Override public List<Scene> getSceneList() { return new ArrayList<>(); }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aTappedEffectIsAddedAtTheCursor() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        int port = server.getAddress().getPort();
        answer("/sorts", "{\"code\":0,\"data\":[{\"id\":\"s1\",\"name\":\"Dream\"}]}");
        answer("/effects", "{\"code\":0,\"data\":[{\"id\":7,\"name\":\"Glow\",\"cover\":\"\",\"file\":\"http://localhost:"
                + port + "/glow\"}]}");
        answer("/glow", "effect");
        server.start();
        String base = "http://localhost:" + port;
        EffectsScreen screen = Robolectric.buildActivity(EffectsScreen.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                EffectsFragment.newInstance(base + "/sorts", base + "/effects", false, false)).commitNow();
        ShadowLooper.idleMainLooper();

        screen.findViewById(R.id.btn_add_item).performClick();
        RecyclerView effects = screen.findViewById(R.id.rv_data);
        waitFor(() -> effects.getChildCount() > 0);
        effects.getChildAt(0).performClick();
        waitFor(() -> !screen.shown.isEmpty());
        screen.findViewById(R.id.ivEffectSure).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, screen.shown.size());
        assertEquals("Glow", ((EffectsTag) screen.shown.get(0).getTag()).getName());
    }

    private void answer(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
