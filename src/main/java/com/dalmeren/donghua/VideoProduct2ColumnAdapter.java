/*
 * Binds a list of VideoProductData to a RecyclerView in a two-column layout, where each cover's
 * height follows its product's aspect ratio. Each bind computes the column width from the screen
 * width minus three 10 dp gaps. It then loads the preview picture with Glide using rounded corners
 * and forwards a tap to the listener with that row's product. The list is kept as the reference
 * the caller passed, so getItemCount reads its current size.
 */
package com.dalmeren.donghua;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;

import app.util.ScreenUtils;

import java.util.ArrayList;

public class VideoProduct2ColumnAdapter extends RecyclerView.Adapter<VideoProduct2ColumnAdapter.Holder> {
    private Context context;
    private ArrayList<VideoProductData> products;
    private VideoProduct2ColumnAdapter.OnProductClickListener listener;
    private RequestOptions requestOptions;

    public VideoProduct2ColumnAdapter(Context context, ArrayList<VideoProductData> products, VideoProduct2ColumnAdapter.OnProductClickListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;

        // One RequestOptions with 20-pixel rounded corners is built here and reused for every
        // bind.
        requestOptions = new RequestOptions().transform(new RoundedCorners(20));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final VideoProductData productData = products.get(position);

        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        // Integer arithmetic throughout. For example, a 1080 px screen at 3x density has 10 dp =
        // 30 px, so (1080-90)/2 = 495 px per column. A 720x1280 product then gets 495*1280/720 =
        // 880 px. The halving truncates before the multiply, and a product width of 0 throws
        // ArithmeticException.
        params.height = ((ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 10.0f) * 3) / 2) * productData.getHeight() / productData.getWidth();
        holder.cover.setLayoutParams(params);
        Glide.with(context).load(productData.getPreviewPic()).apply(requestOptions).into(holder.cover);

        // A new listener is made on each bind, so a recycled holder always reports the product
        // currently bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(productData);
            }
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so attributes on the layout's root that depend on a parent
        // are not applied by the inflater.
        View view = View.inflate(context, R.layout.video_product_item_column, null);
        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView cover;

        public Holder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Receives the product bound to the row that was tapped.
     */
    public interface OnProductClickListener {
        void onItemClick(VideoProductData productData);
    }
}
