/*
 * Shows sticker categories as icons with one selected index, which starts at the first row because
 * the int field defaults to 0. The selected row loads its checked icon through Glide and the other
 * rows load their unchecked icon. A click stores the tapped position as the selection, passes it
 * and the StickerType to the ItemClickListener, then redraws all rows so the icons switch.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmeren.request.StickerType;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

/**
 * RecyclerView适配器
 */

public class StickerTypeAdapter extends RecyclerView.Adapter<StickerTypeAdapter.ViewHolder> {
  private Context context;
  private List<StickerType> types;
  private LayoutInflater inflater;
  /**
   * Selection is kept as a position, not an id, so it stays on the same index if the list contents
   * change.
   */
  private int selectedIndex;
  private ItemClickListener itemClickListener;


  public StickerTypeAdapter(Context context, List<StickerType> types) {
    this.context = context;
    this.types = types;
    inflater = LayoutInflater.from(context);
  }

  // 初始化布局
  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view = inflater.inflate(R.layout.layout_sticker_type, viewGroup, false);
    return new ViewHolder(view);
  }

  // 绑定数据
  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
    final StickerType type = types.get(position);
    if (selectedIndex == position){
      Glide.with(context).load(type.getIcon_checked()).into(holder.iconView);
    }else {
      Glide.with(context).load(type.getIcon_unchecked()).into(holder.iconView);
    }

    // The click handler reads the tapped position back from this tag.
    holder.itemView.setTag(position);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedIndex = (int)v.getTag();
        if (itemClickListener != null){
          itemClickListener.onItemClick(selectedIndex,types.get(selectedIndex));
        }
        // Redrawing every row swaps the previously selected row back to its unchecked icon as
        // well.
        notifyDataSetChanged();
      }
    });
  }

  // 得到总数大小
  @Override
  public int getItemCount() {
    return types.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  // 自定义ViewHolder
  public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView iconView;

    public ViewHolder(@NonNull View view) {
      super(view);
      iconView = view.findViewById(R.id.imageView);
    }
  }

  public void setItemClickListener(ItemClickListener itemClickListener){
    this.itemClickListener = itemClickListener;
  }
}
