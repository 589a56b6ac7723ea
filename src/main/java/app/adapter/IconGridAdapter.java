/*
 * Shows a grid of icons loaded from resource ids, outlines the items flagged as selected, and
 * passes each click to the listener together with its item. The adapter only reads isSelected and
 * never changes it, so the caller updates the items and refreshes the grid.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.editor.model.IconGroupItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

public class IconGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<IconGroupItem> items;
    private ItemClickListener itemClickListener;

    private RequestOptions requestOptions;

    public IconGridAdapter(Context context, List<IconGroupItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Icons are decoded at 90x90 px with rounded corners, no disk cache and the same
        // placeholder for loading and for errors.
        requestOptions = new RequestOptions()
                .bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder_default_big).error(R.drawable.placeholder_default_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE).override(90, 90);
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid. getItem and getView still index the list directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public IconGroupItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        IconGridViewHolder viewHolder;
        // New rows find their views once and store the holder in the tag; recycled rows read the
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setting_grid1, null);
            viewHolder = new IconGridViewHolder();
            viewHolder.rootView = convertView.findViewById(R.id.rootView);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IconGridViewHolder) convertView.getTag();
        }
        final IconGroupItem item = items.get(position);
        // Both branches set a background, so a recycled row never keeps a previous item's outline.
        if (item.isSelected()) {
            viewHolder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else {
            viewHolder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }
        // The listener covers the whole cell and captures this bind's position and item. With no
        // listener set, taps do nothing.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
        Glide.with(context)
                .load(item.getIconResId())
                .apply(requestOptions)
                .into(viewHolder.imageView);
        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class IconGridViewHolder {
        View rootView;
        ImageView imageView;
    }
}
