/*
 * Lists ISortApi items by name in a RecyclerView, drawing the selected one in orange and the rest
 * in the pad button color. A click reports the item to itemClickListener and then makes it the
 * selection.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseRVAdapter<LanguageAdapter.LanguageViewHolder> {
    private List<ISortApi> languages = new ArrayList<>();
    /**
     * Both colors are resolved once in the constructor, so binding does no resource lookups.
     */
    private int normalTextColor, selectedTextColor;
    private final Context context;

    public LanguageAdapter(Context context) {
        this.context = context;
        normalTextColor = ContextCompat.getColor(context, R.color.pad_btn_text_color);
        selectedTextColor = ContextCompat.getColor(context, R.color.main_orange);
    }

    /**
     * The listener runs before currentPosition moves, so inside the callback currentPosition still
     * holds the previous selection.
     */
    private void onLanguageClick(int position, ISortApi api, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemUpdated(position, api);
        }
        currentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * languageList must not be null, since addAll would throw. position is not range-checked, and
     * an out-of-range value leaves every row in the normal color.
     */
    public void setLanguages(List<ISortApi> languageList, int position) {
        languages.clear();
        languages.addAll(languageList);
        currentPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1.
     */
    public ISortApi getLanguage(int position) {
        return languages.get(position);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        ISortApi languageApi = getLanguage(position);
        holder.nameView.setText(languageApi.getName());
        holder.itemView.setOnClickListener(v -> onLanguageClick(position, languageApi, v));
        // The color is set on every bind so a recycled row drops a stale highlight.
        holder.nameView.setTextColor(currentPosition == position ? selectedTextColor : normalTextColor);
    }


    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language);
        }
    }
}
