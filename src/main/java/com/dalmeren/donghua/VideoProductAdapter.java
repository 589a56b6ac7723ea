/*
 * Binds a list of VideoProductData to a RecyclerView, loading each preview picture into its
 * holder's ImageView with Glide and default request options. The list is kept as passed, so the
 * item count and bindings follow its contents at each call.
 */
package com.dalmeren.donghua;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class VideoProductAdapter extends RecyclerView.Adapter<VideoProductAdapter.Holder> {
    private Context context;
    private ArrayList<VideoProductData> products = new ArrayList<>();
    private RequestOptions requestOptions = new RequestOptions();

    /**
     * Leaves context null and products as the empty list from its initializer, so getItemCount
     * returns 0 and no holder is created or bound.
     */
    public VideoProductAdapter() {
    }

    public VideoProductAdapter(Context context, ArrayList<VideoProductData> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so an item's id changes when it moves to another
        // position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoProductData productData = products.get(position);
        Glide.with(context).load(productData.getPreviewPic()).apply(requestOptions).into(holder.cover);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so root layout attributes that need a parent are not applied
        // by the inflater.
        View view = View.inflate(context, R.layout.video_product_item, null);
        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView cover;

        public Holder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.imageView);
        }
    }
}
