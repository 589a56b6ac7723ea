/*
 * Lists text slots (ReplaceMedia) as rows with a cover image and one line of text, tracking one
 * selection in the inherited currentPosition. Click handlers are set anew on every bind and
 * capture that bind's position and slot. The first tap on a row reports onItemSelected, while a
 * second tap on the selected row or a tap on its edit icon reports onWordEdit. A tap on the time
 * icon reports onCoverEdit, and only the selected row shows those two icons. removeWordInfo and
 * removeWordTemplate drop the first slot whose word info or template id matches, clearing the
 * selection.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.MediaObject;

import java.util.ArrayList;

import app.imageloader2.ImageLoader2;

@SuppressLint("NotifyDataSetChanged")
public class ReplaceTextAdapter extends BaseRVAdapter<ReplaceTextAdapter.TextViewHolder> {
    /**
     * Own list of slot references; the slots themselves are shared with the caller and updated in
     * place.
     */
    private final ArrayList<ReplaceMedia> items = new ArrayList<>();
    private final Context context;
    private final int itemSize;
    private TextItemListener listener;
    private final RequestManager requestManager;

    public ReplaceTextAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        itemSize = CoreUtils.dip2px(context, 48);
        this.requestManager = requestManager;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(TextItemListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<ReplaceMedia> reverseMediaInfos) {
        // Selection is cleared before replacement so the index cannot refer to a different slot.
        currentPosition = -1;
        this.items.clear();
        if (null != reverseMediaInfos && reverseMediaInfos.size() > 0) {
            this.items.addAll(reverseMediaInfos);
        }
        notifyDataSetChanged();
    }

    public void removeWordInfo(WordInfoExt wordInfo) {
        if (wordInfo == null)
            return;
        // Only the first matching slot is removed; the loop must break right after remove, since
        // continuing the for-each over a changed ArrayList throws ConcurrentModificationException.
        for (ReplaceMedia media : items) {
            WordInfoExt info = media.getWordInfoExt();
            if (info != null && info.getId() == wordInfo.getId()) {
                items.remove(media);
                // Selection is dropped because every slot after the removed one shifts down by one
                // index.
                currentPosition = -1;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void removeWordTemplate(WordTemplateInfo wordTemplateInfo) {
        if (wordTemplateInfo == null)
            return;
        // Same single removal as removeWordInfo, matched on the template id instead.
        for (ReplaceMedia media : items) {
            WordTemplateInfo info = media.getWordInfoTemplate();
            if (info != null && info.getId() == wordTemplateInfo.getId()) {
                items.remove(media);
                currentPosition = -1;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public ReplaceMedia getSelectedMedia() {
        // Returns null when nothing is selected or the index is out of range.
        if (currentPosition >= 0 && currentPosition < items.size())
            return items.get(currentPosition);
        return null;
    }

    /**
     * 编辑完成之后需要调用这个方法，进行数据更新
     *
     * @param mediaObject 编辑完成之后所返回来的MediaObject对象，可以为空
     */
    public void updateMediaObject(MediaObject mediaObject) {
        if (null == mediaObject) {
            return;
        }
        // Ignored when there is no valid selection.
        if (currentPosition < 0 || currentPosition >= items.size())
            return;
        ReplaceMedia replaceMedia = items.get(currentPosition);
        replaceMedia.setMediaObject(mediaObject);
        // The media path doubles as the cover so the row shows the edited media after the refresh.
        replaceMedia.setCover(mediaObject.getMediaPath());
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        ReplaceMedia reverseMedia = items.get(position);
        ImageLoader2.loadUrlFull(requestManager, holder.coverView, reverseMedia.getCover(), false, itemSize, itemSize, 10);

        String text = reverseMedia.getText();
        // Text is set first, even when null, so a recycled row never keeps a previous slot's text.
        holder.wordText.setText(text);
        // Falls back to the first added text when the item has none.
        if (text == null && reverseMedia.getAddTextList().size() > 0) {
            holder.wordText.setText(reverseMedia.getAddTextList().get(0).getText());
        }
        // Only the selected row shows the edit and time icons; INVISIBLE rather than GONE keeps
        // every row's layout the same size.
        if (currentPosition == position) {
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.VISIBLE);
            holder.itemLayout.setSelected(true);
        } else {
            holder.editIcon.setVisibility(View.INVISIBLE);
            holder.timeIcon.setVisibility(View.INVISIBLE);
            holder.itemLayout.setSelected(false);
        }

        // Listeners are replaced on each bind, and each lambda holds the position and slot from
        // this bind.
        holder.itemLayout.setOnClickListener(v -> handleItemClick(position, reverseMedia, holder, v));
        holder.timeIcon.setOnClickListener(v -> notifyCoverEdit(holder, position, reverseMedia, v));
        holder.editIcon.setOnClickListener(v -> notifyWordEdit(holder, position, reverseMedia, v));

    }

    /**
     * Example: with row 2 selected, tapping row 4 reports onItemSelected(4, …), while tapping row
     * 2 again reports onWordEdit; in both cases the tapped row becomes selected and all rows
     * redraw.
     */
    private void handleItemClick(int position, ReplaceMedia reverseMedia, TextViewHolder holder, View v) {
        // A click on the already selected item opens the word editor
        if (currentPosition != position) {
            if (listener != null) {
                listener.onItemSelected(position, reverseMedia);
            }
        } else {
            if (listener != null) {
                // The edit icon is passed as the anchor view, not the row that was tapped.
                listener.onWordEdit(holder.editIcon, position, reverseMedia);
            }
        }
        currentPosition = position;
        notifyDataSetChanged();
    }

    private void notifyWordEdit(TextViewHolder holder, int position, ReplaceMedia reverseMedia, View v) {
        if (listener != null) {
            listener.onWordEdit(holder.editIcon, position, reverseMedia);
        }
    }

    private void notifyCoverEdit(TextViewHolder holder, int position, ReplaceMedia reverseMedia, View v) {
        if (listener != null) {
            // The edit icon is reported as the view here too, not the time icon that was tapped.
            listener.onCoverEdit(holder.editIcon, position, reverseMedia);
        }
    }


    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // No listener or tag is attached here; onBindViewHolder sets the click handlers on every
        // bind.
        View itemView = inflater.inflate(R.layout.item_text, parent, false);

        return new TextViewHolder(itemView);
    }

    public interface TextItemListener {
        void onItemSelected(int position, ReplaceMedia mediaInfo);

        void onCoverEdit(View view, int position, ReplaceMedia mediaInfo);

        void onWordEdit(View view, int position, ReplaceMedia mediaInfo);

    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;

        ImageView timeIcon;
        ImageView coverView;

        ImageView editIcon;
        TextView wordText;

        TextViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            timeIcon = itemView.findViewById(R.id.iv_time);
            coverView = itemView.findViewById(R.id.iv_cover);
            editIcon = itemView.findViewById(R.id.iv_edit);
            wordText = itemView.findViewById(R.id.tv_word);
        }
    }
}
