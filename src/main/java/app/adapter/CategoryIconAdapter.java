/*
 * Shows IconValueItem entries as rounded 90x90 icons loaded from drawable resource ids,
 * highlighting every item whose isSelected() is true. The selection lives in the items, not in the
 * adapter. A click only passes the position and item to the listener, so the caller has to change
 * the items' selected flags and call notifyDataSetChanged to move the highlight. Cells are
 * recycled through an ImageHolder kept in each view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

import app.editor.model.IconValueItem;

public class CategoryIconAdapter extends BaseAdapter {

    private Context context;
    private List<IconValueItem> items;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Shared by all cells: no disk cache, 5-pixel rounded corners, a 90x90 size, and the large
     * placeholder while loading and on error.
     */
    private RequestOptions options ;

    public CategoryIconAdapter(Context context, List<IconValueItem> list) {
        this.context = context;
        this.items = list;

        this.inflater = LayoutInflater.from(context);
        options = new RequestOptions().bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder_default_big)
                .error(R.drawable.placeholder_default_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(90,90);
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so no other method is called on it.
        return items == null ? 0 : items.size();
    }

    @Override
    public IconValueItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Each row returns id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageHolder holder = null;
        // Inflate and cache the child views only for a new cell; recycled cells take the holder
        // from their tag.
        if(view == null) {
            view = inflater.inflate(R.layout.layout_setting_grid1,null);
            holder = new ImageHolder();
            holder.rootView = view.findViewById(R.id.rootView);
            holder.imageView = view.findViewById(R.id.imageView);
            view.setTag(holder);
        }else {
            holder = (ImageHolder)view.getTag();
        }
        final IconValueItem item = items.get(position);
        // Because the background is set on every bind, a recycled cell never keeps the highlight
        // of the item it showed before.
        if(item.isSelected()) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        }else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position and item are captured when the cell is bound, so the callback
                // reports the item shown at the time of the click.
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(position,item);
                }
            }
        });
        // getIconResId() is loaded as a resource id through the same options.
        Glide.with(context).load(item.getIconResId()).apply(options).into(holder.imageView);
        return view;
    }
    class ImageHolder {
        View rootView;
        ImageView imageView;

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
