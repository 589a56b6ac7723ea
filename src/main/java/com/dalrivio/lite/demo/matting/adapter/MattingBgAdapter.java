/*
 * Shows the matting background choices in a RecyclerView, highlights the selected one and
 * downloads remote entries when they are picked. Indices 0 and 1 are fixed entries that never
 * download. A click on a higher index that has no local path starts a download through
 * selectAndProDownload, and that position also serves as the download task id. Positions with a
 * download in flight are kept as strings in pros, while pos and pro track the one download whose
 * progress ring is drawn. When a download finishes, downloadFinish stores the file path and
 * reports the item to the click listener if it is still selected.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.ExportListener2;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import app.imageloader2.ImageLoader2;

public class MattingBgAdapter extends BaseRVAdapter<MattingBgAdapter.ItemViewHolder> {

    private final RequestManager requestManager;
    private Context context;
    /**
     * The adapter's own copy of the list. setItems copies the caller's elements, so later changes
     * to the caller's list need another setItems call.
     */
    private ArrayList<ExportListener2> items = new ArrayList<>();
    /**
     * Positions of downloads in flight, stored as decimal strings; used to avoid starting the same
     * download twice and capped at 10 entries.
     */
    private ArrayList<String> pros = new ArrayList<>();
    private String localBackgroundUrl = null;

    public MattingBgAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.context = context;
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ShapeableImageView sdvSrc;
        private TextView tvName;
        private ImageView ivProgress;
        private RoundProgressBar rpbProgress;

        public ItemViewHolder(View itemView) {
            super(itemView);
            sdvSrc = itemView.findViewById(com.dalrivio.lite.R.id.sdv_src);
            tvName = itemView.findViewById(com.dalrivio.lite.R.id.tvName);
            ivProgress = itemView.findViewById(com.dalrivio.lite.R.id.iconBg);
            rpbProgress = itemView.findViewById(com.dalrivio.lite.R.id.progressBar);

        }
    }

    class ItemClickListener extends ItemClickHolder {


        @Override
        public void onClick(View v) {
            // Clicking the already selected item is ignored except at indices 0 and 1, which can
            // be re-sent. For example, with 3 selected a click on 3 returns here, while with 1
            // selected a click on 1 goes on.
            if (selectedPosition == mPos && selectedPosition != 1 && !(mPos == 0)) {
                return;
            }
            selectedPosition = mPos;
            // not downloaded yet
            if (selectedPosition > 1 && TextUtils.isEmpty(getItem(selectedPosition).getLocalPath())) {
                selectAndProDownload(mPos);
            } else {
                // Indices 0 and 1, and any item that already has a local path, go straight to the
                // listener without a download.
                itemClickListener.onItemClick(mPos, getItem(selectedPosition));
            }
            // Rebinds every row so that both the old and the new selection highlight are redrawn.
            notifyDataSetChanged();
        }
    }

    /**
     * Percent shown on the ring for the download at pos: reset to 0 when a download starts, fails
     * or is cancelled, and set to 100 on finish.
     */
    private int pro = 1;

    /**
     * Replaces the contents and the selection in one step. Null or empty input leaves the list
     * empty, and a pos of -1 selects nothing.
     */
    public void setItems(ArrayList<ExportListener2> items, int pos) {
        this.items.clear();
        if (items != null && items.size() > 0)
            this.items.addAll(items);
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ItemClickListener clickListener = (ItemClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        // Both indicators are hidden first because holders are recycled and may still show a
        // previous row's state.
        holder.rpbProgress.setVisibility(View.GONE);
        holder.ivProgress.setVisibility(View.GONE);
        if (position == selectedPosition) {
            holder.tvName.setSelected(true);
            // The ring appears only on the selected row, and only when that row is the download
            // tracked by pos.
            if (selectedPosition > 1 && pos == position) {
                holder.rpbProgress.setProgress(pro);
                holder.rpbProgress.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tvName.setSelected(false);
        }
        holder.sdvSrc.setStrokeColor(AppCompatResources.getColorStateList(context, selectedPosition == position ?
                com.dalrivio.lite.R.color.vepub_main_hl_color : com.dalrivio.lite.R.color.transparent));
        final ExportListener2 entity = getItem(position);
        // Other downloadable rows that have no file get the ivProgress marker instead of the ring.
        if (position > 1 && TextUtils.isEmpty(entity.getLocalPath()) && pos != position) {
            holder.ivProgress.setVisibility(View.VISIBLE);
        }
        // Rows built from a drawable resource load it locally; all other rows load their cover
        // URL.
        if (entity.getDrawableId() != 0) {
            ImageLoader2.loadDrawable(requestManager, holder.sdvSrc, entity.getDrawableId());
            if (position == 1 && localBackgroundUrl != null) {
                loadImage(holder.sdvSrc, localBackgroundUrl);
            }
        } else {
            ImageLoader2.loadUrl(requestManager, holder.sdvSrc, entity.getCover());
        }
        holder.tvName.setText(entity.getName());
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full rebind. Any payload means only the progress changed,
        // so only the ring is updated.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.rpbProgress.setProgress(pro);
        }
    }

    private void loadImage(ImageView draweeView, String path) {
        ImageLoader2.loadWithPlaceholder(requestManager, draweeView, path, true, 150, 150, 2, R.drawable.vepub_ve_default);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.dalrivio.lite.R.layout
                .velite_item_matting_bg_layout, parent, false);
        ItemClickListener listener = new ItemClickListener();
        view.setOnClickListener(listener);
        // The listener is stored as the view's tag so that onBindViewHolder can update its
        // position when the holder is reused.
        view.setTag(listener);
        return new ItemViewHolder(view);
    }

    public void setSelectedPosition(int poss) {
        selectedPosition = poss;
        notifyDataSetChanged();
    }

    private ExportListener2 getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Position whose download drives the ring, or -1 when none is tracked. Each call to
     * selectAndProDownload takes it over, so only the latest download reports progress.
     */
    private int pos = -1;

    /**
     * pos and pro are reset before any guard, so even a rejected call moves the ring to this
     * position at 0. Without a network a toast is shown, but the request still goes on to the
     * download.
     */
    public void selectAndProDownload(int position) {
        this.pos = position;
        pro = 0;

        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, com.dalrivio.lite.R.string.please_check_network);
        }

        // A position already in pros is not downloaded twice, and the cap of 10 limits how many
        // downloads run at once.
        if (pros.contains(String.valueOf(position)))
            return;
        if (position < 0 || position >= items.size())
            return;
        if (pros.size() >= 10) {
            return;
        }
        pros.add(String.valueOf(position));
        notifyDataSetChanged();
        final ExportListener2 entity = getItem(position);
        if (entity == null)
            return;
        if (TextUtils.isEmpty(entity.getLocalPath())) {
            String filePath = FileUtils2.getDownloadPath(entity.getUrl());
            downloadFile(position, entity.getUrl(), filePath);
        } else {
            itemClickListener.onItemClick(position, entity);
        }
    }

    private void downloadFile(final int position, final String url, String filePath) {
        notifyDataSetChanged();
        // The position is passed as the task id. Each callback casts it back to int to find its
        // row and to compare it with pos.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, filePath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long taskId) {
                if ((int) taskId == pos) {
                    pos = -1;
                    pro = 0;
                }
                removePro((int) taskId);
            }

            @Override
            public void onProgress(long taskId, int progress) {
                // Progress from downloads other than the tracked one is dropped, so only one ring
                // moves.
                if ((int) taskId != pos) {
                    return;
                }
                pro = progress;
                MattingBgAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void Finished(long taskId, String filePath) {
                // Only the tracked download resets pos and sets pro, but every finished task is
                // passed on so that its path is stored.
                if ((int) taskId == pos) {
                    pos = -1;
                    pro = 100;
                }
                downloadFinish((int) taskId, url, filePath);

            }

            @Override
            public void onFailed(long taskId, int position) {
                if ((int) taskId == pos) {
                    pro = 0;
                    pos = -1;
                }
                removePro((int) taskId);
            }
        });
    }

    /**
     * setItems may replace the list while a download runs, so the position is checked again and
     * the item there must still have the downloaded url. The entry always leaves pros, whether or
     * not the path is stored.
     */
    private void downloadFinish(int position, String url, String filePath) {
        if (position < 0 || position >= items.size() || !TextUtils.equals(url, getItem(position).getUrl())) {
            removePro(position);
            return;
        }
        final ExportListener2 entity = getItem(position);
        entity.setLocalPath(filePath);
        items.set(position, entity);
        // The item is applied automatically only if it is still the selected one when its file
        // arrives.
        if (selectedPosition == position && itemClickListener != null) {

            itemClickListener.onItemClick(position, entity);
        }
        removePro(position);
    }

    private void removePro(int p) {
        // Passing a String calls List.remove(Object), so the entry is matched by value and not
        // treated as an index.
        pros.remove(String.valueOf(p));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
