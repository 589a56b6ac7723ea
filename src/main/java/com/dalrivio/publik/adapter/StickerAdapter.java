/*
 * Shows each sticker of a list as one icon loaded through the request manager, with the holder's
 * text view always hidden; the context is not kept.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.StickerInfo;

/** The stickers of the sticker panel in a row, each shown by its icon. */
public class StickerAdapter extends PipListAdapter<StickerInfo> {

    private final RequestManager requestManager;

    public StickerAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    protected void bind(PipHolder holder, StickerInfo item) {
        holder.text.setVisibility(View.GONE);
        // A sticker with no icon clears the image, so a recycled holder does not keep the previous
        // sticker's picture.
        if (!TextUtils.isEmpty(item.getIcon())) {
            requestManager.load(item.getIcon()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
    }
}
