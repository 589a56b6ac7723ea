package com.solvalin.wordsaying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;

/**
 * The app's start under its host, Robolectric: the application from the manifest, then the launcher
 * screen, printing what the screen shows, with the servers' stand-in (server.StandIn) started on this machine and
 * the app's setting pointing at it. Run by the README's start command; not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    System.out.println("stand-in: " + StandIn.start().address());
    System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
    Class<? extends Activity> launcher =
        Class.forName("com.solvalin.wordsaying.SplashActivity").asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher).setup().get();
    ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    System.out.println("screen: " + activity.getClass().getName());
    print(activity.getWindow().getDecorView(), "  ");
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("dialog:");
      print(dialog.getWindow().getDecorView(), "  ");
    }
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (next != null) {
      System.out.println("started: " + next.getComponent());
    }
  }

  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent);
      }
    }
  }
}
