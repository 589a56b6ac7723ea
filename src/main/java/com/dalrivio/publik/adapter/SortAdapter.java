package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort tabs above an editing panel's list (effects, filters, stickers): one name a sort, the
 * checked one marked. A tap, or moving to the next or previous sort, checks it and reports it to the
 * click listener with its sort. Until the sorts arrive it can show one loading tab.
 */
public class SortAdapter extends BaseRVAdapter<SortAdapter.SortViewHolder> {
    private final Context context;
    private final RequestManager requestManager;
    private final ArrayList<ISortApi> items = new ArrayList<>();
    private boolean loading;

    public SortAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    /** The sorts, with the one at that position checked (-1: none). */
    public void setData(List<? extends ISortApi> list, int checked) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        loading = false;
        checkedPosition = checked;
        notifyDataSetChanged();
    }

    /** One loading tab until {@link #setData} gives the sorts. */
    public void showLoading() {
        loading = true;
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<ISortApi> getList() {
        return items;
    }

    public ISortApi getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getChecked() {
        return checkedPosition;
    }

    public void setChecked(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /** The checked sort's id, null when none. */
    public String getCurrentId() {
        ISortApi sort = getItem(checkedPosition);
        return sort == null ? null : sort.getId();
    }

    /** Checks the sort of that id; an unknown id leaves the check as it was. */
    public void setCurrentId(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(id, items.get(i).getId())) {
                setChecked(i);
                return;
            }
        }
    }

    /** Checks the sort of that type (or, failing that, of that name). */
    public void selectType(String type) {
        for (int i = 0; i < items.size(); i++) {
            ISortApi sort = items.get(i);
            if (TextUtils.equals(type, sort.getType()) || TextUtils.equals(type, sort.getName())) {
                setChecked(i);
                return;
            }
        }
    }

    public void selectNext() {
        if (checkedPosition + 1 < items.size()) {
            select(checkedPosition + 1);
        }
    }

    public void selectPrevious() {
        if (checkedPosition > 0) {
            select(checkedPosition - 1);
        }
    }

    @SuppressWarnings("unchecked")
    private void select(int position) {
        setChecked(position);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, items.get(position));
        }
    }

    /** While the list scrolls fast, images wait. */
    public void pauseLoading() {
        requestManager.pauseRequests();
    }

    public void resumeLoading() {
        requestManager.resumeRequests();
    }

    @Override
    public int getItemCount() {
        return loading ? 1 : items.size();
    }

    @NonNull
    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sort, parent, false);
        return new SortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, int position) {
        if (loading) {
            holder.name.setText(context.getString(R.string.loading));
            holder.name.setSelected(false);
            holder.itemView.setOnClickListener(null);
            return;
        }
        ISortApi sort = items.get(position);
        holder.name.setText(sort.getName());
        holder.name.setSelected(position == checkedPosition);
        holder.itemView.setOnClickListener(v -> {
            if (position != checkedPosition || allowReselect) {
                select(position);
            }
        });
    }

    static class SortViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        SortViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvSortName);
        }
    }
}
