/*
 * Shows the embedded texts of one picture-in-picture slot as a vertical list with one TextView per
 * WordInfoExt. TrackInfoAdapter creates one per row holder and refills it through setTexts each
 * time the row binds.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;

public class TrackInfoPipTextAdapter extends BaseRVAdapter<TrackInfoPipTextAdapter.PipTextHolder> {

    /**
     * The adapter's own list; setTexts refills it and never replaces it.
     */
    private ArrayList<WordInfoExt> texts = new ArrayList<>();

    @Override
    public int getItemCount() {
        return texts.size();
    }

    /**
     * Copies the given references after clearing; the argument must be non-null, since
     * ArrayList.addAll throws on null.
     */
    public void setTexts(ArrayList<WordInfoExt> texts2) {
        texts.clear();
        texts.addAll(texts2);
    }

    @Override
    public void onBindViewHolder(@NonNull PipTextHolder holder, int position) {
        WordInfoExt wordInfoExt = texts.get(position);
        holder.wordText.setText(wordInfoExt.getText());
    }

    @NonNull
    @Override
    public PipTextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pip_text,parent,false);
        return new PipTextHolder(view);
    }

    /**
     * Holds the single text view of an item_pip_text row.
     */
    public class PipTextHolder extends RecyclerView.ViewHolder {
        TextView wordText;

        public PipTextHolder(@NonNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tv_word);
        }
    }
}
