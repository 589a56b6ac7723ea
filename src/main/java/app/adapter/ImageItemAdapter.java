/*
 * Abstract grid adapter for LabeledOption items; subclasses supply only the row layout. Each row
 * shows an image taken from the item's label, used as a drawable name, or else from its hint,
 * which Glide loads as given. The row copies isSelected onto its root view and forwards taps and
 * long presses to an OnItemActionListener. Long presses reach the listener only for items that
 * have a hint.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.LabeledOption;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;
import com.dalmeren.view.OnItemActionListener;

import java.util.List;

public abstract class ImageItemAdapter extends BaseAdapter {

    private Context context;
    private List<LabeledOption> items;
    private OnItemActionListener itemClickListener;
    private LayoutInflater inflater;

    public ImageItemAdapter(Context context, List<LabeledOption> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are simply the positions.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ImageItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutResId(), null);
            // The holder extends RecyclerView.ViewHolder only to keep the views. Here it is stored
            // in the tag like a plain holder.
            viewHolder = new ImageItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageItemViewHolder) convertView.getTag();
        }
        final LabeledOption item = items.get(position);

        // A label takes precedence and is looked up as a drawable name. getIdentifier gives 0 when
        // no drawable has that name. With neither label nor hint, no load starts and any pending
        // load and previous image on a recycled view are cleared.
        if (!TextUtils.isEmpty(item.getLabel())) {
            // 按名称查找 drawable 资源
            int resId = context.getResources().getIdentifier(item.getLabel(), "drawable", context.getPackageName());
            Glide.with(context).load(resId)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                    .into(viewHolder.imageView);
        } else if (!TextUtils.isEmpty(item.getHint())) {
            Glide.with(context).load(item.getHint())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                    .into(viewHolder.imageView);
        } else {
            Glide.with(context).clear(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
        }
        // setSelected lets a state-list background in the layout draw the selection.
        viewHolder.rootView.setSelected(item.isSelected());
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
        viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only items with a hint report a long press; for the others the long press is
                // ignored.
                if (!TextUtils.isEmpty(item.getHint())) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(position, item);
                    }
                }
                // Returning false leaves the long press unconsumed, so Android also delivers a
                // click when the finger lifts, and onItemClick follows onItemLongClick.
                return false;
            }
        });
        return convertView;
    }

    /**
     * The layout must contain views with the ids rootView and imageView, which the holder looks
     * up.
     */
    public abstract int getLayoutResId();

    class ImageItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;

        public ImageItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
