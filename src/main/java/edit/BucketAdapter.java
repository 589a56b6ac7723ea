/*
 * Feeds a list view one plain text row per bucket name, plus a leading all-videos row when allRow
 * is set. Rows are reused TextViews styled in code.
 */
package edit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The media buckets (folders) of the drop-down list. With allRow, row 0 is "all videos" and row
 * n is bucket n - 1; getItem takes the bucket's own index.
 */
public class BucketAdapter extends BaseAdapter {

    private final Context context;
    private final boolean allRow;
    private final List<String> items = new ArrayList<>();

    public BucketAdapter(Context context, boolean allRow) {
        this.context = context;
        this.allRow = allRow;
    }

    /**
     * Keeps its own copy of the names; a null list leaves the adapter empty.
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the all entry: three buckets with allRow give four rows.
        return items.size() + (allRow ? 1 : 0);
    }

    /** The name of the bucket at index (not counting the all row). */
    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow rows rather than buckets.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row;
        // A recycled view is reused only if it is a TextView; anything else gets a new row.
        if (convertView instanceof TextView) {
            row = (TextView) convertView;
        } else {
            row = new TextView(context);
            // 12 dp converted to pixels and truncated; the horizontal padding is twice that.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextColor(Color.WHITE);
            row.setBackgroundColor(Color.DKGRAY);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (allRow && position == 0) {
            row.setText(R.string.allvideo);
        } else {
            // With the all row, positions shift by one, so position 1 shows the first bucket.
            row.setText(items.get(allRow ? position - 1 : position));
        }
        return row;
    }
}
