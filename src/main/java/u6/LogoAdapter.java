package u6;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmeren.view.ItemClickListener;

/**
 * The grid of the watermark corners: one cell per picture, the chosen one framed. A tap selects the
 * cell and reports its index.
 */
public class LogoAdapter extends BaseAdapter {
    private static final int SELECTED_FRAME = Color.parseColor("#FD4274");

    private final Context context;
    private final int[] resIds;
    private int selectedPosition = -1;
    private ItemClickListener<Object> itemClickListener;

    public LogoAdapter(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    public void setItemClickListener(ItemClickListener<Object> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        return resIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int pad = size / 16;
        image.setPadding(pad, pad, pad, pad);
        image.setImageResource(resIds[position]);
        image.setBackgroundColor(position == selectedPosition ? SELECTED_FRAME : Color.TRANSPARENT);
        image.setOnClickListener(v -> {
            setSelectedPosition(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, resIds[position]);
            }
        });
        return image;
    }
}
