/*
 * Drives the draft list screen under Robolectric, using drafts saved straight into LocalData for a
 * signed-in user. Two drafts are saved a few milliseconds apart and the screen must show the newer
 * one on top. The test then renames the lower row (an empty name is tried first), copies the top
 * row and deletes the top row by long press, checking LocalData after each step. The shared list
 * field is set before settle is first called, and settle runs after every change so rows are bound
 * before getChildAt reads them.
 */
package com.solvalin.wordsaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.google.gson.Gson;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The drafts list of the profile tab: saved drafts shown newest first, renamed, copied, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {
  private RecyclerView list;

  /**
   * Runs up to 100 rounds of a 20 ms sleep plus pending main-looper work (about 2 s) until the
   * adapter holds `rows` items. It then measures and lays out the list at 1080x1920 so its
   * children exist. If the count never matches, it still lays out and the assertion that follows
   * reports the failure.
   */
  private void settle(int rows) throws InterruptedException {
    for (int i = 0; i < 100 && list.getAdapter().getItemCount() != rows; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
  }

  /**
   * Saves the draft with type 9 directly through LocalData, so the test chooses the id and name
   * the screen reads back.
   */
  private static AV draft(String id, String name) {
    AV av = new AV();
    av.setId(id);
    av.setName(name);
    av.setType(9);
    LocalData.get().saveAVToDraft(av);
    return av;
  }

  @Test
  public void renameCopyAndDelete() throws Exception {
    LocalData.get().clear();
    LocalData.get().setUserInfo(new Gson().fromJson("{\"id\":\"11\"}", UserInfo.class));
    draft("av_1", "older");
    // The pause keeps the two saves apart in time, so the newest-first order checked below can
    // tell them apart.
    Thread.sleep(5);
    draft("av_2", "newer");

    DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
    list = screen.findViewById(R.id.recyclerView);
    settle(2);
    assertEquals("newer", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());

    // Row 1 is the older draft, av_1, which is the one whose stored name is checked after the
    // rename.
    list.getChildAt(1).findViewById(R.id.rename_btn).performClick();
    Dialog rename = ShadowDialog.getLatestDialog();
    ((EditText) rename.findViewById(R.id.editContent)).setText("");
    rename.findViewById(R.id.editPositive).performClick();
    assertTrue("an empty name is refused", rename.isShowing());
    ((EditText) rename.findViewById(R.id.editContent)).setText("trip");
    rename.findViewById(R.id.editPositive).performClick();
    settle(2);
    // The sleep between two settles gives the rename's work time to reach LocalData before it is
    // read.
    Thread.sleep(100);
    settle(2);
    assertEquals("trip", LocalData.get().getDraftAV("av_1").getName());

    list.getChildAt(0).findViewById(R.id.copy_btn).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    settle(3);
    List<DraftAV> drafts = LocalData.get().getDraftList();
    assertEquals(3, drafts.size());
    // The copy comes first in getDraftList, and its name is the source name with the suffix.
    assertTrue(drafts.get(0).getName().endsWith("_副本"));

    // A long press on the top row, confirmed in the prompt, deletes that draft and takes the count
    // from 3 back to 2.
    list.getChildAt(0).performLongClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.promptPositive).performClick();
    settle(2);
    assertEquals(2, LocalData.get().getDraftList().size());
  }
}
