/*
 * Tests drive the app's first screens under Robolectric, where the consent value kept in LocalData
 * decides the path: with 0 SplashActivity shows the agreement dialog, and with 1 it skips the
 * dialog and opens MainActivity after a delay. Setup resets storage and consent to 0, and teardown
 * sets 0 again so consent never carries into another test. Each test builds the splash and
 * advances the main looper's clock so the splash's posted work runs. It then checks dialogs,
 * toasts and started intents through Robolectric shadows.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import androidx.fragment.app.Fragment;
import com.dalmeren.data.LocalData;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: the consent dialog on first launch, then the main screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

  @Before
  public void firstLaunch() {
    // Consent 0 is the first-launch state in which the splash shows the agreement dialog, which
    // the first and third tests read straight away.
    LocalData.get().clear();
    LocalData.get().saveProtocolSettings(0);
  }

  /** The consent is kept in the app's common preferences, which outlive the test: a later test's app would start its network loads. */
  @After
  public void consentWithdrawn() {
    LocalData.get().saveProtocolSettings(0);
  }

  @Test
  public void consentTickedAndAcceptedOpensMainWithItsTabs() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Advancing the main looper's clock by one second runs the work the splash posts, so the
    // dialog exists before the latest dialog is read.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    Dialog agreement = ShadowDialog.getLatestDialog();
    View root = agreement.getWindow().getDecorView();

    // The OK click comes before the box is ticked, so it must be refused: the dialog stays up, the
    // prompt toast appears and no activity starts.
    root.findViewById(R.id.okText).performClick();
    assertTrue("unticked: the dialog stays", agreement.isShowing());
    assertEquals("请点击勾选阅读并同意以上协议和政策", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(splash).getNextStartedActivity());

    ((CheckBox) root.findViewById(R.id.privacyCbox)).setChecked(true);
    // Once the box is ticked, the same click starts MainActivity, finishes the splash and stores
    // consent as 1, which a later launch reads to skip the dialog.
    root.findViewById(R.id.okText).performClick();
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
    assertEquals(1, LocalData.get().getProtocolSettings());

    // The main screen is built from the very intent the splash sent, so any extras the splash adds
    // reach it.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    ShadowLooper.idleMainLooper();
    // The fragment manager lists the tabs in order (function, effect, mine), and the first tab's
    // grid shows one cell for each entry of VideoTypeList.videoTypes.
    List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
    assertTrue(tabs.get(0) instanceof FunctionFragment);
    assertTrue(tabs.get(1) instanceof AEffectFragment);
    assertTrue(tabs.get(2) instanceof MineFragment);
    GridView grid = tabs.get(0).getView().findViewById(R.id.functionGrid);
    assertEquals(constants.VideoTypeList.videoTypes.size(), grid.getAdapter().getCount());
  }

  @Test
  public void backOnTheSplashBeforeItsDelayOpensNoMainScreen() {
    // With consent already 1 the splash shows no dialog and only waits out its delay, so leaving
    // it before the clock moves must drop the pending jump to the main screen.
    LocalData.get().saveProtocolSettings(1);
    ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
    splash.get().onBackPressed();
    splash.pause().stop().destroy();
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertNull(shadowOf(splash.get()).getNextStartedActivity());
  }

  @Test
  public void rejectingAsksAgainAndContinuingKeepsTheAgreementOpen() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    Dialog agreement = ShadowDialog.getLatestDialog();
    // Rejecting opens a second dialog on top, and its positive button closes only that prompt: the
    // agreement stays open and the splash keeps running.
    agreement.getWindow().getDecorView().findViewById(R.id.rejectText).performClick();
    Dialog prompt = ShadowDialog.getLatestDialog();
    assertTrue(prompt != agreement && prompt.isShowing());

    prompt.findViewById(R.id.promptPositive).performClick();
    assertFalse(prompt.isShowing());
    assertTrue(agreement.isShowing());
    assertFalse(splash.isFinishing());
  }

  @Test
  public void laterLaunchSkipsTheDialog() {
    // With consent stored, two seconds pass without any dialog being created, and the splash opens
    // the main screen and finishes itself.
    LocalData.get().saveProtocolSettings(1);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals(MainActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }
}
