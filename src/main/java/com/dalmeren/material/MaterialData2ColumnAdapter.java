/*
 * Two-column version of the material grid. It reuses the parent's item list, listener and Holder
 * but inflates its own layout and loads covers with rounded corners. It sizes each cover from the
 * item's size type the same way the parent does. Because no use button is bound, tapping a cover
 * both reports it and selects it.
 */
package com.dalmeren.material;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalmeren.ui.R;

import app.util.ScreenUtils;

import java.util.ArrayList;

public class MaterialData2ColumnAdapter extends MaterialDataAdapter {
    //只显示两列
    private RequestOptions glideOptions2;


    public MaterialData2ColumnAdapter(Context context, ArrayList<? extends MaterialData> items, MaterialSelectListener listener) {
        super(context, items, listener);
        // Rounds the corners with a 10-pixel radius and loads the image at full size without
        // downscaling.
        glideOptions2 = new RequestOptions().transform(new RoundedCorners(10)).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //一行显示两列
        View view = View.inflate(context, R.layout.material_data_item_2_column, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final MaterialData data = items.get(position);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // Screen width minus three 10dp gaps, split over two columns. Example: a 1080px screen
        // where 10dp is 30px gives (1080 - 90) / 2 = 495.
        int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 10) * (2 + 1)) / 2;
        // With width 495 this gives 880 for portrait; landscape gives 495 * 9 / 16 = 278 and
        // square gives 495, using integer division throughout.
        int ZONGHENG = width * 16 / 9; //默认按竖屏9:16计算高度
        if (data.getWhType() == MaterialData.WH_TYPE_HENG) {
            ZONGHENG = width * 9 / 16;
        } else if (data.getWhType() == MaterialData.WH_TYPE_SQUARE) {
            ZONGHENG = width;
        }
        params.height = ZONGHENG;
        holder.imageView.setLayoutParams(params);
        Glide.with(context).load(data.getCover()).apply(glideOptions2).into(holder.imageView);
        // Tapping fires onIndexChanged and then onSelect right away; selectedId is not consulted
        // in this layout.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIndexChanged(data);
                }
                if (listener != null) {
                    listener.onSelect(data);//使用模板
                }
            }
        });

    }
}
