/*
 * Checks that the profile tab's links and the splash screen's consent dialog open WebPageActivity
 * on an asset page the app ships. It also checks that an HTML5WebView built from an attribute set
 * can be added to a parent. shownPage takes the next started intent from the given activity,
 * starts that screen and reads its private webView field by reflection to get the loaded URL. It
 * then returns the asset file's text for the test to search.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.dalmeren.data.LocalData;
import com.dalmeren.web.HTML5WebView;
import com.dalmeren.web.WebPageActivity;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The user agreement and privacy pages, opened from the profile tab and the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest {

  /** Opens the started page screen and returns the page it shows, after checking the app ships it. */
  private String shownPage(Activity from) throws Exception {
    // Robolectric removes the intent from its queue, so each click must be followed by exactly one
    // shownPage call.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
    WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, next).setup().get();
    // webView is private, so it is read by reflection; renaming the field breaks this lookup.
    java.lang.reflect.Field field = WebPageActivity.class.getDeclaredField("webView");
    field.setAccessible(true);
    String url = shadowOf((WebView) field.get(page)).getLastLoadedUrl();
    String prefix = "file:///android_asset/";
    assertTrue(url, url.startsWith(prefix));
    try (InputStream in = page.getAssets().open(url.substring(prefix.length()))) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void profileAndConsentLinksShowTheShippedPages() throws Exception {
    // Clears LocalData so values saved by an earlier run do not change what the screens show.
    LocalData.get().clear();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    // The fragment at index 2 is taken as the profile tab; a change in tab order would move it.
    androidx.fragment.app.Fragment mine = main.getSupportFragmentManager().getFragments().get(2);
    mine.getView().findViewById(R.id.protocolLayout).performClick();
    // Each page is recognised by its h1 heading in the asset file.
    assertTrue(shownPage(main).contains("<h1>用户协议</h1>"));
    mine.getView().findViewById(R.id.privacyLayout).performClick();
    assertTrue(shownPage(main).contains("<h1>隐私政策</h1>"));

    // Saves 0 as the protocol setting before the splash screen starts; the test then expects the
    // consent dialog.
    LocalData.get().saveProtocolSettings(0);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Runs main-thread work posted for up to one second, after which the dialog is expected to be
    // showing.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    ShadowDialog.getLatestDialog().findViewById(R.id.protocolText).performClick();
    assertTrue(shownPage(splash).contains("<h1>用户协议</h1>"));
    ShadowDialog.getLatestDialog().findViewById(R.id.privacyText).performClick();
    assertTrue(shownPage(splash).contains("<h1>隐私政策</h1>"));
  }

  /** A page view declared in a layout is built the way the inflater builds it, then added to its parent there. */
  @Test
  public void aPageViewDeclaredInALayoutTakesItsPlaceThere() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout parent = new FrameLayout(activity);
    // Robolectric.buildAttributeSet supplies an empty attribute set for the (Context,
    // AttributeSet) constructor.
    HTML5WebView page = new HTML5WebView(activity, Robolectric.buildAttributeSet().build());
    parent.addView(page);
    // The view must end up with the given frame as its parent.
    assertEquals(parent, page.getParent());
  }
}
