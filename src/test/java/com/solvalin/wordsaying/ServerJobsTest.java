package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.dalmeren.component.UpgradeDialog;
import com.dalmeren.data.LocalData;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;

/** The jobs that ask the app's own API (api.example, modules.example), answered by the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
  private StandIn server;

  @Before
  public void startServer() throws Exception {
    server = StandIn.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Lets background work and the main looper run until the value is there (10 s at most). */
  static <T> T await(Supplier<T> value) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      ShadowLooper.idleMainLooper();
      T v = value.get();
      if (v != null && !Boolean.FALSE.equals(v)) {
        return v;
      }
      Thread.sleep(20);
    }
    return value.get();
  }

  @Test
  public void upgradeCheckOffersTheServersLatestVersion() throws Exception {
    LocalData.get().saveUpgrade(0);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    View mine = main.getSupportFragmentManager().getFragments().get(2).getView();
    mine.findViewById(R.id.versionLayout).performClick();

    Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog ? ShadowDialog.getLatestDialog() : null);
    assertNotNull(dialog);
    assertEquals("1. 新增字幕样式\n2. 修复已知问题",
        ((TextView) dialog.findViewById(R.id.promptMessage)).getText().toString());
    // Declined, the offered version is remembered, so the silent check skips it.
    dialog.findViewById(R.id.promptNegative).performClick();
    assertEquals(2, LocalData.get().getUpgrade());
  }
}
