/*
 * DraftAdapter is tested on its own, outside any activity. Each test fills it with minimal drafts
 * from the draft helper, shows it in a RecyclerView that is measured and laid out so its rows
 * exist, and clicks rows directly. A TYPE_DRAFT adapter reports through DraftAdapter.Listener, and
 * a TYPE_BACKUP adapter reports through OnItemActionListener.
 */
package com.pelvovik.demo.draft;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.api.IShortVideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Draft selection in edit mode and the emptied backup list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraftAdapterTest {

  /**
   * The name serves as both the name and the UBid, and the id is the name's hash code. Every other
   * field is null, zero or false.
   */
  private static IShortVideoInfo draft(String name) {
    return new IShortVideoInfo() {
      @Override public int getId() { return name.hashCode(); }
      @Override public String getName() { return name; }
      @Override public String getCover() { return null; }
      @Override public String getBasePath() { return null; }
      @Override public long getCreateTime() { return 0; }
      @Override public long getUpdateTime() { return 0; }
      @Override public String getUBid() { return name; }
      @Override public String getBackupFile() { return null; }
      @Override public boolean isUpload() { return false; }
      @Override public int getExtDraftType() { return 0; }
      @Override public boolean isUpgrade() { return false; }
      @Override public void onUpgrade() { }
    };
  }

  /**
   * Exact 500x1000 measure specs followed by a layout give the rows real bounds, so getChildAt
   * returns views bound to the adapter's positions.
   */
  private static RecyclerView show(DraftAdapter adapter) {
    RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
    list.setLayoutManager(new LinearLayoutManager(list.getContext()));
    list.setAdapter(adapter);
    list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 500, 1000);
    return list;
  }

  @Test
  public void editModeClicksSelectDraftsByPositionAndLeavingItClearsThem() {
    DraftAdapter adapter = new DraftAdapter(RuntimeEnvironment.getApplication(), DraftAdapter.TYPE_DRAFT, null);
    // One-element arrays act as counters that the anonymous listener can change.
    int[] opened = {0};
    int[] changes = {0};
    adapter.setListener(new DraftAdapter.Listener() {
      @Override public void onItemClick(int position, boolean isChecked) { opened[0]++; }
      @Override public void onItemMenu(int position) { }
      @Override public void onItemPreview(int position) { }
      @Override public void onSelectionChanged() { changes[0]++; }
    });
    adapter.setData(Arrays.asList(draft("a"), draft("b"), draft("c")));
    adapter.setEditMode(true);
    RecyclerView list = show(adapter);
    // In edit mode the three clicks select 2, select 0 and then unselect 2. That leaves only
    // position 0 selected and causes three selection changes.
    list.getChildAt(2).performClick();
    list.getChildAt(0).performClick();
    list.getChildAt(2).performClick();
    assertEquals(Arrays.asList("0"), adapter.getSelectedIds());
    assertEquals(3, changes[0]);
    // In edit mode, clicks select rows and never report an item click.
    assertEquals(0, opened[0]);
    adapter.setEditMode(false);
    // Leaving edit mode clears the selection.
    assertEquals(0, adapter.getSelectedIds().size());
  }

  @Test
  public void deletingTheLastBackupReportsAnEmptyList() {
    DraftAdapter adapter = new DraftAdapter(RuntimeEnvironment.getApplication(), DraftAdapter.TYPE_BACKUP, null);
    int[] empty = {0};
    List<String> selected = new ArrayList<>();
    adapter.setListener(new DraftAdapter.OnItemActionListener() {
      @Override public void onListEmpty() { empty[0]++; }
      @Override public void onSelectChanged(int position, boolean sel) { selected.add(position + ":" + sel); }
      @Override public void onItemClick(int position) { }
      @Override public void onMenuClick(int position) { }
    });
    adapter.setData(Arrays.asList(draft("a"), draft("b")));
    // A click on the second backup row reports position 1 as selected.
    show(adapter).getChildAt(1).performClick();
    assertEquals(Arrays.asList("1:true"), selected);
    adapter.deleteItem(1);
    // Deleting one of two rows leaves one behind, so the empty list is not reported yet.
    assertEquals(0, empty[0]);
    adapter.deleteItem(0);
    // Deleting the last row reports the empty list exactly once.
    assertEquals(1, empty[0]);
  }
}
