/*
 * Lists comments as rows that show an avatar and the text "nickname:content", and turns a tap on a
 * row into a delete request. Avatars load through Glide with rounded corners from one of three
 * sources: a default drawable, a drawable looked up by name, or a path or URL. The adapter removes
 * nothing itself. It only passes the row's current position to the DeleteListener, so the caller
 * must change the list and notify the adapter.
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

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.moments.CommentInfo;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class CommentEditItemAdapter extends RecyclerView.Adapter<CommentEditItemAdapter.CommentViewHolder>{

    private Context context;
    private ArrayList<CommentInfo> comments;
    private DeleteListener deleteListener;

    public CommentEditItemAdapter(Context context, ArrayList<CommentInfo> comments, DeleteListener deleteListener) {
        this.context = context;
        this.comments = comments;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the item layout's own layout_width and layout_height attributes are
        // dropped, and the RecyclerView's layout manager supplies the row's layout params.
        View view = View.inflate(context, R.layout.comment_edit_item, null);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder holder, final int position) {
        CommentInfo info = comments.get(position);
        holder.contentView.setText(info.getNickName() + ":" + info.getContent());
        if(TextUtils.isEmpty(info.getHeaderPath())) {
            // With no header path set, the default avatar is resolved by name at runtime.
            // getIdentifier returns 0 if no drawable with that name exists in the app package.
            int resId = context.getResources().getIdentifier("ico_self_header_default", "drawable", context.getPackageName());
            com.bumptech.glide.Glide.with(context)
                    .load(resId)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                    .into(holder.headerView);
        }else {
            // Here the header path holds a drawable resource name, not a file path, so it is
            // turned into a resource ID the same way as the default avatar.
            if(info.isHeaderDrawableRes()){
                int resId = context.getResources().getIdentifier(info.getHeaderPath(), "drawable", context.getPackageName());
                com.bumptech.glide.Glide.with(context)
                        .load(resId)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                        .into(holder.headerView);

            }else{
                // Any other path is handed to Glide as a string, which Glide loads as a file path
                // or URL.
                com.bumptech.glide.Glide.with(context)
                        .load(info.getHeaderPath())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                        .into(holder.headerView);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so after inserts or removals the
                // listener still gets the row's current index. NO_POSITION means the row is
                // leaving or not yet laid out, and the tap is dropped.
                int current = holder.getAdapterPosition();
                if(deleteListener != null && current != RecyclerView.NO_POSITION){
                    deleteListener.onDelete(current);
                }
            }
        });
    }

    class CommentViewHolder extends RecyclerView.ViewHolder{

        private TextView contentView;
        private ImageView headerView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.comment_name_content);
            headerView = itemView.findViewById(R.id.header_view);
        }
    }

    public interface DeleteListener{
        void onDelete(int position);
    }

}
