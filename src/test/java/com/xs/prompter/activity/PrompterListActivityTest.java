/*
 * Drives the teleprompter from the main screen's function tab through one script's whole life. A
 * stored user with status EXPIRED makes the launch carry EXTRA_VIP false. The script is written in
 * the editor and handed to the list with receiveResult, then previewed from its row. The float
 * button sends a non-VIP to PayActivity. A VIP list opened through TcqLauncher floats the script
 * in an overlay window. Deleting the script, confirmed in a dialog, leaves a list built afresh
 * from the same intent with no rows, so the deletion is stored.
 */
package com.xs.prompter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.google.gson.Gson;
import com.lzf.easyfloat.EasyFloat;
import com.solvalin.wordsaying.MainActivity;
import com.solvalin.wordsaying.PayActivity;
import com.xs.prompter.R;
import click.ClickRecord;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import tcq.TcqLauncher;

/** The teleprompter from its button: a script written, stored, previewed, floated (VIPs) or paid for, deleted. */
@RunWith(RobolectricTestRunner.class)
public class PrompterListActivityTest {

  @Test
  public void scriptWrittenFromTheFunctionTabIsStoredPreviewedFloatedAndDeleted() {
    LocalData.get().clear();
    // Status EXPIRED makes the launch extra false; the assertion's default of true means a missing
    // extra would also fail.
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"7\",\"status\":\"EXPIRED\"}", UserInfo.class));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    main.getSupportFragmentManager().getFragments().get(0).getView()
        .findViewById(com.solvalin.wordsaying.R.id.advTcq).performClick();
    ShadowLooper.idleMainLooper();
    Intent launch = shadowOf(main).getNextStartedActivity();
    assertFalse(launch.getBooleanExtra("EXTRA_VIP", true));
    PrompterListActivity list = Robolectric.buildActivity(PrompterListActivity.class, launch).setup().get();

    list.findViewById(R.id.base_right_tv).performClick();
    Intent create = shadowOf(list).getNextStartedActivity();
    PrompterCreateActivity editor = Robolectric.buildActivity(PrompterCreateActivity.class, create).setup().get();
    ((EditText) editor.findViewById(R.id.text_title_et)).setText("开场");
    ((EditText) editor.findViewById(R.id.content_et)).setText("大家好，欢迎收看。");
    editor.findViewById(R.id.base_right_tv).performClick();
    // Robolectric does not carry a result back on its own, so the editor's result intent is handed
    // to the list as the reply to the create request.
    shadowOf(list).receiveResult(create, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    View row = row(list);
    assertEquals("开场", ((TextView) row.findViewById(R.id.item_title_tv)).getText().toString());

    tap(row.findViewById(R.id.item_prompter_tv));
    PrompterPreviewActivity preview = Robolectric.buildActivity(PrompterPreviewActivity.class,
        shadowOf(list).getNextStartedActivity()).setup().get();
    assertEquals("大家好，欢迎收看。", ((TextView) preview.findViewById(R.id.prompter_preview_content)).getText().toString());

    tap(row.findViewById(R.id.item_xunfu_tv)); // not a VIP: the host's payment screen
    // The payment screen is recorded as started from main, the activity the list was launched
    // from, not from the list itself.
    assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    // The launcher starts the VIP list from main, so that list's intent is the next one recorded
    // on main.
    TcqLauncher.with(main).setVip(true).setUserId("7").start();
    PrompterListActivity vipList = Robolectric.buildActivity(PrompterListActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    // Overlay permission is granted before the tap so the float can be shown; its view is the last
    // one the window manager holds.
    ShadowSettings.setCanDrawOverlays(true);
    tap(row(vipList).findViewById(R.id.item_xunfu_tv));
    Context app = RuntimeEnvironment.getApplication();
    List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    assertEquals("大家好，欢迎收看。",
        ((TextView) windows.get(windows.size() - 1).findViewById(R.id.prompter_preview_content)).getText().toString());
    // Dismissing by FLOAT_TAG removes the overlay before the delete step.
    EasyFloat.dismiss(PrompterListActivity.FLOAT_TAG);

    tap(row(vipList).findViewById(R.id.item_delete_iv));
    // The first fragment on the VIP list is the confirmation dialog, and its right button confirms
    // the delete.
    vipList.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.common_dialog_right).performClick();
    // A new list built from the original launch intent loads the scripts again, so zero rows shows
    // that the delete was stored.
    PrompterListActivity again = Robolectric.buildActivity(PrompterListActivity.class, launch).setup().get();
    assertEquals(0, again.getAdapter().getItemCount());
  }

  private static View row(PrompterListActivity list) {
    RecyclerView rows = list.findViewById(R.id.prompter_list_rv);
    // A RecyclerView has no child rows until it is measured and laid out, and 480 by 1600 is room
    // enough for the first row.
    rows.measure(0, 0);
    rows.layout(0, 0, 480, 1600);
    return rows.getChildAt(0);
  }

  private static void tap(View view) {
    ClickRecord.lastClickTime = 0; // past the 400 ms guard
    view.performClick();
  }
}
