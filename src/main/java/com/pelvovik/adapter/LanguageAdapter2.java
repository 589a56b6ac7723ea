/*
 * Shows ISortApi items as a single-choice list with a checkbox on each row. Clicking the row or
 * its checkbox reports the item to itemClickListener, selects it and rebinds every row. Binding
 * checks only the box at currentPosition. setLanguages picks the selection by item rather than by
 * index.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter2 extends BaseRVAdapter<LanguageAdapter2.Language2ViewHolder> {
    private List<ISortApi> languages = new ArrayList<>();
    private final Context context;

    public LanguageAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Same steps as onCheckClick: report first, then select and rebind.
     */
    private void onRowClick(int position, ISortApi languageApi, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemUpdated(position, languageApi);
        }
        currentPosition = position;
        notifyDataSetChanged();
    }

    /**
     * A CheckBox toggles itself when clicked, so clicking a checked box would uncheck it. The
     * rebind after this sets every box from currentPosition again, which leaves the clicked box
     * checked.
     */
    private void onCheckClick(int position, ISortApi languageApi, View buttonView) {
        if (itemClickListener != null) {
            itemClickListener.onItemUpdated(position, languageApi);
        }
        currentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * indexOf compares with equals and gives -1 when languageApi is absent, leaving no box
     * checked. For [en, fr, de] and fr, currentPosition becomes 1. languageList must not be null.
     */
    public void setLanguages(List<ISortApi> languageList, ISortApi languageApi) {
        languages.clear();
        languages.addAll(languageList);
        currentPosition = languageList.indexOf(languageApi);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Language2ViewHolder holder, int position) {
        ISortApi languageApi = languages.get(position);
        holder.itemText.setText(languageApi.getName());
        holder.tickRow.setOnClickListener(v -> onRowClick(position, languageApi, v));
        holder.checkBox.setOnClickListener(v -> onCheckClick(position, languageApi, v));
        // Set on every bind so a recycled row drops a stale check.
        holder.checkBox.setChecked(currentPosition == position);
    }


    @NonNull
    @Override
    public Language2ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vemultitrack_item_tts_language_layout, parent, false);
        return new Language2ViewHolder(view);
    }

    static class Language2ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout tickRow;
        TextView itemText;
        CheckBox checkBox;

        Language2ViewHolder(@NonNull View itemView) {
            super(itemView);
            tickRow = itemView.findViewById(R.id.ll_tick);
            itemText = itemView.findViewById(R.id.cbItem);
            checkBox = itemView.findViewById(R.id.tick);
        }
    }
}
