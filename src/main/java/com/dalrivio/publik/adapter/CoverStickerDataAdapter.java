/*
 * Shows sticker styles as a RecyclerView list, one row per StyleInfo, and downloads a sticker when
 * its icon is tapped before it is on the device. A tap on the icon of a sticker that is not
 * downloaded selects it and downloads a zip from the sticker's caption address. Progress is drawn
 * on the holder kept in currentHolder. A finished zip is unzipped, its config.json is parsed into
 * the sticker, and the sticker is saved through ShelterMediaManager and reported to
 * itemClickListener. A tap on a downloaded sticker's icon goes to the row's StickerClickListener,
 * which selects the row and reports it. downloadingPositions allows at most ten downloads at once
 * and blocks a second download of the same position.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.CircleProgressBarView;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.PreviewSizeUtils;
import com.dalrivio.publik.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.imageloader2.ImageLoader2;
import style.ShelterMediaManager;

public class CoverStickerDataAdapter extends BaseRVAdapter<CoverStickerDataAdapter.StickerViewHolder> {
    /**
     * Rows in display order; download callbacks look the sticker up again by position in this
     * list.
     */
    private ArrayList<StyleInfo> stickers = new ArrayList<>();
    /**
     * When true, sticker.icon is passed to the image loader as it is; when false it is read as a
     * local file path and loaded only if that file exists.
     */
    private boolean remote;
    private RequestManager requestManager;

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context, which startDownload and download need; a click can only
        // reach them after some row has been created here.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sticker, parent, false);
        StickerClickListener listener = new StickerClickListener();
        view.setOnClickListener(listener);
        // The row listener is also stored as the view's tag, so the icon listener can fetch it,
        // give it a position and call it for downloaded stickers.
        view.setTag(listener);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        // A new icon listener is made on every bind, so it carries this bind's position and
        // holder.
        StickerItemClickListener listener = new StickerItemClickListener();
        listener.bind(position, holder);

        // 判断是否为当前正在被点击的
        if (position == selectedPosition && !getSticker(position).isdownloaded) {

            // The selected row, if its sticker is not downloaded, takes over the progress bar: the
            // previous holder's bar is reset and hidden, and this holder becomes currentHolder,
            // which the download callbacks draw into. Full refreshes from startDownload and
            // clearDownloading run this step again.
            if (currentHolder != null) {
                currentHolder.progressBar.setProgress(0);
                currentHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            currentHolder = holder;
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        holder.icon.setOnClickListener(listener);
        // The border's selected state is also the only thing the payload-based partial bind
        // refreshes.
        holder.itemBorder.setSelected(selectedPosition == position);

        StyleInfo sticker = stickers.get(position);
        if (sticker != null) {
            if (remote) {
                ImageLoader2.load(requestManager, holder.icon, sticker.icon);
            } else {
                File file = new File(sticker.icon);
                if (file.exists()) {
                    ImageLoader2.load(requestManager, holder.icon, FileUtils2.getPath(file));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read, and
        // the value 101 sent by setSelectedPosition refreshes just the border, so the icon is not
        // reloaded.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // 部分更新
            final Object payload = payloads.get(0);
            if ((int) payload == 101) {
                holder.itemBorder.setSelected(selectedPosition == position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void setSelectedPosition(int position) {
        // A repeat of the current position does nothing; otherwise the old and new rows both get
        // payload 101, so only their borders toggle.
        if (position != selectedPosition) {
            int lastPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastPosition, 101);// 更新上一次选中项
            notifyItemChanged(selectedPosition, 101);// 更新当前选中项
        }
    }

    /**
     * Returns null for an index outside the list, e.g. -1 or size(), instead of throwing.
     */
    public StyleInfo getSticker(int position) {
        return position >= 0 && position < stickers.size() ? stickers.get(position) : null;
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle itemBorder;
        ImageView icon;
        CircleProgressBarView progressBar;

        StickerViewHolder(View itemView) {
            super(itemView);
            itemBorder = (ExtListItemStyle) itemView.findViewById(R.id.item_border);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            progressBar = (CircleProgressBarView) itemView.findViewById(R.id.ttf_pbar);
        }
    }

    /**
     * Positions being downloaded, stored as decimal strings; because the entries are Strings,
     * remove(String.valueOf(position)) removes by value rather than by index.
     */
    private ArrayList<String> downloadingPositions = new ArrayList<>();
    private Context context;
    /**
     * Holder whose progress bar every download callback updates, whichever download the callback
     * belongs to; it is reassigned on an icon tap and on a full rebind of the selected row.
     */
    private StickerViewHolder currentHolder;//当前正在被点击的

    private class StickerItemClickListener implements View.OnClickListener {
        private int position;
        private StickerViewHolder holder;

        void bind(int position, StickerViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            StyleInfo bubbleStyle = getSticker(position);

            // Not downloaded: select the row and start a download. Downloaded: give this position
            // to the row's StickerClickListener and let it do the selection and the item callback.
            if (!bubbleStyle.isdownloaded) {
                // Set before the download starts because download resets this holder's progress
                // bar at once.
                currentHolder = holder;
                setSelectedPosition(position);
                startDownload(position);
            } else {
                ItemClickHolder clickHolder = (ItemClickHolder) holder.itemView.getTag();
                clickHolder.setPosition(position);
                clickHolder.onClick(holder.itemView);
            }

        }
    }

    /**
     * @discription : 下载文件
     */
    private void startDownload(int position) {
        // Checks run in order: no network shows a toast; a position already downloading, an
        // out-of-range position, or ten downloads already running each return without effect.
        if (0 == CoreUtils.checkNetworkInfo(context)) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        if (downloadingPositions.contains(String.valueOf(position))) {//被点击的项是否正在下载
            return;
        }
        if (position < 0 || position >= stickers.size()) {//下标越界
            return;
        }
        //同时下载的数量
        if (downloadingPositions.size() >= 10) {
            return;
        }
        // Marked before the request so a repeat tap is ignored; the full refresh rebinds the
        // selected row, which then shows the progress bar.
        downloadingPositions.add(String.valueOf(position));
        notifyDataSetChanged();

        StyleInfo bubbleStyle = getSticker(position);
        if (bubbleStyle == null) {
            return;
        }
        // The caption is used as the download address, and its MD5 goes into the temp zip's name.
        String zipPath = FileUtils2.createTempPath("temp_" + MD5.getMD5(bubbleStyle.caption), "zip");
        download(position, bubbleStyle.caption, zipPath);
    }

    private class StickerClickListener extends ItemClickHolder {
        @Override
        public void onClick(View view) {
            // Unless allowReselect is set, a tap on the row that is already selected is ignored;
            // otherwise the row is selected and the listener gets its StyleInfo.
            if (!allowReselect && selectedPosition == position) {
                return;
            }

            setSelectedPosition(position);

            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, getSticker(position));
            }
        }
    }

    /**
     * @discription : 创建下载对象
     */
    private void download(final int position, final String urlAddr, final String desSdcardPath) {
        // The position is given to DownLoadUtils as the id, and each callback casts that id back
        // to a position.
        DownLoadUtils downloader = new DownLoadUtils(context, position, urlAddr, desSdcardPath);
        final int notifyId = 50;
        final int progressMaxValue = 100;
        downloader.setConfig(0, notifyId, progressMaxValue);
        // Needs currentHolder to be set; the icon tap sets it before startDownload.
        currentHolder.progressBar.setProgress(0);
        downloader.DownFile(new IDownListener() {

            @Override
            public void onFailed(long id, int notifyId1) {
                // Failure and cancel only release the position and hide the bar; the sticker stays
                // not downloaded, so another tap tries again.
                clearDownloading((int) id);
                currentHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onProgress(long id, int progress) {
                currentHolder.progressBar.setVisibility(View.VISIBLE);
                currentHolder.progressBar.setProgress(progress);
            }

            @Override
            public void Canceled(long id) {
                clearDownloading((int) id);
                currentHolder.progressBar.setVisibility(View.INVISIBLE);
            }


            @Override
            public void Finished(long id, String filePath) {
                onDownloadFinished((int) id, filePath);
                currentHolder.progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    private void onDownloadFinished(int position, String desSdcardPath) {
        // An id outside the list only releases the position.
        if (position < 0 || position >= stickers.size()) {
            clearDownloading(position);
            return;
        }
        StyleInfo sticker = stickers.get(position);

        File file = new File(desSdcardPath);
        // 下载成功，解压
        if (FileUtils.isExist(file)) {
            //解压到固定目录
            try {
                // The unzip folder is named by the decimal hashCode of the temp zip path, so the
                // same zip path unzips into the same folder.
                File assetsFile = new File(FileUtils2.getUnzipDir(), String.valueOf(desSdcardPath.hashCode()));
                String unzipDir = FileUtils2.getPath(assetsFile);
                String configDir = FileUtils.unzip(FileUtils2.getPath(file), unzipDir);
                if (!TextUtils.isEmpty(configDir)) {
                    // unzip returns the folder that holds the content; mlocalpath becomes that
                    // folder, the parent of config.json, and config.json is parsed into the
                    // sticker.
                    File config = new File(configDir, "config.json");
                    sticker.mlocalpath = config.getParent();

                    PreviewSizeUtils.parseConfig(config, sticker);

                    sticker.isdownloaded = true;

                    // The zip is deleted only after unzip and parsing have returned.
                    FileUtils.deleteAll(file);

                    ShelterMediaManager.getInstance().saveStyle(sticker);
                    sticker.isdownloaded = true;

                    // The listener gets the sticker as if it had been tapped, now with its local
                    // path set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, sticker);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after success, after a caught IOException and after a missing file, so the
        // position is freed and the list is refreshed in each case.
        clearDownloading(position);
    }

    /**
     * @discription : 下载结束后的清理工作
     */
    private void clearDownloading(int position) {
        // A position that is not in the list leaves it unchanged; the full refresh redraws every
        // row, including the selected row's progress bar.
        downloadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }
}
