/*
 * Shows IconIndexItem entries in a grid as rounded 90x90 icons taken from drawable resource ids.
 * Each cell gets the focus background when its item reports isSelected(). A tap reports only the
 * position and item to the listener, so a new highlight appears only after the caller updates the
 * items and redraws the grid. Cells reuse an ImageHolder stored in the view tag.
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

import app.editor.model.IconIndexItem;

public class EffectIconAdapter extends BaseAdapter {

    private Context context;
    private List<IconIndexItem> items;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Created once per adapter: no disk cache, 5-pixel rounded corners, a 90x90 size, and the
     * large placeholder for loading and errors.
     */
    private RequestOptions options ;

    public EffectIconAdapter(Context context, List<IconIndexItem> list) {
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
        // A null list gives zero cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public IconIndexItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageHolder holder = null;
        // New cells are inflated and their image and root views cached. Recycled cells reuse the
        // cached holder.
        if(view == null) {
            view = inflater.inflate(R.layout.layout_setting_grid1,null);
            holder = new ImageHolder();
            holder.rootView = view.findViewById(R.id.rootView);
            holder.imageView = view.findViewById(R.id.imageView);
            view.setTag(holder);
        }else {
            holder = (ImageHolder)view.getTag();
        }
        final IconIndexItem item = items.get(position);
        // Both branches set a background, so a reused cell drops the state of the item it showed
        // before.
        if(item.isSelected()) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        }else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    // The listener gets the item captured at bind time. The selected flag is left
                    // unchanged here.
                    itemClickListener.onItemClick(position,item);
                }
            }
        });
        // The icon is loaded from the resource id getIconResId() with the shared options.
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
