/*
 * Lists local font files by file name, each with a checkbox image that is ticked only on the row
 * whose position equals selectedPosition. The caller marks a choice through setSelectedPosition,
 * which redraws all rows. A tap only reports the row's current position and font to the listener;
 * it does not select the row.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.io.File;
import java.util.List;

import app.editor.model.FontBackground;

public class LocalFontSelectAdapter extends RecyclerView.Adapter<LocalFontSelectAdapter.FontViewHolder> {

    /**
     * -1 never matches an adapter position, so it means no font is ticked.
     */
    private int selectedPosition = -1;
    private Context context;
    private LayoutInflater inflater;
    private List<FontBackground> fonts;

    private ItemClickListener listener;

    public LocalFontSelectAdapter(Context context, List<FontBackground> fonts){
        this.context = context;
        this.fonts = fonts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_local_font_item, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FontViewHolder holder, int position) {

        // Each bind loads one of the two images, so a recycled row drops any tick left from the
        // font it showed before.
        if(selectedPosition == holder.getAdapterPosition()){
            com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.checkbox_32px_ico)
                    .into(holder.stateView);
        }else{
            com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.checkbox_32px_nor)
                    .into(holder.stateView);
        }

        final FontBackground font = fonts.get(holder.getAdapterPosition());

        // Only the last path segment is shown, for example "/sdcard/fonts/Roboto.ttf" is displayed
        // as "Roboto.ttf".
        File file = new File(font.getFontPath());
        holder.nameView.setText(file.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The position is looked up again at click time, so the index and font
                    // reported match where the row is now.
                    listener.onItemClick(holder.getAdapterPosition(),fonts.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh redraws both the previously ticked row and the newly ticked one.
        notifyDataSetChanged();
    }

    class FontViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        ImageView stateView;
        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_view);
            stateView = itemView.findViewById(R.id.state_img);
        }
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
