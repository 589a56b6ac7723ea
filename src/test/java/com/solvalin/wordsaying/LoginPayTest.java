/*
 * Robolectric tests of the login, payment and profile screens, with LocalData as the local store
 * of the signed-in user. Before each test the store is cleared. A test seeds a UserInfo parsed by
 * Gson where it needs one, clicks views, and then idles the main looper so that posted toasts and
 * callbacks have run before it asserts. With no WeChat login and no completed Alipay payment, the
 * user stays signed out and the order reads as cancelled.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.google.gson.Gson;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and payment: without the services they answer not signed in and unpaid. */
@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {

  @Before
  public void signedOut() {
    // Without this, a user saved by one test would make the next test start signed in.
    LocalData.get().clear();
  }

  @Test
  public void loginNeedsTheAgreementAndStaysSignedOutWithoutWeChat() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.wx).performClick();
    // The toast is posted through the main looper, so the looper must run before the toast text
    // can be read.
    ShadowLooper.idleMainLooper();
    assertEquals("请先确认并同意用户「隐私协议」后进行授权登录", ShadowToast.getTextOfLatestToast());

    ((CheckBox) login.findViewById(R.id.privacyCbox)).setChecked(true);
    // With the agreement box checked, the same click gets past the agreement check and reaches the
    // WeChat check.
    login.findViewById(R.id.wx).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("你还没有安装微信，请选择其他方式登录或者安装微信！", ShadowToast.getTextOfLatestToast());
    assertNull(LocalData.get().getUserInfo());
    // A failed login leaves the screen open and does not finish it.
    assertFalse(login.isFinishing());
  }

  @Test
  public void unpaidOrderLeavesTheMemberCheckClosed() throws Exception {
    // The user is signed in, but EXPIRED status means checkUserVip at the end is expected to
    // return false.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"5\",\"status\":\"EXPIRED\"}", UserInfo.class));
    PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
    pay.launchAlipay("order=1");
    // Alipay answers off the main thread, so this polls up to 100 times with 20 ms sleeps, about 2
    // s in all. It stops as soon as any toast appears.
    for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
    assertFalse(pay.isFinishing());
    assertFalse(pay.checkUserVip());
  }

  @Test
  public void logoutFromTheProfileSignsOutTheProfileTab() {
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"42\",\"nickname\":\"Ann\"}", UserInfo.class));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    // Fragment 2 is the profile tab. Its TextView is kept so that the same view can be checked
    // again after logout.
    android.view.View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
    android.widget.TextView name = tab.findViewById(R.id.nameText);
    // The tab shows the nickname and then SN with id 42 padded to six digits. The profile screen
    // at the next check pads the same id to seven digits.
    assertEquals("Ann(SN000042)", name.getText().toString());

    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    assertEquals("SN0000042", ((android.widget.TextView) profile.findViewById(R.id.userIdText)).getText().toString());
    profile.findViewById(R.id.logout).performClick();
    // Logout first opens a confirmation dialog, and its positive button confirms the logout.
    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    ShadowLooper.idleMainLooper();
    assertNull(LocalData.get().getUserInfo());
    assertEquals("未登录", name.getText().toString());
    // After signing out, the profile screen starts MainActivity.
    assertEquals(MainActivity.class.getName(),
        org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
  }
}
