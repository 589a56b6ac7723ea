/*
 * Shows effect templates as preview cards in one of two modes, chosen by setSameStyle. In the
 * default mode each card summarises how many videos, pictures and texts the template takes, and it
 * shows a repeat switch only for templates with no video or text slots. In same-style mode it
 * shows just a scaled cover, hides the switch and uses a different button label. Each view keeps
 * one click listener in its tag, and bindItem retargets it to the current position and holder. A
 * tap on the preview button reports the item, with the switch state, to onItemClickListener.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.vecore.base.lib.ui.ExtTextView;
import com.dalrivio.lite.R;
import com.dalrivio.lite.ui.exoplayer.ExtExoPlayerView;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.publik.utils.TimeUtils;
import app.imageloader2.ImageLoader2;

import java.util.List;

/**
 * @describe 特效预览
 */

public class AEPreviewAdapter extends BasePageAdapter<MideTorInfo> {
    private final RequestManager requestManager;
    private String tag = "AEModeAdapter";
    private LayoutInflater inflater;
    /**
     * The mode applies to a row the next time that row is bound.
     */
    private boolean sameStyle = false;

    public AEPreviewAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    private void bindItem(ViewHolder holder, int position) {
        PreviewClickListener clickHolder = (PreviewClickListener) holder.itemView.getTag();
        clickHolder.setPosition(position);
        // The holder is stored as well so the click can read that row's repeat switch.
        clickHolder.setHolder(holder);
        MideTorInfo info = getItem(position);
        if (info != null) {
            if (sameStyle) {
                // Same-style cards load the icon at 60% of the cover size, so 1080x1920 becomes
                // 648x1152.
                ImageLoader2.loadScaledImage(requestManager, holder.thumbnail, info.getIconPath(), false, (int) (info.getCoverWidth() * 0.6f), (int) (info.getCoverHeight() * 0.6f), 1);
                holder.repeatSwitch.setVisibility(View.GONE);
                holder.previewButton.setText(R.string.veliteuisdk_same_style);
            } else {
                holder.bindMedia(info, requestManager);
                holder.previewButton.setText(R.string.veliteuisdk_cut_same);
                // Applies the same visibility rule as bindMedia: the switch shows only when the
                // template has no video slots and no text slots.
                holder.repeatSwitch.setVisibility(info.getTextNum() == 0 && info.getVideoNum() == 0 ? View.VISIBLE : View.GONE);
            }
            // The name is shown after an "@ " prefix.
            holder.nameView.setText(String.format("@ %s", info.getName()));
        }
    }


    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            bindItem((ViewHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder, footerState);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload rebinds a card fully, but redraws the footer only when the first
        // payload is the integer 3.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof ViewHolder) {
                bindItem((ViewHolder) holder, position);
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder rightViewHolder = (FooterViewHolder) holder;
                int n;
                if (payloads.size() > 0) {
                    n = (int) payloads.get(0);
                    if (n == 3)
                        bindFooter(rightViewHolder, footerState);
                }
            }

        }
    }


    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a card and type 1 is the footer; any other type returns null.
        if (viewType == 0) {
            if (inflater == null)
                inflater = LayoutInflater.from(parent.getContext());
            View layout = inflater.inflate(R.layout.veliteuisdk_item_ae_holder_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(layout);
            PreviewClickListener previewClickListener = new PreviewClickListener();
            // Only the preview button responds to taps, not the whole card. The listener still
            // sits in the root view's tag so bindItem can find it.
            viewHolder.previewButton.setOnClickListener(previewClickListener);
            layout.setTag(previewClickListener);
            return viewHolder;
        } else if (viewType == 1) {
            return createFooterHolder(parent);
        }
        return null;
    }


    class PreviewClickListener extends ItemClickHolder {
        private ViewHolder holder;

        public PreviewClickListener() {
        }

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            selectedPosition = position;
            if (onItemClickListener != null) {
                MideTorInfo info = getItem(position);
                // The switch state is copied into the item when the button is tapped, so the
                // listener receives the user's repeat choice together with the template.
                info.setEnableRepeat(holder.repeatSwitch.isChecked());
                onItemClickListener.onItemClick(position, info);
            }
        }
    }

    public static class ViewHolder extends PageViewHolder {
        public ImageView thumbnail;
        public ExtExoPlayerView player;
        private Switch repeatSwitch;
        private TextView nameView;
        private TextView mediaView;
        private ExtTextView previewButton;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) TimeUtils.findView(itemView, R.id.ivItemImage);
            player = (ExtExoPlayerView) TimeUtils.findView(itemView, R.id.exoPlayer);
            // The player is initialised only when the inflated layout contains one.
            if (player != null) {
                player.init();
            }
            mediaView = (TextView) TimeUtils.findView(itemView, R.id.aeMedia);
            repeatSwitch = (Switch) TimeUtils.findView(itemView, R.id.swAERepeat);
            previewButton = (ExtTextView) TimeUtils.findView(itemView, R.id.btnPreview);
            nameView = (TextView) TimeUtils.findView(itemView, R.id.tv_name);

        }


        private boolean isEmptyMedia(MideTorInfo aeInfo) {
            return aeInfo.getVideoNum() == 0 && aeInfo.getTextNum() == 0;
        }


        /**
         * Builds the slot summary in order: the video count, then the picture count joined by a
         * separator string when videos come before it, then the text note on a new line if
         * anything precedes it. With 2 videos, 3 pictures and text slots, the summary reads: video
         * phrase, separator, picture phrase, line break, text note.
         */
        void bindMedia(MideTorInfo aeInfo, RequestManager requestManager) {
            ImageLoader2.loadScaledImage(requestManager, thumbnail, aeInfo.getIconPath(), false, (int) (aeInfo.getCoverWidth() * 0.6f), (int) (aeInfo.getCoverHeight() * 0.6f), 2);
            StringBuffer stringBuffer = new StringBuffer();
            Resources resources = itemView.getContext().getResources();
            if (aeInfo.getVideoNum() > 0) {
                stringBuffer.append(resources.getString(R.string.veliteuisdk_ae_mode_media, aeInfo.getVideoNum()));
            }
            if (aeInfo.getPicNum() > 0) {
                String and = aeInfo.getVideoNum() > 0 ? resources.getString(R.string.velite_and) : "";
                stringBuffer.append(and + resources.getString(R.string.veliteuisdk_ae_media_image, aeInfo.getPicNum()));
            }

            if (aeInfo.getTextNum() > 0) {
                String and2 = stringBuffer.length() > 0 ? "\n" : "";
                stringBuffer.append(and2 + resources.getString(R.string.veliteuisdk_ae_media_word));
            }
            mediaView.setText(stringBuffer.toString());
            // The switch is reset to off on each bind, so a recycled card does not carry over
            // another template's repeat choice.
            repeatSwitch.setChecked(false);
            repeatSwitch.setVisibility(isEmptyMedia(aeInfo) ? View.VISIBLE : View.GONE);


        }

    }


    public void setSameStyle(boolean sameStyle) {
        this.sameStyle = sameStyle;
    }

    public void replaceItem(int position, MideTorInfo info) {
        // Replaces the entry in place by removing it and adding the new one at the same index.
        // Positions at or past the end are ignored, and the view is not refreshed here.
        if (position < dataList.size()) {
            dataList.remove(position);
            dataList.add(position, info);
        }
    }

    public MideTorInfo getItem(int position) {
        // Returns null for positions past the end of dataList, such as the footer's position.
        if (dataList.size() > position) {
            return dataList.get(position);
        }
        return null;
    }
}
