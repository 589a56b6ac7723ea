/*
 * Feeds the shared static VideoTypeList.videoTypes list into a list view, one row per category
 * showing its icon, title and optional badge. Rows are recycled through a ViewHolder kept in each
 * view's tag. Drawable names from each item are resolved to resource ids each time a row is bound.
 */
package app.function;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resource.ResourceUtils;

import com.solvalin.wordsaying.R;

import constants.VideoTypeList;

import app.account.CategoryItem;

public class FunctionAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    public FunctionAdapter(Activity context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return VideoTypeList.videoTypes.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return VideoTypeList.videoTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning here.
        return 0;
    }

    @Override
    public View getView(int androidPosition, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A fresh row is inflated and its holder stored in the tag only once; recycled rows reuse
        // the holder and skip the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_function_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CategoryItem item = getItem(androidPosition);
        int row = ResourceUtils.getDrawableId(item.icon);
        // An id of 0 means no drawable matched the name, so the default small icon is used
        // instead.
        if (row == 0)
            row = ResourceUtils.getDrawableId("ico_app_default_small");
        holder.iconView.setImageResource(row);
        holder.titleView.setText(item.title);
        row = ResourceUtils.getDrawableId(item.badge);
        // A recycled row may still carry an earlier badge, so visibility is set explicitly in both
        // branches.
        if (row != 0) {
            holder.badgeView.setImageResource(row);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        return view;
    }

    static class ViewHolder {
        // 图标
        ImageView iconView;
        // 标题
        TextView titleView;
        // 标签
        ImageView badgeView;

        ViewHolder(View view) {
            iconView = view.findViewById(com.vecore.R.id.icon);
            titleView = view.findViewById(com.vecore.R.id.title);
            badgeView = view.findViewById(R.id.badge);
        }
    }
}
