package com.dalrivio.publik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.fragment.subtitle.adapter.FontAdapter;
import com.dalrivio.publik.model.FontItem;

import java.util.ArrayList;

/**
 * The font list of the text editors' font panel: the subtitle panel's {@link FontAdapter} under the
 * names that panel's controller calls. The controller hands it the list it shows (all fonts, or the
 * downloaded ones when filtered), so the filter and word flags change nothing here.
 */
public class TTFAdapter extends FontAdapter {

    public TTFAdapter(Context context, boolean hasFilter, RequestManager requestManager, boolean isWord) {
        super(context, requestManager);
    }

    public void setData(ArrayList<FontItem> fonts) {
        setFonts(fonts);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setChecked(int position) {
        selectPosition(position);
    }
}
