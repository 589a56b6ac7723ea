/*
 * Shows a grid of MenuAction entries, each as a rounded image, and tracks one selected entry by
 * its id rather than by its position. Binding uses a fixed icon for the clear, color pad and
 * custom actions. Every other entry gets either a drawable resource looked up from its name, or a
 * solid or two-color swatch parsed from its value. A click on the image, selectByValue and
 * selectByPosition each store the chosen id and redraw every row, so the red highlight follows
 * that id. Only the click path notifies the listener.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ResourceUtils;

import com.dalmeren.ui.R;
import com.dalmeren.view.RoundAngleImageView;

import java.util.List;

import app.editor.model.MenuAction;

/**
 * RecyclerView适配器
 */

public class SettingItemRecyclerAdapter extends RecyclerView.Adapter<SettingItemRecyclerAdapter.ViewHolder> {
  private Context context;
  private List<MenuAction> items;
  private LayoutInflater inflater;
  private boolean iconFromName;
  private OnItemSelectListener listener;
  /**
   * Id of the highlighted entry, -1 until something is selected. Rows are matched by id, so
   * entries sharing an id are highlighted together.
   */
  private int selectedId = -1;


  public SettingItemRecyclerAdapter(Context context, List<MenuAction> items, boolean iconFromName, OnItemSelectListener listener) {
    this.context = context;
    this.items = items;
    this.iconFromName = iconFromName;
    this.listener = listener;
    inflater = LayoutInflater.from(context);
  }

  // 初始化布局
  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    // Inflated without a parent, so the layout params of the item layout's root are not applied.
    View mView = inflater.inflate(R.layout.layout_setting_grid1, null);
    return new ViewHolder(mView);
  }

  // 绑定数据
  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    final MenuAction item = items.get(position);
    if (item.getId() == selectedId) {
      holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
    } else {
      holder.rootView.setBackgroundResource(R.drawable.view_selector);
    }
    if (item.getAction() == MenuAction.ACTION_CLEAR) {
      holder.imageView.setImageResource(R.drawable.text_no64_ico);
      holder.imageView.setBackground(null);
    } else if (item.getAction() == MenuAction.ACTION_COLOR_PAD) {
      holder.imageView.setImageResource(R.drawable.ico_color_pad);
      holder.imageView.setBackground(null);
    } else if (item.getAction() == MenuAction.ACTION_CUSTOM) {
      holder.imageView.setImageResource(R.drawable.text_add_ico);
      holder.imageView.setBackground(null);
    } else {
      // With iconFromName set, the value decides the icon. A value starting with g_ still loads
      // the resource named by getName, a value starting with # becomes a color swatch, and
      // anything else leaves the image empty. Without the flag the name alone picks the resource.
      if (iconFromName) {
        if (item.getValue().startsWith("g_")) {
          holder.imageView.setImageResource(ResourceUtils.getDrawableId(item.getName()));
        } else if (item.getValue().startsWith("#")) {
          holder.imageView.setImageDrawable(parseDrawable(item.getValue()));
        } else {
          holder.imageView.setImageDrawable(null);
        }
      } else {
        holder.imageView.setImageResource(ResourceUtils.getDrawableId(item.getName()));
      }
    }
    holder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Storing the id and calling notifyDataSetChanged rebinds every visible row, which moves
        // the red background from the old selection to this one. This happens before the listener
        // is called.
        selectedId = item.getId();
        notifyDataSetChanged();
        if (listener != null) {
          listener.onSelect(item);
        }
      }
    });

  }

  // 得到总数大小
  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  // 自定义ViewHolder
  public class ViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    RoundAngleImageView imageView;

    public ViewHolder(@NonNull View view) {
      super(view);
      rootView = view.findViewById(R.id.rootView);
      imageView = view.findViewById(R.id.imageView);
    }
  }

  // 单色或以逗号分隔的上下渐变色
  private Drawable parseDrawable(String value) {
    // For example "#FF0000,#0000FF" yields a top-to-bottom gradient from red to blue, while
    // "#FF0000" yields a plain ColorDrawable. Only the first two comma parts are used, and
    // Color.parseColor throws IllegalArgumentException for a color string it does not recognise.
    Drawable drawable;
    if (value.contains(",")) {
      String[] color = value.split(",");
      drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
              new int[]{Color.parseColor(color[0]), Color.parseColor(color[1])});
    } else {
      drawable = new ColorDrawable(Color.parseColor(value));
    }
    return drawable;
  }

  public interface OnItemSelectListener {
    void onSelect(MenuAction item);
  }

  public void selectByValue(String value) {
    if (items == null)
      return;
    for (int i = 0; i < items.size(); i++) {
      // TextUtils.equals treats two nulls as equal, so a null value selects the first entry whose
      // value is null. Only the first match is taken, and no match leaves the selection unchanged.
      if (TextUtils.equals(items.get(i).getValue(), value)) {
        selectedId = items.get(i).getId();
        notifyDataSetChanged();
        break;
      }
    }
  }
  public void selectByPosition(int position) {
    // Positions outside the list are ignored and the current selection stays as it was.
    if (position<0||position>=items.size()){
      return;
    }
    selectedId = items.get(position).getId();
    notifyDataSetChanged();
  }
}
