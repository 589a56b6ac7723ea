/*
 * Binds voice items to rows and keeps two marks: the chosen voice, stored by id in selectedId, and
 * the row being auditioned, stored by position in auditionPosition. A row click moves the id and
 * rebinds every row. An audition click first checks the host text through textSource, then clears
 * the old mark with pause before marking the new row. Both clicks go out through one listener and
 * are told apart by position. updateData replaces the list, records the sort and the chosen voice,
 * and drops any audition mark.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

import app.subtitle2.TextSource;

/**
 * The dubbing voices of one category. A click on a row picks its voice (reported with the row's
 * position); the audition mark asks for the voice to read the host's current text, reported with
 * position -2, and is refused while there is no text. The voice in use is marked.
 */
public class AnchorListAdapter extends RecyclerView.Adapter<AnchorListAdapter.Holder> {

    /** The position reported for an audition request. */
    public static final int POSITION_AUDITION = -2;

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    private final Context context;
    private RequestManager glide;
    private final List<ItemVoice> voices = new ArrayList<>();
    private ISortApi sortApi;
    /**
     * Matched by id, so the mark follows the voice rather than its row; a null id matches nothing.
     */
    private String selectedId;
    /**
     * -1 means no row is auditioning.
     */
    private int auditionPosition = -1;
    private TextSource textSource;
    private OnItemClickListener listener;

    public AnchorListAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    public void setTextSource(TextSource textSource) {
        this.textSource = textSource;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateData(ArrayList<ItemVoice> list, ISortApi sortApi, ItemVoice selected) {
        voices.clear();
        if (list != null) {
            voices.addAll(list);
        }
        this.sortApi = sortApi;
        selectedId = selected == null ? null : selected.getId();
        auditionPosition = -1;
        notifyDataSetChanged();
    }

    public ISortApi getSortApi() {
        return sortApi;
    }

    /**
     * Ends the audition mark.
     */
    public void pause() {
        if (auditionPosition >= 0) {
            int old = auditionPosition;
            auditionPosition = -1;
            notifyItemChanged(old);
        }
    }

    /**
     * After release, binds fall back to resource icons because glide is null, and clicks reach no
     * listener.
     */
    public void release() {
        voices.clear();
        glide = null;
        listener = null;
        textSource = null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.vemultitrack_item_tts_anchor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemVoice voice = voices.get(position);
        holder.name.setText(voice.getName());
        holder.details.setText(voice.getDetails());
        // A URL icon wins over a resource id. The last branch clears the image so a recycled
        // holder does not keep the previous voice's icon.
        if (glide != null && !TextUtils.isEmpty(voice.getIconUrl())) {
            glide.load(voice.getIconUrl()).into(holder.icon);
        } else if (voice.getIcon() != 0) {
            holder.icon.setImageResource(voice.getIcon());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.itemView.setSelected(voice.getId() != null && voice.getId().equals(selectedId));
        holder.audition.setSelected(position == auditionPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time. It is negative while the holder is not bound to
            // a row, and then the click is dropped.
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            selectedId = voices.get(pos).getId();
            // Rebinding all rows is what clears the previously selected row, whose position is not
            // kept.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(pos, voices.get(pos));
            }
        });
        holder.audition.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            if (textSource == null || TextUtils.isEmpty(textSource.getText())) {
                Toast.makeText(context, R.string.vemultitrack_tts_text_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // pause clears and refreshes the previous audition row before the new one is marked,
            // so only one row shows the mark.
            pause();
            auditionPosition = pos;
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onItemClick(POSITION_AUDITION, voices.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView details;
        final TextView audition;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_anchor_name);
            details = itemView.findViewById(R.id.tv_anchor_details);
            audition = itemView.findViewById(R.id.tv_audition);
        }
    }
}
