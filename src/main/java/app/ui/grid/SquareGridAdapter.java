/*
 * Fills a grid with exactly six cells, each sized to the itemWidth by itemHeight given to the
 * constructor. Each cell is shown or hidden by the enabled flag of the ToggleState at the same
 * position. Although the list is marked @Nullable, getView reads it for every position, so it must
 * be non-null and hold at least six entries when the grid draws.
 */
package app.ui.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import com.dalmeren.dissolvekge.view.FourRoundView;
import com.dalmeren.ui.R;

import app.playlist.ToggleState;

import java.util.List;

public class SquareGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<ToggleState> items;

    private int itemWidth;
    private int itemHeight;

    public SquareGridAdapter(Context context, @Nullable List<ToggleState> items, int itemWidth, int itemHeight) {
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions.
        return position;
    }

    @Override
    public int getCount() {
        // The count is fixed at six no matter how long the list is.
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        GridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_grid_item, null);
            holder = new GridViewHolder();
            holder.imageView = (FourRoundView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // The size is reapplied on every bind so recycled and new cells match.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.imageView.setLayoutParams(params);
        // INVISIBLE keeps the cell's space, so disabled entries leave gaps instead of shifting the
        // others.
        holder.imageView.setVisibility(items.get(position).enabled ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class GridViewHolder {
        FourRoundView imageView;
    }
}
