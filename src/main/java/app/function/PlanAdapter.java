/*
 * Shows purchasable plans as selectable rows and tracks one selected index. Tapping a row stores
 * its position and rebinds the whole list, so the red border moves to that row. getSelectedItem
 * hands the plan at that index back to the caller. setItems replaces the list and triggers a
 * rebind; each row shows the name, real price, original price and a tag picked from the plan's
 * period.
 */
package app.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalin.wordsaying.R;

import app.account.ItemData;

import java.util.ArrayList;
import java.util.List;

public class PlanAdapter extends BaseAdapter {
    private List<ItemData> items = new ArrayList<>();
    private LayoutInflater inflater;

    public PlanAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ItemData getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Returns null only when there are no plans; otherwise it returns the item at
     * selectedPosition, which starts at 0 and is left unchanged by setItems.
     */
    public ItemData getSelectedItem() {
        if (this.items.isEmpty())
            return null;
        return this.items.get(selectedPosition);
    }

    private int selectedPosition = 0;

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.layout_serviceplan_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ItemData item = getItem(position);
        // Only the selected row gets the red border; every other row is set back to grey because
        // the view may be recycled.
        if (this.selectedPosition == position)
            holder.background.setBackgroundResource(com.dalmeren.ui.R.drawable.bg_border_round_red);
        else
            holder.background.setBackgroundResource(R.drawable.bg_border_round_grey);
        // A new listener is set on every bind and captures this row's position; the full refresh
        // then repaints both the old and the new selection.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        holder.nameText.setText(item.getName());
        holder.priceText.setText(String.valueOf(item.getRealPrice()));
        holder.originalPriceText.setText("原价" + item.getPrice());
        // The tag is made visible first because a recycled row may have hidden it; a period of 31,
        // 366 or 1000 picks a tag image, and any other period hides it again.
        holder.tagImage.setVisibility(View.VISIBLE);
        if (item.getPeriod() == 31) {
            holder.tagImage.setImageResource(R.drawable.vip_new);
        } else if (item.getPeriod() == 366) {
            holder.tagImage.setImageResource(R.drawable.vip_hot);
        } else if (item.getPeriod() == 1000) {
            holder.tagImage.setImageResource(R.drawable.vip_recommend);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }
        return view;
    }

    public void setItems(List<ItemData> items) {
        // Null becomes an empty list; a non-null list is kept by reference, not copied.
        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        // 选购项的背景
        LinearLayout background;
        // 选购项
        TextView nameText;
        // 价格
        TextView priceText;
        // 原价
        TextView originalPriceText;
        // 标签
        ImageView tagImage;

        public ViewHolder(View v) {
            this.background = v.findViewById(com.dalmeren.ui.R.id.background);
            this.nameText = (TextView) v.findViewById(R.id.planText);
            this.priceText = (TextView) v.findViewById(R.id.planPrice);
            this.originalPriceText = (TextView) v.findViewById(R.id.planOriginPrice);
            this.tagImage = (ImageView) v.findViewById(R.id.tagIv);
        }
    }
}
