/*
 * Builds the stitch list in a plain activity with two entries, each a 100-high picture row paired
 * with a 40-high middle view. It lays the list out at 400x800 and checks how each entry holder
 * nests and sizes these views. The middle view should reach half of its height into the next row,
 * and the last entry's middle view is hidden.
 */
package com.dalmeren.picture.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalmeren.picture.view.PictureStitchRecyclerView.EntryViewHolder;
import com.dalmeren.picture.view.PictureStitchRecyclerView.StitchEntryProvider;
import com.dalmeren.picture.view.PictureStitchRecyclerView.StitchItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rows of the picture stitch list: a picture each, and a middle view between two pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PictureStitchRecyclerViewTest {

  /** Rows of fixed-height views, as the stitch screen's item and middle providers give. */
  private static StitchEntryProvider<StitchItemHolder> rows(int height, int count) {
    // Each created view has full width and a fixed height. bindItem does nothing, so the rows
    // differ only by position, and getCount fixes the number of entries.
    return new StitchEntryProvider<StitchItemHolder>() {
      @Override
      public StitchItemHolder createItem(ViewGroup parent, int viewType) {
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new StitchItemHolder(v);
      }

      @Override
      public void bindItem(StitchItemHolder holder, int position) {
      }

      @Override
      public int getCount() {
        return count;
      }
    };
  }

  @Test
  public void middleViewHangsHalfIntoTheNextRowAndTheLastRowHidesIt() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PictureStitchRecyclerView list = new PictureStitchRecyclerView(activity);
    activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
    // The first provider gives the picture rows and the second the middle views; the third
    // argument is passed as null.
    list.createAdapter(rows(100, 2), rows(40, 2), null);
    // Idling runs the adapter's posted work before the list is measured.
    shadowOf(Looper.getMainLooper()).idle();
    // The exact 400x800 measure and layout lay out both rows, which
    // findViewHolderForAdapterPosition needs in order to return their holders.
    list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 400, 800);
    shadowOf(Looper.getMainLooper()).idle();

    EntryViewHolder first = (EntryViewHolder) list.findViewHolderForAdapterPosition(0);
    EntryViewHolder last = (EntryViewHolder) list.findViewHolderForAdapterPosition(1);
    assertSame(first.itemContainer, first.itemHolder.itemView.getParent());
    // Half of the 40-high middle view: a bottom margin of -20 pulls the next entry up by 20, so
    // the middle view overlaps it.
    assertEquals(-20, ((ViewGroup.MarginLayoutParams) first.entryContainer.getLayoutParams()).bottomMargin);
    // The spacer holds the other 20 of the 40.
    assertEquals(20, first.emptySpace.getLayoutParams().height);
    assertEquals(View.VISIBLE, first.middleHolder.itemView.getVisibility());
    // INVISIBLE keeps the view's space in the layout but does not draw it.
    assertEquals(View.INVISIBLE, last.middleHolder.itemView.getVisibility());
  }
}
