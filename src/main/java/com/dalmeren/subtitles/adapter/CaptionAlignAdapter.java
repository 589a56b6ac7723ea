/*
 * Shows a row of icon items in a RecyclerView and draws each one's icon, marking it selected from
 * the item's own flag. A tap on an icon sends the bound position and item to the listener given to
 * setItemClickListener. Until a listener is set, taps do nothing. The adapter only reads the
 * selection flags, so the caller changes them and refreshes the adapter itself.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

import app.editor.model.IconListItem;

public class CaptionAlignAdapter extends RecyclerView.Adapter<CaptionAlignAdapter.CaptionAlignViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<IconListItem> captions;

    private ItemClickListener listener;

    public CaptionAlignAdapter(Context context, List<IconListItem> captions){
        this.context = context;
        this.captions = captions;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is ever attempted on it.
        return captions == null ? 0 : captions.size();

    }

    @NonNull
    @Override
    public CaptionAlignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate( R.layout.layout_setting_caption_align, parent, false);
        return new CaptionAlignViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CaptionAlignViewHolder holder, int position) {
        final IconListItem caption = captions.get(position);

        holder.iconView.setImageDrawable(context.getDrawable(caption.getIconResId()));
        // setSelected switches the icon to its selected drawable state. The adapter only mirrors
        // the item's flag and never changes it.
        holder.iconView.setSelected(caption.isSelected());
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The index reported is the one captured when this row was bound, not one
                    // looked up at click time.
                    listener.onItemClick(position, caption);
                }
            }
        });
    }

    class CaptionAlignViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView iconView;

        public CaptionAlignViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            iconView = itemView.findViewById(R.id.imageView);
        }
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it follows the row slot rather than the caption item.
        return position;
    }
}
