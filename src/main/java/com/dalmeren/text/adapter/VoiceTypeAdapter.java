/*
 * Binds a list of VoiceItem entries to rows inflated from layout_text_voice_type, showing each
 * item's description, head image, VIP marker and chosen marker. The list reference passed to the
 * constructor is the adapter's data. A caller-set OnVoiceTypeClickListener receives row taps along
 * with the holder's current adapter position. The context may be null at construction:
 * onCreateViewHolder then takes it from the parent, and onBindViewHolder reuses it to load
 * drawables.
 */
package com.dalmeren.text.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.voice.VoiceItem;

import com.dalmeren.ui.R;

import java.util.List;

public class VoiceTypeAdapter extends RecyclerView.Adapter<VoiceTypeAdapter.VoiceTypeViewHolder> {

    private Context context;
    /**
     * Held by reference, so the caller's later changes to this list show up once the adapter is
     * notified.
     */
    private List<VoiceItem>voiceTypes;
    private OnVoiceTypeClickListener voiceTypeListener;

    public VoiceTypeAdapter(Context context,List<VoiceItem>voiceTypes){
        this.context = context;
        this.voiceTypes = voiceTypes;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data exists.
        return voiceTypes == null ? 0 : voiceTypes.size();
    }

    @Override
    public void onBindViewHolder(final VoiceTypeViewHolder holder, int position) {
        final VoiceItem type = voiceTypes.get(holder.getAdapterPosition());
        holder.descText.setText(type.getDesc());
        holder.headIcon.setImageDrawable(ContextCompat.getDrawable(context,type.getImgResId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (voiceTypeListener != null) {
                   // The position is read at tap time, not captured at bind time, so it follows
                   // later inserts and removals. It can be RecyclerView.NO_POSITION (-1) while the
                   // row is being removed.
                   voiceTypeListener.onItemClick(view,holder.getAdapterPosition());
                }
            }

        });
        // Both visibility branches are set because holders are recycled; otherwise a row reused
        // from a VIP item would keep its icon.
        if (type.isVip()){
            holder.vipIcon.setVisibility(View.VISIBLE);
        }else{
            holder.vipIcon.setVisibility(View.GONE);
        }
        if (type.isChoose()){
            holder.chooseIcon.setVisibility(View.VISIBLE);
        }else{
            holder.chooseIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public VoiceTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Fallback for a null constructor context; once set here, onBindViewHolder also uses it
        // for drawables.
        if (context == null) {
            context = parent.getContext();
        }
        return new VoiceTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_text_voice_type, parent, false));
    }

    class VoiceTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView chooseIcon;
        private ImageView headIcon;
        private TextView  descText;
        private ImageView vipIcon;

        public VoiceTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            chooseIcon = (ImageView) itemView.findViewById(R.id.text_item_voice_type_choose);
            headIcon = (ImageView) itemView.findViewById(R.id.text_item_voice_type_head);
            descText = (TextView) itemView.findViewById(R.id.text_item_voice_type_desc);
            vipIcon = (ImageView) itemView.findViewById(R.id.text_item_voice_type_vip);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops tap callbacks, because onClick checks for
     * null.
     */
    public void setVoiceTypeOnListener(OnVoiceTypeClickListener listener) {
        this.voiceTypeListener = listener;
    }

    public interface OnVoiceTypeClickListener {
        void onItemClick(View view, int position);
    }
}
