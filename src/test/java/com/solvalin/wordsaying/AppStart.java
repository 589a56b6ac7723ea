package com.solvalin.wordsaying;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.account.CategoryItem;
import app.account.ItemData;
import com.dalmeren.component.UpgradeDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.api.SdkEntry;
import com.vecore.VECore;
import constants.VideoTypeList;
import java.util.function.Supplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.StandIn;

/**
 * The app's start under its host, Robolectric, walked on as a user would: the launcher screen and its consent
 * dialog agreed, the main screen, the upgrade check, sign-in, the VIP plans and pay, the effects tab and one home
 * grid editor's save, printing each screen, dialog and message, with the servers' stand-in (server.StandIn)
 * started on this machine and the app's setting pointing at it. The engines' licence checks stay in force: the
 * walk stops where they refuse. Run by the README's start command; not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    System.out.println("stand-in: " + StandIn.start().address());
    System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    show(splash);
    Dialog consent = await("the consent dialog", AppStart::dialog);
    show(consent);
    consent.findViewById(R.id.privacyCbox).performClick();
    // The device's storage is mounted, as on a phone, before the consent starts the app's init (its folders).
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    consent.findViewById(R.id.okText).performClick();
    System.out.println("consent agreed");
    MainActivity main = (MainActivity) next(splash);

    // The profile tab: the upgrade check, answered by the stand-in's latest version, declined.
    main.findViewById(R.id.radioTab4).performClick();
    View mine = main.getSupportFragmentManager().getFragments().get(2).getView();
    mine.findViewById(R.id.versionLayout).performClick();
    Dialog upgrade = await("the upgrade dialog",
        () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog ? ShadowDialog.getLatestDialog() : null);
    show(upgrade);
    upgrade.findViewById(R.id.promptNegative).performClick();

    // Sign-in refuses; the try goes on signed in with the stand-in's stored token, whose profile is no member.
    mine.findViewById(R.id.userLayout).performClick();
    Activity login = next(main);
    login.findViewById(R.id.privacyCbox).performClick();
    ShadowToast.reset();
    login.findViewById(R.id.wx).performClick();
    System.out.println("sign-in: " + await("the sign-in answer", ShadowToast::getTextOfLatestToast));
    LocalData.get().setToken("try-token");
    EventBus.getDefault().post(new MessageEvent(MessageEvent.REFRESH_USER_INFO));
    TextView name = mine.findViewById(R.id.nameText);
    await("the profile", () -> !"未登录".contentEquals(name.getText()));
    System.out.println("signed in with try-token: " + name.getText() + ", "
        + ((TextView) mine.findViewById(R.id.vipText)).getText());

    // The VIP plans, and Alipay's answer to the order.
    mine.findViewById(R.id.vipLayout).performClick();
    Activity pay = next(main);
    GridView plans = pay.findViewById(R.id.plans);
    await("the plans", () -> plans.getAdapter().getCount() > 0);
    StringBuilder names = new StringBuilder("VIP plans:");
    for (int i = 0; i < plans.getAdapter().getCount(); i++) {
      names.append(' ').append(((ItemData) plans.getAdapter().getItem(i)).getName());
    }
    System.out.println(names);
    pay.findViewById(R.id.payText).performClick();
    Dialog sheet = await("the pay sheet", AppStart::dialog);
    show(sheet);
    ShadowToast.reset();
    click(sheet.getWindow().getDecorView(), "支付宝支付");
    System.out.println("pay: " + await("the pay answer", ShadowToast::getTextOfLatestToast)
        + ", member: " + LocalData.get().getUserInfo().isVip());

    // The effects tab: its templates and editors start only once the video engine accepts its key.
    main.findViewById(R.id.radioTab2).performClick();
    ShadowLooper.idleMainLooper();
    RecyclerView categories = main.getSupportFragmentManager().getFragments().get(1).getView()
        .findViewById(com.dalmeren.ui.R.id.receyclerView);
    System.out.println("effects tab: editor entry initialised " + SdkEntry.isInitialized() + " (VECore.isInitialized() "
        + VECore.isInitialized() + "), template categories " + categories.getAdapter().getItemCount());

    // The home grid's book-list video (storage granted when asked), saved: the other engine's export refuses
    // without its key file.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    main.findViewById(R.id.radioTab1).performClick();
    GridView grid = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.functionGrid);
    int book = 0;
    while (!VideoTypeList.videoTypes.get(book).code.equals("video_shudan")) {
      book++;
    }
    System.out.println("home grid: " + ((CategoryItem) grid.getAdapter().getItem(book)).title);
    grid.performItemClick(grid.getAdapter().getView(book, null, grid), book, book);
    Activity editor = next(main);
    VideoToolJobsTest.awaitLoaded();
    editor.findViewById(R.id.rightText).performClick();
    Dialog quality = ShadowDialog.getLatestDialog();
    show(quality);
    ShadowToast.reset();
    quality.findViewById(R.id.saveText).performClick();
    System.out.println("export: " + await("the export's answer", ShadowToast::getTextOfLatestToast));
  }

  /** ServiceJobsTest.await, stopping the start with what was not reached. */
  private static <T> T await(String what, Supplier<T> value) throws InterruptedException {
    T v = ServiceJobsTest.await(value);
    if (v == null || Boolean.FALSE.equals(v)) {
      throw new IllegalStateException("not reached: " + what);
    }
    return v;
  }

  /** The dialog on top, while it shows. */
  private static Dialog dialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  /** Opens the screen that `from` started, the way the system does, and prints it. */
  private static Activity next(Activity from) throws Exception {
    Intent intent = await("a screen started from " + from.getClass().getSimpleName(),
        () -> shadowOf(from).getNextStartedActivity());
    Activity screen = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    ShadowLooper.idleMainLooper();
    show(screen);
    return screen;
  }

  private static void show(Activity activity) {
    System.out.println("screen: " + activity.getClass().getName());
    print(activity.getWindow().getDecorView(), "  ");
  }

  private static void show(Dialog dialog) {
    System.out.println("dialog: " + dialog.getClass().getSimpleName());
    print(dialog.getWindow().getDecorView(), "  ");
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

  /** Clicks the view that shows the text, as a user picks a choice by its label. */
  private static boolean click(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view.performClick();
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (click(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }
}
