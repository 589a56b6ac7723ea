/*
 * Shows MaterialData items as a two-column grid of cover images, each sized to a 9:16 portrait
 * cell and loaded through Glide with rounded corners. The items, context and listener come from
 * MaterialDataAdapter. A tap hands the item to the listener's onIndexChanged and then to its
 * onSelect.
 */
package com.dalmeren.material;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;

import java.util.ArrayList;

import app.util.ScreenUtils;

/**
 * 双列
 */
public class FaceData2ColumnAdapter extends MaterialDataAdapter {

    /**
     * One options object serves every bind, rounding corners by 20 pixels.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(20));

    public FaceData2ColumnAdapter(Context context, ArrayList<? extends MaterialData> data, MaterialSelectListener listener) {
        super(context, data, listener);
    }

    @Override
    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.face_item_column, null);
        return new FaceData2ColumnAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MaterialData data = items.get(position);
        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
        // Subtracts three 10 dp gaps (two edges and the middle) from the screen width, halves the
        // rest for one column, then scales by 16/9. Width 1080 px at 3x density gives (1080 - 90)
        // / 2 = 495, then 495 * 16 / 9 = 880. The integer steps run left to right, so the multiply
        // comes before the divide.
        layoutParams.height = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 10.0F) * 3) / 2 * 16 / 9;
        holder.imageView.setLayoutParams(layoutParams);
        Glide.with(context)
                .load(data.getCover())
                .apply(requestOptions)
                .into(holder.imageView);

        // The listener is read when the tap happens, and each call is skipped while it is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndexChanged(data);
                }
                if (listener != null) {
                    listener.onSelect(data);
                }
            }
        });
    }


}
