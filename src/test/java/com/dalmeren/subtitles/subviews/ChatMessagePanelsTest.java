/*
 * Tests that build each chat setting panel on the application context, give it data through
 * setData, and log every (code, value) pair its listener sends into events. drag sets a seek bar
 * and calls its listener as a user change. The assertions fix the codes and values that each
 * control sends.
 */
package com.dalmeren.subtitles.subviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.chat.ChatItemInfo;
import com.valnero.animation.widget.chat.RoleInfo;
import com.valnero.animation.widget.chat.TextMessageInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat message panels report what the user sets with the codes the chat editor handles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatMessagePanelsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final List<Object[]> events = new ArrayList<>();

  /**
   * Calls the listener directly with fromUser set to true, because setProgress alone is not
   * treated here as a user drag.
   */
  private void drag(BaseView panel, int seekBarId, int progress) {
    SeekBar bar = panel.findViewById(seekBarId);
    bar.setProgress(progress);
    shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
  }

  @Test
  public void showIntervalDragSetsThisMessageAndApplyAllSetsEveryMessage() {
    SettingChatMessageShowIntervalFragment panel = new SettingChatMessageShowIntervalFragment(context);
    panel.setData(1f);
    panel.setSettingChangedListener((code, value) -> events.add(new Object[] {code, value}));
    // Progress 25 is reported as 2.5. It goes out under 130 for this message, then under 131 for
    // all messages with the same value.
    drag(panel, R.id.seek_bar, 25);
    panel.findViewById(R.id.apply_all_view).performClick();
    assertEquals(2, events.size());
    assertArrayEquals(new Object[] {130, 2.5f}, events.get(0));
    assertArrayEquals(new Object[] {131, 2.5f}, events.get(1));
  }

  @Test
  public void applyAllSendsTheMessagesOwnSize() {
    TextMessageInfo message = new TextMessageInfo();
    message.setTextSize(23);
    SettingChatTextMessageFragment panel = new SettingChatTextMessageFragment(context);
    panel.setData(new ChatItemInfo(new RoleInfo(false), message));
    panel.setSettingChangedListener((code, value) -> events.add(new Object[] {code, value}));
    ((CheckBox) panel.findViewById(R.id.applyAll)).setChecked(true);
    assertArrayEquals(new Object[] {106, 23f}, events.get(0));
  }

  @Test
  public void marginDragSendsTopAndBottomTogether() {
    SettingChatMessageMarginFragment panel = new SettingChatMessageMarginFragment(context);
    panel.setData(new float[] {0f, 100f});
    panel.setSettingChangedListener((code, value) -> events.add(new Object[] {code, value}));
    // Starting at top 0 and bottom 100, progress 50 reports top 250, with bottom 100 unchanged, in
    // one array under 175.
    drag(panel, R.id.top_margin_seek_bar, 50);
    assertEquals(175, events.get(0)[0]);
    assertArrayEquals(new float[] {250f, 100f}, (float[]) events.get(0)[1], 0f);
  }

  @Test
  public void positionButtonsMoveTheMessageUpAndDown() {
    SettingChatMessagePositionFragment panel = new SettingChatMessagePositionFragment(context);
    panel.setSettingChangedListener((code, value) -> events.add(new Object[] {code, value}));
    // Down sends 151 and up sends 150, in click order.
    panel.findViewById(R.id.move_down_view).performClick();
    panel.findViewById(R.id.move_up_view).performClick();
    assertEquals(151, events.get(0)[0]);
    assertEquals(150, events.get(1)[0]);
  }

  @Test
  public void friendVerifySwitchResendsTheHintSoItKeepsItsWords() {
    ChatItemInfo item = new ChatItemInfo(new RoleInfo(false), new TextMessageInfo());
    item.setRefuseHint("消息已发出，但被对方拒收了。");
    SettingChatMessageRefuseFragment panel = new SettingChatMessageRefuseFragment(context);
    // The chat editor's handling of 197 and 145.
    panel.setSettingChangedListener((code, value) -> {
      events.add(new Object[] {code, value});
      if (code == 197) {
        item.setFriendVerify((boolean) value);
      } else if (code == 145) {
        item.setRefuseHint((String) value);
      }
    });
    // The listener is set before setData, so anything that setData sends is also logged.
    panel.setData(item);
    ((CheckBox) panel.findViewById(R.id.friend_verify_check)).setChecked(true);
    // The box sends 197 first and then a second event. The hint keeps its words after both have
    // been handled.
    assertEquals(2, events.size());
    assertEquals(197, events.get(0)[0]);
    assertEquals("消息已发出，但被对方拒收了。", item.getRefuseHint());
  }

  @Test
  public void recallTimeIsStoredInMicrosecondsAndRejectedBelowZero() {
    ChatItemInfo item = new ChatItemInfo(new RoleInfo(true), new TextMessageInfo());
    SettingChatMessageRecallFragment panel = new SettingChatMessageRecallFragment(context);
    panel.setData(item);
    panel.setSettingChangedListener((code, value) -> events.add(new Object[] {code, value}));
    EditText time = panel.findViewById(R.id.recall_time_input);
    // "2.5" s is stored as 2,500,000 µs. "-1" is rejected, so it adds no event and leaves the
    // stored time alone.
    time.setText("2.5");
    time.setText("-1");
    assertEquals(2500000L, item.getRecallTimeUs());
    // Only the accepted input sends an event, under code 146.
    assertEquals(1, events.size());
    assertEquals(146, events.get(0)[0]);
  }
}
