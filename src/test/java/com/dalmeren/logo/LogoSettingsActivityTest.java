/*
 * Opens the watermark settings screen after storing a user with id 7 and toggles the switch
 * through its confirmation dialog. Switching on keeps the screen open until the right button saves
 * a custom watermark with its corner. Switching off again finishes the screen at once and keeps
 * the saved corner. A second test edits a text watermark and checks the icon's layout rules keep
 * the chosen corner.
 */
package com.dalmeren.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.google.gson.Gson;
import com.solvalin.wordsaying.R;
import logo.LogoSetting;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The watermark setting of the profile tab: switched on, placed and saved; switched off at once. */
@RunWith(RobolectricTestRunner.class)
public class LogoSettingsActivityTest {

  /**
   * Shared by both tests: clicks the switch, then the dialog's positive button. Whether this turns
   * the setting on or off depends on what LocalData currently holds.
   */
  private static LogoSettingsActivity openAndToggle() {
    LogoSettingsActivity screen = Robolectric.buildActivity(LogoSettingsActivity.class).setup().visible().get();
    screen.findViewById(R.id.switchView).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    return screen;
  }

  @Test
  public void customWatermarkIsSavedWithItsCornerThenSwitchedOff() {
    LocalData.get().clear(); // the setting is kept per user
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\"}", UserInfo.class));
    LogoSettingsActivity screen = openAndToggle();
    assertFalse("switching on keeps the screen open until saved", screen.isFinishing());
    screen.findViewById(R.id.customSwitchView).performClick();
    GridView corners = screen.findViewById(R.id.gridView);
    // getView builds the cell for corner 3 and clicks it directly, so the click listener must be
    // set inside getView rather than through the grid's item listener.
    corners.getAdapter().getView(3, null, corners).performClick();
    screen.findViewById(R.id.rightText).performClick();

    LogoSetting saved = LocalData.get().getLogoSetting();
    assertTrue(screen.isFinishing());
    assertTrue(saved.isOpen() && saved.isCust());
    assertEquals(3, saved.getPosition());

    // The setting is now on, so this toggle switches it off. The screen must finish with no save
    // step, and the corner 3 saved earlier must survive.
    assertTrue(openAndToggle().isFinishing());
    assertFalse(LocalData.get().getLogoSetting().isOpen());
    assertEquals(3, LocalData.get().getLogoSetting().getPosition());
  }

  @Test
  public void editedTextWatermarkStaysInItsCorner() {
    LocalData.get().clear();
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\"}", UserInfo.class));
    LogoSettingsActivity screen = openAndToggle();
    screen.findViewById(R.id.customSwitchView).performClick();
    ((CheckBox) screen.findViewById(R.id.textWaterMarkCbox)).setChecked(true);
    GridView corners = screen.findViewById(R.id.gridView);
    corners.getAdapter().getView(3, null, corners).performClick(); // bottom-right

    // Opens the text editor for the watermark; the typed title and confirm are expected to leave
    // the corner choice alone.
    screen.findViewById(R.id.waterMarkText).performClick();
    ((EditText) screen.findViewById(R.id.titleEdit)).setText("水印");
    screen.findViewById(R.id.confirmText).performClick();

    // Corner 3 is bottom-right, so the icon must stay aligned to both the parent's right and
    // bottom edges.
    int[] rules = ((RelativeLayout.LayoutParams) screen.findViewById(R.id.waterMarkIcon).getLayoutParams()).getRules();
    assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
    assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
  }
}
