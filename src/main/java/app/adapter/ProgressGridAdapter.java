/*
 * Shows a grid of icon slots loaded from resource ids. Each cell's height is derived from the
 * screen width, selected items get the focused outline, and clicks pass the position and item to
 * the listener. The adapter only reads each item's isSelected flag; the caller changes it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.editor.model.IconSlotItem;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

public class ProgressGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<IconSlotItem> items;
    private RequestOptions requestOptions;
    private ItemClickListener itemClickListener;

    public ProgressGridAdapter(Context context, List<IconSlotItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        //占位图和错误图设置为同一张图即可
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
    public IconSlotItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup arg2) {
        ProgressGridViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setting_grid_progress_bar, null);
            viewHolder = new ProgressGridViewHolder();
            viewHolder.rootView = convertView.findViewById(R.id.rootView);
            // The cast requires rootView's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.rootView.getLayoutParams();
            // Height is set once, when the row is inflated, and stays with the recycled view; the
            // width comes from the layout. For example, 1080 px at density 3 gives (1080 - 60) / 6
            // = 170 px.
            layoutParams.height = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 20)) / 6;
            viewHolder.rootView.setLayoutParams(layoutParams);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProgressGridViewHolder) convertView.getTag();
        }
        final IconSlotItem item = items.get(position);
        // Both branches set a background, so a recycled cell never keeps a previous item's
        // outline.
        if (item.isSelected()) {
            viewHolder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else {
            viewHolder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }
        // The listener captures this bind's position and item. With no listener set, taps do
        // nothing.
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

    class ProgressGridViewHolder {
        View rootView;
        ImageView imageView;
    }
}
