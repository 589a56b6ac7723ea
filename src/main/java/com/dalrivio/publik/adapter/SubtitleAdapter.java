package com.dalrivio.publik.adapter;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.WordInfoExt;

/** The subtitles of the subtitle panel in a row, each shown by its text. */
public class SubtitleAdapter extends PipListAdapter<WordInfoExt> {

    public SubtitleAdapter(RequestManager requestManager) {
    }

    @Override
    protected void bind(PipHolder holder, WordInfoExt item) {
        holder.image.setVisibility(View.GONE);
        holder.text.setText(item.getText());
    }
}
