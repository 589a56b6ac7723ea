/*
 * Runs the video-link extraction screen with shared text already on the clipboard and a signed-in
 * user, then checks three outcomes in one run. The clipboard text lands in the link field, text
 * without a link is refused with a toast, and once the "videoExtract" tries are spent a click
 * opens the member prompt.
 */
package com.dalmeren.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.QuotaManager;
import com.dalmeren.ui.DalmerenUI;
import com.google.gson.Gson;
import com.solvalin.wordsaying.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The link extraction: a shared link on the clipboard is taken in, other text refused, and the free tries end at the member prompt. */
@RunWith(RobolectricTestRunner.class)
public class VideoExtractActivityTest {

  @Test
  public void clipboardLinkIsTakenAndFreeTriesRunOut() {
    DalmerenUI.initImpl();
    // The user is built from JSON holding only an id and the status EXPIRED; the prompt checked at
    // the end is expected for this account.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"11\",\"status\":\"EXPIRED\"}", UserInfo.class));
    String shared = "看看 https://v.douyin.com/abc123/ 复制此链接";
    ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
        .setPrimaryClip(ClipData.newPlainText("text", shared));
    VideoExtractActivity screen = Robolectric.buildActivity(VideoExtractActivity.class).setup().get();
    // Runs the tasks the screen posted while starting, so the clipboard text has reached the field
    // before it is compared.
    ShadowLooper.idleMainLooper();
    EditText link = screen.findViewById(R.id.searchEdit);
    assertEquals(shared, link.getText().toString());

    link.setText("no link here");
    screen.findViewById(R.id.extractText).performClick();
    assertEquals("提取地址无法识别", ShadowToast.getTextOfLatestToast());

    // Five subtractions on the "videoExtract" count are expected to use up the free tries, which
    // the prompt text below confirms; the second action is NONE, so that count is left alone.
    for (int i = 0; i < 5; i++) {
      QuotaManager.getInstance().updateCounts("videoExtract", QuotaManager.QuotaAction.SUBTRACT, QuotaManager.QuotaAction.NONE);
    }
    screen.findViewById(R.id.extractText).performClick();
    // The prompt is read from the newest dialog, so nothing else may open a dialog between the
    // click and this lookup.
    TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.promptMessage);
    assertTrue(prompt.getText().toString().contains("5次免费试用已用完"));
  }
}
