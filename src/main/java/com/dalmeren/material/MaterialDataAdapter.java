/*
 * RecyclerView adapter that shows material covers in three columns, with each cover's height set
 * by the item's size type. Tapping a cover only reports it through onIndexChanged. The item whose
 * id equals selectedId shows a use button, and pressing that button calls onSelect.
 * setSelectedId() stores the new id and rebinds every row so the highlight moves.
 */
package com.dalmeren.material;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalmeren.ui.R;

import app.util.ScreenUtils;

import java.util.ArrayList;

public class MaterialDataAdapter extends RecyclerView.Adapter<MaterialDataAdapter.Holder> {
    /**
     * Matched against MaterialData.getId(); with the default 0, an item whose id is 0 shows as
     * selected before any call to setSelectedId.
     */
    protected int selectedId = 0;
    protected Context context;
    /**
     * The list is kept by reference, and the wildcard lets lists of MaterialData subclasses be
     * passed in.
     */
    protected ArrayList<? extends MaterialData> items;


    private RequestOptions glideOptions;
    protected MaterialSelectListener listener;

    public MaterialDataAdapter(Context context, ArrayList<? extends MaterialData> items, MaterialSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        glideOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //一行显示三列
        View view = View.inflate(context, R.layout.material_data_item, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final MaterialData data = items.get(position);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // Screen width minus four 10dp gaps, split over three columns. Example: (1080 - 120) / 3 =
        // 320 when 10dp is 30px.
        int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 10) * 4) / 3;
        // With width 320, portrait gives 568 after integer division; landscape gives 180 and
        // square gives 320.
        int ZONGHENG = width * 16 / 9; //默认按竖屏9:16计算高度
        if (data.getWhType() == MaterialData.WH_TYPE_HENG) {
            ZONGHENG = width * 9 / 16;
        } else if (data.getWhType() == MaterialData.WH_TYPE_SQUARE) {
            ZONGHENG = width;
        }
        params.height = ZONGHENG;
        holder.imageView.setLayoutParams(params);
        Glide.with(context).load(data.getCover()).apply(glideOptions).into(holder.imageView);
        // A tap on the cover only reports it; using the template is left to the use button.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIndexChanged(data);
                }
            }
        });

        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelect(data);//使用模板
                }
            }
        });
        //选中项显示使用按钮
        if (data.getId() == selectedId) {
            holder.itemView.setSelected(true);
            holder.useButton.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setSelected(false);
            holder.useButton.setVisibility(View.GONE);
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public Button useButton;

        public Holder(@NonNull View itemView) {
            super(itemView);
            // The two-column subclass uses this Holder too but never touches useButton.
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            useButton = (Button) itemView.findViewById(R.id.use_button);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        // Rebinds every row, so both the old and the new selection are redrawn.
        notifyDataSetChanged();
    }
}
