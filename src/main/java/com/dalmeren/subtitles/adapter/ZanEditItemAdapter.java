/*
 * Shows ZanUserInfo entries for editing, each as either a nickname text or a rounded header image,
 * and reports a click on a row as a delete request by index. Binding shows the nickname layout
 * when the nickname is non-empty. Otherwise it shows the header image, loaded through Glide from a
 * drawable resource looked up by name or from the header path itself. The adapter does not remove
 * anything itself; it only passes the index to the OnDeleteListener.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.moments.ZanUserInfo;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class ZanEditItemAdapter extends RecyclerView.Adapter<ZanEditItemAdapter.EditViewHolder> {
  private OnDeleteListener deleteListener;
  private ArrayList<ZanUserInfo> items;
  private Context context;

  public ZanEditItemAdapter(Context context, ArrayList<ZanUserInfo> items, OnDeleteListener listener) {
    this.context = context;
    this.items = items;
    deleteListener = listener;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty instead of failing.
    return items == null ? 0 : items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull EditViewHolder holder, final int position) {
    ZanUserInfo userInfo = items.get(position);
    // The nickname takes precedence, so a header image is loaded only when the nickname is null or
    // empty.
    if (!TextUtils.isEmpty(userInfo.getNickName())){
      holder.nickNameLayout.setVisibility(View.VISIBLE);
      holder.nickNameView.setText(userInfo.getNickName());
      holder.headerImgLayout.setVisibility(View.GONE);
    }else {
      holder.nickNameLayout.setVisibility(View.GONE);
      holder.headerImgLayout.setVisibility(View.VISIBLE);
      if (userInfo.isHeaderDrawableRes()){
        // getIdentifier returns 0 when the app package has no drawable of that name.
        // RoundedCorners(16) rounds the corners with a 16-pixel radius.
        int drawableId = context.getResources().getIdentifier(userInfo.getHeaderPath(),"drawable",context.getPackageName());
        Glide.with(context).load(drawableId)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                .into(holder.headerView);
      }else {
        Glide.with(context).load(userInfo.getHeaderPath())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                .into(holder.headerView);
      }
    }
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (deleteListener != null) {
          // Sends the position captured when this holder was bound, not the holder's current
          // adapter position.
          deleteListener.onDelete(position);
        }
      }
    });
  }

  @NonNull
  @Override
  public EditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // View.inflate with a null root, so the layout params of the item layout's root are not
    // applied.
    View view = View.inflate(context, R.layout.zan_edit_item, null);
    return new EditViewHolder(view);
  }

  public interface OnDeleteListener {
    void onDelete(int index);
  }

  class EditViewHolder extends RecyclerView.ViewHolder {
    private View nickNameLayout;
    private TextView nickNameView;
    private View headerImgLayout;
    private ImageView headerView;


    public EditViewHolder(View itemView) {
      super(itemView);
      nickNameLayout = itemView.findViewById(R.id.nick_name_layout);
      nickNameView = itemView.findViewById(R.id.nick_name);
      headerImgLayout = itemView.findViewById(R.id.header_img_layout);
      headerView = itemView.findViewById(R.id.header_view);
    }

  }
}
