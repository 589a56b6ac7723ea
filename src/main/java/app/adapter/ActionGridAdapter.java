/*
 * Feeds a grid of MenuAction tiles and tracks which positions are selected. select and selectIndex
 * update a map keyed by each position's decimal string, then call notifyDataSetChanged so the grid
 * calls getView again. getView outlines selected tiles in red and picks each tile's image from its
 * action and, in color mode, from its value. The CUSTOM2 tile ignores that map and follows the
 * separate custom2Selected flag instead. joinSelected turns the current keys back into a
 * comma-separated string.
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

import util.ColorParser;
import app.resource.ResourceUtils;

import com.dalmeren.ui.R;
import com.dalmeren.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.model.MenuAction;

public class ActionGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MenuAction> items;
    private boolean colorMode = false;
    private boolean multiSelect = false;
    private boolean custom2Selected = false;
    /**
     * Keys are positions as strings, e.g. "3", and values are the items at those positions. In
     * multi-select, a key "0" is always kept alone.
     */
    private Map<String,MenuAction> selectedItems = new HashMap<>();

    public ActionGridAdapter(Context context, List<MenuAction> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A value holding a comma becomes a top-to-bottom gradient of its first two colors, so
     * "#FF0000,#0000FF" runs red to blue and any third color is dropped. Any other value becomes a
     * solid color. Color.parseColor throws IllegalArgumentException on text it cannot parse.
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

    /**
     * Joins the selected keys with commas, e.g. keys "2" and "5" give "2,5" or "5,2", since
     * HashMap iteration order is not fixed. With no selection it returns an empty string.
     */
    public String joinSelected(){
        StringBuffer joiner = new StringBuffer();
        for(String select:selectedItems.keySet()){
            joiner.append(select).append(",");
        }
        // Drops the trailing comma the loop adds after the last key.
        if(joiner.length()>0){
            return  joiner.deleteCharAt(joiner.length()-1).toString();
        }
        return "";
    }

    public MenuAction itemAt(int position){
        return items.get(position);
    }

    public boolean getCustom2Selected(){
        return custom2Selected;
    }

    public void setColorMode(boolean color) {
        colorMode = color;
    }

    public void setCustom2Selected(boolean selected){
        custom2Selected = selected;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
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
        // Inflates a new tile only when the grid offers no recycled view. The child views are
        // cached in a ViewHolder tag so later calls skip findViewById.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.layout_setting_grid1,null);
            holder = new ViewHolder();
            holder.rootView=convertView.findViewById(R.id.rootView);
            holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        //赋值
        MenuAction item  = items.get(position);
        // The red outline follows selectedItems on every tile except CUSTOM2, whose look is driven
        // only by custom2Selected below.
        if(selectedItems.containsKey(String.valueOf(position))&&item.getAction()!=MenuAction.ACTION_CUSTOM2){
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        }else{
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }
        // Clear, color-pad and custom tiles show fixed icons and drop any background a recycled
        // view carried.
        if (item.getAction() == MenuAction.ACTION_CLEAR) {
            holder.imageView.setImageResource(R.drawable.text_no64_ico);
            holder.imageView.setBackground(null);
        }else if(item.getAction() == MenuAction.ACTION_COLOR_PAD){
            holder.imageView.setImageResource(R.drawable.ico_color_pad);
            holder.imageView.setBackground(null);
        } else if (item.getAction() == MenuAction.ACTION_CUSTOM) {
            holder.imageView.setImageResource(R.drawable.text_add_ico);
            holder.imageView.setBackground(null);
        } else if (item.getAction() == MenuAction.ACTION_CUSTOM2) {
            if(custom2Selected){
                holder.imageView.setImageResource(R.drawable.karaok_2_line_selected);
            }else{
                holder.imageView.setImageResource(R.drawable.karaok_2_line_unselected);
            }
        }  else{
            // In color mode, a value starting with "g_" uses the drawable looked up by the item's
            // name. A value starting with "#" is drawn from the value itself, either one color or
            // a two-color gradient.
            if (colorMode) {
                if (item.getValue().startsWith("g_")) {
                    holder.imageView.setImageResource(ResourceUtils.getDrawableId(item.getName()));
                } else if (item.getValue().startsWith("#")) {
                    holder.imageView.setImageDrawable(createDrawable(item.getValue()));
                }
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

    public void selectIndex(int position){
        select(String.valueOf(position));
    }

    /**
     * Takes position strings. With multi-select each value toggles its position; without it only
     * one value is kept. Null or no values clear the selection, and the grid is redrawn in every
     * case.
     */
    public void select(String... items1){
        if(null!=items1&&items1.length>0){
            if(multiSelect){//支持多选
                //清空索引为0的位置
                selectedItems.remove(String.valueOf(0));
                for(String value:items1){
                    if(null!=value){
                        int position = ColorParser.parseInt(value);
                        // A value at index 0 replaces the whole selection and stops the loop, so
                        // select("2","0","4") leaves only "0" selected.
                        if (position == 0) {//索引为0
                            selectedItems.clear();
                            selectedItems.put(value,items.get(position));
                            break;
                        }else if(position<items.size()){
                            if(selectedItems.containsKey(value)){
                                items.get(position).setSelected(false);
                                selectedItems.remove(value);
                            }else{
                                items.get(position).setSelected(true);
                                selectedItems.put(value,items.get(position));
                            }
                        }
                    }
                }
            }else{
                selectedItems.clear();
                // With two or more values the second one is used, e.g. select("3","5") selects
                // position 5. Otherwise the first value is used.
                String value = items1.length>1?items1[1]:items1[0];
                if(null!=value){
                    int position = ColorParser.parseInt(value);
                    // An out-of-range value leaves the selection empty, because the map was
                    // cleared above.
                    if(position<items.size()){
                        selectedItems.put(value,items.get(position));
                    }
                }
            }
        }else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
