/*
 * Shows a list of templates with an icon, a caption, a download marker and a round progress ring,
 * with one checked row kept in checkedPosition. Callers drive each download through the same
 * state: markDownloading sets progress to 1, updateProgress moves it through partial rebinds, and
 * markDownloaded or markDownloadCompleted set it to 0. A tap moves the checked image at once
 * through checkedView, then selectItem applies a 200 ms debounce and skips downloading and
 * already-checked rows before it reports to the listener. updateItemState is the one place that
 * turns checkedPosition and progress into the check mark and the progress ring.
 */
package com.dalrivio.camera.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import app.imageloader2.ImageLoader2;
import com.dalrivio.publik.ui.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class TempRecorderAdapter extends BaseRVAdapter<TempRecorderAdapter.TemplateHolder> {
    private final RequestManager requestManager;
    private LayoutInflater inflater;
    /**
     * Time of the last accepted selection; rejected taps leave it unchanged.
     */
    private long lastClickTime = 0;
    /**
     * Download progress of the checked row: -1 for none, and 0 or below hides the ring; values
     * above 0 are shown on the ring.
     */
    private int progress = -1;
    private ArrayList<MideTorInfo> templates = new ArrayList<>();
    /**
     * Image view currently drawn as checked, so a tap can uncheck it directly without a full
     * rebind.
     */
    private ExtRoundRectSimpleDraweeView checkedView;

    public TempRecorderAdapter(RequestManager glideRequestManager) {
        requestManager = glideRequestManager;
    }

    private void selectItem(int position) {
        if (listener != null) {
            MideTorInfo info = getTemplate(position);
            // Re-tapping the checked row does nothing.
            if (position == checkedPosition) {
                return;
            }
            // Example: after a selection accepted at 1000 ms, a tap at 1150 (150 ms later) is
            // ignored and one at 1250 is accepted; a template mid-download is never selectable.
            if ((System.currentTimeMillis() - lastClickTime) > 200 &&
                    !info.isDownLoading()) {
                checkedPosition = position;
                listener.onValue(position, info);
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The inflater is taken from the first parent and reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = inflater.inflate(R.layout.vecamera_item_recorder_temp, viewGroup, false);
        return new TemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateHolder viewHolder, int position) {
        MideTorInfo templateInfo = getTemplate(position);
        if (null == templateInfo) {
            return;
        }

        ImageLoader2.loadWithPlaceholder(requestManager, viewHolder.imageView, templateInfo.getIconPath(),
                true, 200, 200, 1, R.drawable.vecamera_loading_template);
        viewHolder.itemView.setOnClickListener((v) -> onItemClick(position, v));
        viewHolder.captionView.setText(templateInfo.getName());

        // The marker shows for templates with no data path, except the checked one while its
        // progress is not 100; for example, a checked row at 40 hides the marker and shows the
        // ring.
        if (TextUtils.isEmpty(templateInfo.getDataPath())) {
            if (checkedPosition == position && progress != 100) {
                viewHolder.downView.setVisibility(View.GONE);
            } else {
                viewHolder.downView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.downView.setVisibility(View.GONE);
        }

        // The tap moves the visual check before selection, so the old checked image is cleared
        // without waiting for a rebind.
        viewHolder.itemView.setOnClickListener((v) -> onCheckedItemClick(viewHolder, position, v));

        updateItemState(viewHolder, position);
    }

    private void updateItemState(TemplateHolder holder, int position) {
        // The checked row records its image as checkedView, so a later tap on another row can
        // uncheck it.
        if (position == checkedPosition) {
            holder.imageView.setChecked(true);
            // A tap on another row unchecks this one, however it came to be checked.
            checkedView = holder.imageView;
            // Example: markDownloading leaves progress at 1, so the ring shows; after
            // markDownloaded it is 0 and the ring hides.
            if (progress > 0) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setChecked(false);
            holder.progressLayout.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
        }
    }

    private void onItemClick(int position, View view) {
        selectItem(position);
    }

    private void onCheckedItemClick(TemplateHolder viewHolder, int position, View view) {
        if (null != checkedView) {
            if (checkedView != viewHolder.imageView) {
                checkedView.setChecked(false);
            }
        }

        viewHolder.imageView.setChecked(true);
        checkedView = viewHolder.imageView;

        selectItem(position);
    }

    @Override
    public void onBindViewHolder(TemplateHolder viewHolder, int position, List<Object> payloads) {
        // Any non-empty payload, such as the index string from updateProgress, refreshes only
        // check and progress, without reloading the icon.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads);
            return;
        }

        updateItemState(viewHolder, position);
    }

    public void selectTemplate(MideTorInfo templateInfo) {
        if (templateInfo != null) {
            // The first template whose name matches becomes checked; if none matches, nothing
            // changes and no refresh happens.
            for (int i = 0, size = templates.size(); i < size; i++) {
                if (templateInfo.getName().equals(templates.get(i).getName())) {
                    checkedPosition = i;
                    progress = -1;
                    notifyDataSetChanged();
                    break;
                }
            }
        } else {
            // A null template clears the selection and the progress.
            checkedPosition = -1;
            progress = -1;
            notifyDataSetChanged();
        }
    }

    public void replaceTemplate(MideTorInfo templateInfo, int index) {
        // Replaces one entry in place; index must be valid for the current list.
        templates.set(index, templateInfo);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public void setTemplates(List<MideTorInfo> templates, int currentSelectIndex) {
        this.templates.clear();
        // The given templates are copied into this adapter's own list, and the checked index is
        // taken as given.
        if (templates != null && templates.size() > 0) {
            this.templates.addAll(templates);
        }
        checkedPosition = currentSelectIndex;
        notifyDataSetChanged();
    }

    public void markDownloaded(int index) {
        // Clears the item's downloading flag so it can be selected again, checks it, and sets
        // progress to 0 to hide the ring.
        getTemplate(index).setDownLoading(false);
        checkedPosition = index;
        progress = 0;
        notifyDataSetChanged();
    }

    public void markDownloadCompleted(int index) {
        getTemplate(index).setDownLoading(false);
        checkedPosition = index;
        progress = 0;
        notifyDataSetChanged();
    }

    public MideTorInfo getTemplate(int index) {
        // The index must be in range, since ArrayList.get throws otherwise.
        return templates.get(index);
    }

    public void updateProgress(int index, int progress) {
        checkedPosition = index;
        this.progress = progress;
        // Only that row is rebound, with its index as a string payload, so the partial bind path
        // runs updateItemState alone.
        notifyItemRangeChanged(index, 1, index + "");
    }

    public void markDownloading(int index) {
        // Flags the item so selectItem rejects it, checks it, and sets progress to 1 so the ring
        // appears at once.
        getTemplate(index).setDownLoading(true);
        checkedPosition = index;
        progress = 1;
        notifyDataSetChanged();
    }

    class TemplateHolder extends RecyclerView.ViewHolder {
        TextView captionView;
        ExtRoundRectSimpleDraweeView imageView;
        ImageView downView;
        ViewGroup progressLayout;
        RoundProgressBar progressBar;
        PreviewFrameLayout previewFrame;


        public TemplateHolder(View view) {
            super(view);
            this.captionView = (TextView) view.findViewById(R.id.tvItemCaption);
            this.downView = (ImageView) view.findViewById(R.id.iv_down);
            this.imageView = (ExtRoundRectSimpleDraweeView) view.findViewById(R.id.ivItemImage2);
            this.previewFrame = (PreviewFrameLayout) view.findViewById(R.id.pfl);
            // The preview frame is given an aspect ratio of 1.0, so its width and height are
            // equal.
            this.previewFrame.setAspectRatio(1.0);
            progressLayout = (ViewGroup) view.findViewById(R.id.progressLayout);
            progressBar = (RoundProgressBar) view.findViewById(R.id.progressBar);

        }
    }
}
