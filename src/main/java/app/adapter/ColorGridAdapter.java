/*
 * Feeds a grid of MenuAction color tiles and tracks the selection by integer position. toggleItem
 * changes the selection and then redraws. getView outlines each selected position in red and gives
 * clear and custom tiles fixed icons. Every other tile is drawn either from its value as a color
 * or from the drawable looked up by its name, depending on colorMode.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.resource.ResourceUtils;

import com.dalmeren.ui.R;
import com.dalmeren.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.model.MenuAction;

public class ColorGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MenuAction> items;
    private boolean colorMode = false;
    private boolean multiSelect = false;
    /**
     * Keys are positions. In multi-select, index 0 is an exclusive choice and is never kept
     * alongside other picks.
     */
    private Map<Integer,MenuAction> selectedItems = new HashMap<>();

    public ColorGridAdapter(Context context, List<MenuAction> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A comma in the value gives a top-to-bottom gradient of its first two colors, e.g.
     * "#FFFFFF,#000000" goes white to black. Otherwise it gives one solid color. Color.parseColor
     * throws IllegalArgumentException on text it cannot parse.
     */
    private Drawable createDrawable(String color) {
        Drawable drawable = null;
        if (color.contains(",")) {//渐变
            String[] colorsStr = color.split(",");
            int[] colors = new int[]{Color.parseColor(colorsStr[0]), Color.parseColor(colorsStr[1])};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            drawable = gd;
        } else {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
            drawable = colorDrawable;
        }
        return drawable;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void toggleItem(int position){
        // Single-select mode, an out-of-range position and position 0 all clear the selection
        // first. The position is then stored only if the list holds it, so toggleItem(99) on a
        // ten-item list leaves nothing selected.
        if(!multiSelect||items.size()<=position||position==0){
            selectedItems.clear();
            if(items.size()>position){
                selectedItems.put(position,items.get(position));
            }
        }else{
            // In multi-select, choosing another item drops index 0. A second tap on a selected
            // position deselects it and clears the item's own selected flag.
            selectedItems.remove(0);
            if(selectedItems.containsKey(position)){
                items.get(position).setSelected(false);
                selectedItems.remove(position);
            }else{
                items.get(position).setSelected(true);
                selectedItems.put(position,items.get(position));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.layout_setting_grid3,null);
            holder = new ViewHolder();
            holder.rootView=convertView.findViewById(R.id.rootView);
            holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        //赋值
        MenuAction item  = items.get(position);
        if(selectedItems.containsKey(position)){
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        }else{
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }
        // Clear and custom tiles show fixed icons and drop any background a recycled view carried.
        if (item.getAction() == MenuAction.ACTION_CLEAR) {
            holder.imageView.setImageResource(R.drawable.text_no2_ico);
            holder.imageView.setBackground(null);
        } else if (item.getAction() == MenuAction.ACTION_CUSTOM) {
            holder.imageView.setImageResource(R.drawable.text_add_ico);
            holder.imageView.setBackground(null);
        }  else{
            // In color mode the whole value is parsed, so it must be one color or a comma pair.
            // Otherwise the item's name picks the drawable.
            if (colorMode) {
                holder.imageView.setImageDrawable(createDrawable(item.getValue()));
            }else{
                holder.imageView.setImageResource(ResourceUtils.getDrawableId(item.getName()));
            }
        }
        return convertView;
    }

    class ViewHolder {
        View rootView;
        RoundAngleImageView imageView;
    }
}
