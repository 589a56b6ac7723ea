/*
 * Lists font backgrounds with a cover and a state image, and downloads a background's file before
 * it can be picked. An entry with id -1 shows a built-in cover and counts as present. Any other
 * entry whose file is missing at getPath() shows a download icon, and tapping it queues a download
 * into that path. When the download finishes, the listener gets the same onItemClick a tap on a
 * present entry sends. The tick follows selectedPosition, which the caller sets.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.RectProgressView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.List;

public class SettingFontSelectAdapter extends RecyclerView.Adapter<SettingFontSelectAdapter.SettingFontViewHolder> {

    /**
     * -1 means no row is ticked until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private Context context;
    private LayoutInflater inflater;
    private List<Background> backgrounds;
    /**
     * Holds only the most recently started request; each new download overwrites it.
     */
    private DownloadRequest downloadTask;
    /**
     * Static and created lazily by the first constructor call; later instances reuse it.
     */
    private static DownloadQueue downloader;

    private ItemClickListener listener;

    public SettingFontSelectAdapter(Context context, List<Background> backgrounds){
        this.context = context;
        this.backgrounds = backgrounds;
        inflater = LayoutInflater.from(context);
        // One queue serves all these adapters. Its size decides whether a new download may start in
        // DownloadClickListener.
        if (downloader == null) {
            downloader = NoHttp.newDownloadQueue();
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here.
        return backgrounds.size();
    }

    @NonNull
    @Override
    public SettingFontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_font_item, parent, false);
        return new SettingFontViewHolder(view);
    }

    private void downloadBackground(final int position, final RectProgressView progressView){
        Background bg = backgrounds.get(position);

        String localPath = bg.getPath();
        // The local path is split at its last slash into a folder and a file name. For example
        // "/data/fonts/a.ttf" gives the folder "/data/fonts" and the file "a.ttf".
        int splitIndex = localPath.lastIndexOf("/");
        //创建下载请求
        downloadTask = new DownloadRequest(bg.getCover(), RequestMethod.GET,
                localPath.substring(0, splitIndex), localPath.substring(splitIndex + 1), true, true);

        //开始下载
        downloader.add(1, downloadTask, new DownloadListener() {
            @Override
            public void onFinish(int what,String msg) {
                progressView.setVisibility(View.GONE);
                // The size check keeps a list that shrank or was cleared from throwing when this
                // late callback arrives. On success the listener gets the item just as a tap on a
                // downloaded entry would send it.
                if(listener != null && backgrounds != null && backgrounds.size() > position){
                    listener.onItemClick(position, backgrounds.get(position));
                }
            }
            @Override
            public void onCancel(int what) {
                progressView.setVisibility(View.GONE);
                // Tells the user the download was cancelled; the listener is not called.
                Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int what, int download, long count, long speed) {
                // The download value is passed straight to the progress view while it still shows
                // this item.
                if(Integer.valueOf(position).equals(progressView.getTag())){
                    progressView.setProgress(download);
                }
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                // An error only logs, hides the progress view and shows a toast. No rebind
                // happens, so the row keeps its download click handler and another tap tries
                // again.
                exception.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long beforeLength,
                          Headers header, long allCount) {
                // The progress view appears only once the download starts. onFinish, onCancel and
                // onDownloadError hide it again.
                if(Integer.valueOf(position).equals(progressView.getTag())){
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull final SettingFontViewHolder holder, int position) {
        final Background bg = backgrounds.get(holder.getAdapterPosition());
        // A recycled holder keeps its old tag. If it last showed another position, any visible
        // progress belonged to that item's download and is hidden. Rebinding the same position
        // leaves a running bar visible.
        if(!Integer.valueOf(position).equals(holder.progressView.getTag())){
            holder.progressView.setVisibility(View.GONE);
        }
        holder.progressView.setTag(position);

        // id -1 marks the built-in default font, which has no remote cover and no file to
        // download.
        if(bg.getId() == -1){
            com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.icon_default_font)
                    .into(holder.coverView);
        }else{
            com.bumptech.glide.Glide.with(context)
                    .load(bg.getSmallCover())
                    .into(holder.coverView);
        }

        //不存在的背景
        if(bg.getId() != -1 && !FileUtils2.exists(bg.getPath())){
            com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.download_ico)
                    .into(holder.stateView);
            // The handler captures this bind's position and progress view for the download
            // callbacks to use.
            holder.itemView.setOnClickListener(new DownloadClickListener(position, holder.progressView));
        }else{
            // Entries that are present show a tick only at selectedPosition. Tapping one reports
            // it without selecting it, so the caller must call setSelectedPosition.
            if(selectedPosition == holder.getAdapterPosition()){
                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.checkbox_32px_ico)
                        .into(holder.stateView);
            }else{
                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.checkbox_32px_nor)
                        .into(holder.stateView);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(holder.getAdapterPosition(),backgrounds.get(holder.getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh redraws the old and new ticked rows. It also rebinds every row and checks
        // again which files exist, so a finished download loses its download icon.
        notifyDataSetChanged();
    }

    class SettingFontViewHolder extends RecyclerView.ViewHolder{
        ImageView coverView;
        ImageView stateView;
        RectProgressView progressView;
        public SettingFontViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.img_view);
            stateView = itemView.findViewById(R.id.state_img);
            progressView = itemView.findViewById(R.id.progress_view);
        }
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Bound to one row's position and progress view when the row is bound. A later bind of the
     * recycled row replaces it with a new handler.
     */
    private class DownloadClickListener implements View.OnClickListener{
        private int position;
        private RectProgressView progressView;
        public DownloadClickListener(int position, RectProgressView progressView){
            this.position = position;
            this.progressView = progressView;
        }
        @Override
        public void onClick(View v) {
            // Only one download at a time
            if(downloader.size() > 0){
                // Tells the user a download is already in progress and to try later; the tap is
                // otherwise ignored.
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
            }else{
                downloadBackground(position, progressView);
            }
        }
    }
}
