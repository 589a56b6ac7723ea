/*
 * Shows a row of ISortApi items, such as tabs or icons, with a single selection in
 * currentPosition, where -1 means none. bindItem draws each row in one of four ways: icon-only
 * mode, an empty-option icon (id "0", or the first item while firstItemSpecial), an image icon
 * when the item has a checked icon URL or resource id, or otherwise the item's name styled by
 * selection. Taps go through an IndexedClickListener kept in each view's tag. It moves the
 * selection unless the first item is locked, refreshes the old and new rows with a payload, and
 * reports the tapped index and id. Most setters redraw the whole list, but selectItem and several
 * flag setters leave redrawing to the caller.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedCallback;
import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;

/**
 * 进行排序的item适配器
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {
    /**
     * -1 means no item is selected.
     */
    private int currentPosition = -1;
    /**
     * Told the index and id of a tapped item.
     */
    private IndexedCallback<String> itemClickListener;
    /**
     * When true, bindItem hides the text layout and shows only the checked or unchecked icon.
     */
    private boolean iconOnlyMode;
    /**
     * The adapter's own copy. getItems hands out this live list.
     */
    private final ArrayList<ISortApi> items = new ArrayList<>();


    private final RequestManager requestManager;

    private Context context;
    /**
     * Applies only to text rows: the selected row gets DEFAULT_BOLD, and others get the default
     * typeface back.
     */
    private boolean boldSelected;
    private boolean showUnderline = false;
    private int selectedTextColor;
    private boolean showBadge = false;
    /**
     * When true, a tap on index 0 does not move the selection, but rows are still refreshed and
     * the listener is still called.
     */
    private boolean firstItemLocked = false;

    /**
     * Can only become true while firstItemLocked is set. Position 0 then uses the empty-option
     * layout and always shows its checked icon.
     */
    private boolean firstItemSpecial = false;

    private int unselectedTextColor;
    //是否平板布局
    private boolean padLayout;

    /**
     * False turns off both the empty-option branch and the sticker_image branch, so those items
     * fall through to the plain icon or text layouts.
     */
    private boolean hasFirstItemIcon = true;

    /**
     * If use this constructor, first item will bold selected, text color is white.
     *
     * @param context {@link Context}.
     */
    public SortAdapter(RequestManager requestManager, Context context) {
        // This constructor never sets padLayout, so it always inflates the phone layout.
        // Unselected text uses fu_menu_text_color.
        this.context = context;
        this.requestManager = requestManager;
        selectedTextColor = Color.WHITE;
        boldSelected = true;
        unselectedTextColor = ContextCompat.getColor(context, R.color.fu_menu_text_color);
    }

    public SortAdapter(Context context, RequestManager requestManager, boolean bold, boolean showUnderline) {
        this.requestManager = requestManager;
        this.context = context;
        selectedTextColor = Color.WHITE;
        boldSelected = bold;
        this.showUnderline = showUnderline;
        // These two constructors read setting_color for unselected text, and their layout choice
        // follows BaseRVAdapter.isLargeScreen.
        unselectedTextColor = ContextCompat.getColor(context, R.color.setting_color);
        //判断
        padLayout = BaseRVAdapter.isLargeScreen(context);
    }


    public SortAdapter(Context context, RequestManager requestManager, boolean bold, boolean showUnderline, int selectedTextColor) {
        this.requestManager = requestManager;
        this.context = context;
        // The only constructor that lets the caller choose the selected text color.
        this.selectedTextColor = selectedTextColor;
        boldSelected = bold;
        this.showUnderline = showUnderline;
        unselectedTextColor = ContextCompat.getColor(context, R.color.setting_color);
        //判断
        padLayout = BaseRVAdapter.isLargeScreen(context);
    }

    private void bindItem(SortViewHolder viewHolder, int position) {
        ISortApi sortApi = items.get(position);
        if (iconOnlyMode) {
            // icon only mode .
            viewHolder.layoutContainer.setVisibility(View.GONE);
            viewHolder.iconContainer.setVisibility(View.VISIBLE);
            // The choice between URL strings and resource ids rests only on the checked string. If
            // it is non-empty, the unchecked string is also loaded as a URL.
            if (!TextUtils.isEmpty(sortApi.getIconChecked())) {
                String iconResource = position == currentPosition ?
                        sortApi.getIconChecked() : sortApi.getIconUnchecked();
                ImageLoader2.loadUrl(requestManager, viewHolder.srcIcon, iconResource);
            } else {
                int iconResource = position == currentPosition ?
                        sortApi.getIconCheckedId() : sortApi.getIconUncheckedId();
                ImageLoader2.loadResource(requestManager, viewHolder.srcIcon, iconResource);
            }
            //iconOnlyMode的设置
        } else {
            viewHolder.layoutContainer.setVisibility(View.VISIBLE);

            //{@link hasFirstItemIcon} 为true 并且 item id为“0”；即无
            if (hasFirstItemIcon && ("0".equals(sortApi.getId()) || firstItemSpecial && position == 0)) {
                // item id at 0 is empty option .
                viewHolder.noneIcon.setVisibility(View.VISIBLE);
                // Empty option: the icon container and underline are hidden, and the icon strings
                // are read as drawable ids.
                viewHolder.iconContainer.setVisibility(View.GONE);
                viewHolder.underlineLayout.setVisibility(View.GONE);
                try {
                    // The checked and unchecked strings are parsed as integer resource ids. A
                    // non-numeric string throws NumberFormatException, which is caught and leaves
                    // noneIcon showing its old image.
                    int emptyIcon = currentPosition == position || firstItemSpecial ? Integer.parseInt(sortApi.getIconChecked()) : Integer.parseInt(sortApi.getIconUnchecked());
                    ImageLoader2.loadResource(requestManager, viewHolder.noneIcon, emptyIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(sortApi.getIconChecked()) || sortApi.getIconCheckedId()!=0) {
                // Image layout: chosen when the checked URL is non-empty or the checked resource
                // id is non-zero.
                viewHolder.underlineLayout.setVisibility(View.GONE);
                viewHolder.iconContainer.setVisibility(View.VISIBLE);
                viewHolder.noneIcon.setVisibility(View.GONE);
                viewHolder.srcIcon.setVisibility(View.VISIBLE);
                //处理贴图的选择
                if (hasFirstItemIcon && "sticker_image".equals(sortApi.getId()) && position == 0) {

                    try {
                        // A sticker_image item at position 0 stores numeric drawable ids in its
                        // icon strings, parsed the same way as the empty option.
                        int emptyIcon = currentPosition == position || firstItemSpecial ? Integer.parseInt(sortApi.getIconChecked()) : Integer.parseInt(sortApi.getIconUnchecked());
                        ImageLoader2.loadResource(requestManager, viewHolder.srcIcon, emptyIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On the selected row, the badge appears only if enableBadge was called. A
                    // non-zero resource id is preferred over the URL string.
                    if (currentPosition == position) {
                        if (showBadge) {
                            viewHolder.pointIcon.setVisibility(View.VISIBLE);
                        }
                        if (sortApi.getIconCheckedId() != 0) {
                            ImageLoader2.loadResource(requestManager, viewHolder.srcIcon, sortApi.getIconCheckedId());
                        } else {
                            ImageLoader2.loadUrl(requestManager, viewHolder.srcIcon, sortApi.getIconChecked());
                        }
                    } else {
                        // Unselected rows always hide the badge, even while badges are disabled.
                        viewHolder.pointIcon.setVisibility(View.GONE);
                        if (sortApi.getIconUncheckedId() != 0) {
                            ImageLoader2.loadResource(requestManager, viewHolder.srcIcon, sortApi.getIconUncheckedId());
                        } else {
                            ImageLoader2.loadUrl(requestManager, viewHolder.srcIcon, sortApi.getIconUnchecked());
                        }
                    }
                }
            } else {
                // Text layout: the fallback when no icon is present in either form.
                viewHolder.underlineLayout.setVisibility(View.VISIBLE);
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.iconContainer.setVisibility(View.GONE);
                viewHolder.noneIcon.setVisibility(View.GONE);

                String text = sortApi.getName();
                // The name is trimmed before display; for example, " Hot " shows as "Hot".
                viewHolder.nameText.setText(text.trim());

                if (currentPosition == position) {
                    viewHolder.nameText.setTextColor(selectedTextColor);
                    if (boldSelected) {
                        viewHolder.nameText.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    if (showUnderline) {
                        viewHolder.underlineIcon.setVisibility(View.VISIBLE);
                        // Both states set 14 regardless of the state, so a recycled row does not
                        // keep a different size.
                        viewHolder.nameText.setTextSize(14);
                    }
                } else {
                    viewHolder.nameText.setTextColor(unselectedTextColor);
                    if (boldSelected) {
                        // A null typeface resets the text to the default style.
                        viewHolder.nameText.setTypeface(null);
                    }
                    if (showUnderline) {
                        viewHolder.underlineIcon.setVisibility(View.INVISIBLE);
                        viewHolder.nameText.setTextSize(14);
                    }
                }
            }
        }
    }

    private String getIdAt(int position) {
        // No bounds check; the index always comes from a bound row's click listener.
        return items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {
        IndexedClickListener tag = (IndexedClickListener) holder.itemView.getTag();
        // Points the stored listener at this row before drawing, since the view may have been
        // recycled.
        tag.setIndex(position);
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With a payload, the row is redrawn without resetting its listener index. Without one,
        // RecyclerView's default forwards to the two-argument bind above.
        if (payloads != null && !payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Large screens inflate a separate pad layout, and both layouts must contain the ids that
        // SortViewHolder looks up.
        if (padLayout) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pad_sort_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_layout, parent, false);
        }
        IndexedClickListener indexedClickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                int tmp = currentPosition;
                if (tmp != index) {
                    // While the first item is locked, a tap on 0 keeps the old selection. The
                    // refreshes and the callback below still run.
                    if (!firstItemLocked || index != 0) {
                        currentPosition = index;
                    }
                    // A previous value of -1 means no row was selected, so there is nothing to
                    // clear.
                    if (tmp >= 0) {
                        // A non-null string payload makes the three-argument onBindViewHolder take
                        // the partial path.
                        notifyItemChanged(tmp, tmp + "");
                    }
                    // If the selection did not move because the first item is locked, this redraws
                    // the old row a second time.
                    notifyItemChanged(currentPosition, currentPosition + "");
                    if (itemClickListener != null) {
                        // Reports the tapped index and its id, even when a locked first item kept
                        // the selection from moving.
                        itemClickListener.onItemUpdated(index, getIdAt(index));
                    }
                }
            }
        };
        view.setOnClickListener(indexedClickListener);
        view.setTag(indexedClickListener);
        return new SortViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedById(String id) {
        // An empty or null id is ignored.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        int oldPosition = currentPosition;
        // The first matching id wins. With no match, the selection stays as it was and nothing is
        // redrawn.
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).getId())) {
                currentPosition = i;
                break;
            }
        }
        if (currentPosition != oldPosition) {
            notifyDataSetChanged();
        }
    }

    //是否显示首个item的图标
    public void setHasFirstItemIcon(boolean hasFirstItemIcon) {
        // No redraw; the change shows on the next bind.
        this.hasFirstItemIcon = hasFirstItemIcon;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        // No range check. An out-of-range value simply highlights no row, and getSelectedId then
        // falls back to the first item.
        currentPosition = position;
        notifyDataSetChanged();
    }

    static class SortViewHolder extends RecyclerView.ViewHolder {
        private final ImageView srcIcon;
        private final ImageView noneIcon;
        private final TextView nameText;
        private final FrameLayout iconContainer;
        private ViewGroup layoutContainer;
        private final ImageView pointIcon;
        private ImageView underlineIcon;
        private LinearLayout underlineLayout;

        SortViewHolder(View itemView) {
            super(itemView);
            underlineLayout = itemView.findViewById(R.id.ll_underline);
            underlineIcon = itemView.findViewById(R.id.iv_underline);
            srcIcon = itemView.findViewById(R.id.sdv_src);
            noneIcon = itemView.findViewById(R.id.sdv_none);
            nameText = itemView.findViewById(R.id.tv_name);
            iconContainer = itemView.findViewById(R.id.fl_icon);
            layoutContainer = itemView.findViewById(R.id.tvLayout);
            pointIcon = itemView.findViewById(R.id.point);
        }
    }

    public void setFirstItemLocked(boolean locked) {
        firstItemLocked = locked;
    }

    public void enableBadge() {
        // No redraw; the badge shows on the next bind of the selected row.
        showBadge = true;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFirstItemSpecial(boolean special) {
        // Honored only while the first item is locked, so setFirstItemLocked(true) has to come
        // first.
        if (firstItemLocked) {
            firstItemSpecial = special;
            notifyDataSetChanged();
        }
    }

    public void setIconOnlyMode(boolean iconOnlyMode) {
        // No redraw; the mode applies from the next bind onward.
        this.iconOnlyMode = iconOnlyMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<ISortApi> items, int defaultSelect) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        // defaultSelect is stored unchecked, and -1 means no row is selected.
        currentPosition = defaultSelect;
        notifyDataSetChanged();
    }


    public ISortApi getItem(int position) {
        // Returns null for any position outside the list.
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }


    public String getSelectedId() {
        // Example: with three items and currentPosition -1, this returns the id of item 0. An
        // empty list returns null.
        if (items.size() > 0 && currentPosition != -1 && currentPosition < items.size())
            return items.get(currentPosition).getId();
        return items.size() > 0 ? items.get(0).getId() : null;
    }

    public ArrayList<ISortApi> getItems() {
        // The live backing list, not a copy.
        return items;
    }

    public void setOnItemClickListener(IndexedCallback<String> listener) {
        this.itemClickListener = listener;
    }

    public int getCurrentPosition2() {
        // Returns the same value as getSelectedIndex.
        return currentPosition;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    /**
     * The selected position, -1 when none.
     */
    public int getSelectedIndex() {
        return currentPosition;
    }

    /**
     * Selects the item at position; the caller redraws the list.
     */
    public void selectItem(int position) {
        // Only the field changes; the caller must notify the adapter before the highlight moves.
        currentPosition = position;
    }

    public ISortApi getSelectedItem() {
        // Returns null when nothing is selected or the index is out of range.
        if (currentPosition < 0 || currentPosition >= items.size())
            return null;
        return items.get(currentPosition);
    }

}
