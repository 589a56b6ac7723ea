/*
 * Shows a list of fonts in which row 0 is a text entry and each later row shows the font's icon
 * and its download state. Each row's click listener is stored in the row view's tag and is rebound
 * to the current position and child views on every bind, so a tap reaches startDownload with the
 * views of the tapped row. Running downloads live in a map keyed by font id. The download
 * callbacks update or remove entries there and refresh the list, and bind reads the map to choose
 * between the progress ring, the download icon and the selected styling. A finished font is saved
 * through FontManager2 and announced with a local broadcast.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.ui.CircleProgressBarView;
import com.pelvovik.ui.DownBgView;
import com.pelvovik.ui.ExtListItemStyle;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

import app.media.PathUtils2;
import app.media.TimeUtils;

import app.font.FontManager2;

import app.imageloader2.ImageLoader2;

/**
 * @Description 字体适配器
 */
public class FontAdapter extends BaseRVAdapter<FontAdapter.FontViewHolder> {
    private Context context;
    /**
     * Running downloads keyed by TtfInfo.id rather than by row position, so an entry still matches
     * its font when rows are reused. An entry exists from startDownload until a cancel, failure or
     * finish callback removes it.
     */
    private SparseArray<DownloadState> downloadTasks;
    private ArrayList<TtfInfo> ttfList;
    private RequestManager glideManager;

    public FontAdapter(Context context, ArrayList<TtfInfo> ttfList, RequestManager glideManager) {
        this.context = context;
        this.ttfList = ttfList;
        this.glideManager = glideManager;
        downloadTasks = new SparseArray<>();
    }

    @Override
    public int getItemCount() {
        return ttfList.size();
    }

    public TtfInfo getItem(int pos) {
        return ttfList.get(pos);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        // The listener was set as the view tag in onCreateViewHolder. Rebinding it here keeps its
        // position and view references in step with recycled holders.
        ItemClickListener tag = (ItemClickListener) holder.itemView.getTag();
        tag.bind(position, holder.stateView, holder.bgView, holder.progressBar);
        TtfInfo ttf = ttfList.get(position);
        // Row 0 is the local entry: it shows local_path as text and never offers a download.
        if (position == 0) {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(ttf.local_path);
            holder.imageView.setVisibility(View.GONE);
            int width = holder.imageView.getWidth();
            int height = holder.imageView.getHeight();
            ImageLoader2.loadImage(glideManager, holder.imageView, "", false, width, height, 1);
        } else {
            holder.textView.setText("");
            holder.textView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(ttf.icon).into(holder.imageView);
        }
        // Both overlays are hidden first so a recycled holder does not keep the icon or background
        // of the row it showed before.
        holder.stateView.setVisibility(View.GONE);
        holder.bgView.setVisibility(View.GONE);
        // 描边和背景色
        holder.styleView.setSelected(currentPosition == position);
        // This is the default background; only a selected row that needs no download replaces it
        // below.
        holder.styleView.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));

        // 是否需要下载
        if (!ttf.isdownloaded() && position != 0) {
            DownloadState downloadState = downloadTasks.get(ttf.id);
            // 下载中
            if (downloadState != null) {
                holder.stateView.setVisibility(View.GONE);
                holder.bgView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(downloadState.getProgress());
            } else {
                // 待下载
                holder.stateView.setImageResource(R.drawable.down);
                holder.stateView.setVisibility(View.VISIBLE);
                //解决复用问题，居然是中间图标
                holder.bgView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
            // A downloaded (or row 0) row that is selected gets the title bar colour as its
            // background, on top of the selected border.
            if (currentPosition == position) {
                holder.styleView.setBackColor(ContextCompat.getColor(context, R.color.fragment_titlebar_bg));
            }
        }
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
        // One listener is created per view and kept as the tag, so onBindViewHolder can rebind it
        // without allocating.
        ItemClickListener listener = new ItemClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new FontViewHolder(view);
    }

    /**
     * Handles taps using the row position and the row's state icon, background and progress views
     * as they were last bound.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private ImageView imageView;
        private CircleProgressBarView progressBar;
        private DownBgView bgView;

        public void bind(int position, ImageView imageView, DownBgView bgView, CircleProgressBarView progressBar) {
            this.position = position;
            this.imageView = imageView;
            this.progressBar = progressBar;
            this.bgView = bgView;
        }

        @Override
        public void onClick(View v) {
            // Row 0 goes straight to the item listener without any download check.
            if (position == 0) {
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(position, getItem(position));
                }
                return;
            }
            TtfInfo ttf = getItem(position);
            if (ttf == null)
                return;
            //已下载
            if (ttf.isdownloaded()) {
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(position, getItem(position));
                }
            } else {
                // Passes this row's views so the progress ring appears at once, before the first
                // progress callback refreshes the list.
                startDownload(position, imageView, bgView, progressBar);
            }
        }

    }

    public void startDownload(final int position, ImageView view, DownBgView bgView, CircleProgressBarView progressBar) {
        // Returns once four tasks are tracked. With three or fewer a new one may start, so at most
        // four run at once.
        if (downloadTasks.size() > 3) {
            return;
        }
        if (context != null) {
            // A result of 0 is treated as no network, which ends the request with a toast. With a
            // null context the check is skipped.
            int network = CoreUtils.checkNetworkInfo(context);
            if (network == 0) {
                TimeUtils.showToast(context, R.string.please_check_network);
                return;
            }
        }
        final TtfInfo info = getItem(position);
        if (info == null || info.isdownloaded()) {
            return;
        }
        // A second tap on a font that is already downloading is ignored.
        if (downloadTasks.get(info.id) != null) {
            return;
        }
        String localPath;
        // A URL containing ".zip" or "zipp" counts as an archive and goes to a temp zip file.
        // Otherwise a font with code "a" is written straight into the font directory as "a.ttf".
        if (!info.url.contains(".zip") && !info.url.contains("zipp")) {
            //localPath字体
            localPath = PathUtils2.getFilePath(PathUtils2.getFontDir(), info.code + ".ttf");
        } else {
            //取zip
            localPath = PathUtils2.getTempFilePath("temp_" + info.code, "zip");
        }
        // The font id is the task id, so each callback casts its long id back to int to find the
        // same downloadTasks entry.
        DownLoadUtils download = new DownLoadUtils(context, info.id, info.url, localPath);
        download.setConfig(0, 10, 500);
        download.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                // 任务异常  标记为 未下载.  即下载图标
                downloadTasks.remove((int) id);
                // Removing the entry and refreshing makes bind show the download icon again.
                notifyDataSetChanged();
            }

            @Override
            public void onProgress(long id, int progress) {
                // Progress for an entry that was already removed is ignored, but the list is still
                // refreshed.
                DownloadState downloadState = downloadTasks.get((int) id);
                if (downloadState != null) {
                    downloadState.progress = progress;
                }
                notifyDataSetChanged();
            }

            @Override
            public void Finished(long id, String path) {
                //如果是ttf字体，直接配置
                if (path.endsWith("ttf")) {
                    info.local_path = path;
                } else {
                    //解压zip包取ttf字体路径
                    try {
                        // The archive must hold code + ".ttf" under the returned directory. If
                        // unzipping throws, the task is cleared and nothing is saved or
                        // broadcast.
                        String dir = FileUtils.unzip(path, PathUtils2.getFontDir());
                        info.local_path = PathUtils2.getFilePath(dir, info.code + ".ttf");
                    } catch (IOException e) {
                        e.printStackTrace();
                        downloadTasks.remove((int) id);
                        notifyDataSetChanged();
                        return;
                    }
                }
                // The entry is cleared and the font record updated before the refresh, so bind
                // finds no running task for this font.
                downloadTasks.remove((int) id);
                FontManager2.getInstance().updateTtf(info);
                notifyDataSetChanged();
                if (context != null) {
                    // Receivers get the font path under "ttf_item" and the row clicked under
                    // "ttf_item_position".
                    Intent intent = new Intent("action_ttf");
                    intent.putExtra("ttf_item", info.local_path);
                    intent.putExtra("ttf_item_position", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailed(long id, int msgid) {
                // 任务异常  标记为 未下载.  即下载图标
                downloadTasks.remove((int) id);
                notifyDataSetChanged();
            }
        });
        // Registered after DownFile is called. Progress starts at 0 and the row clicked is
        // recorded as the position.
        downloadTasks.put(info.id, new DownloadState(position, 0));
        //因为dapter在滚动时，position会变化，所以不需要用local，取我们点击的当时view。
        if (view != null)
            view.setVisibility(View.GONE);
        if (bgView != null)
            bgView.setVisibility(View.GONE);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

    }


    /**
     * Holds the row's views. The border flag and the background view's corner radius and colour
     * are set once here because they are the same for every row.
     */
    class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView stateView, imageView;
        TextView textView;
        CircleProgressBarView progressBar;
        ExtListItemStyle styleView;
        DownBgView bgView;

        FontViewHolder(View itemView) {
            super(itemView);
            stateView = itemView.findViewById(R.id.ttf_state);
            imageView = itemView.findViewById(R.id.ttf_img);
            textView = itemView.findViewById(R.id.ttf_tv);
            progressBar = itemView.findViewById(R.id.ttf_pbar);
            styleView = itemView.findViewById(R.id.bg_style);
            bgView = itemView.findViewById(R.id.down_bg);

            styleView.setBorder(true);
            bgView.setRadius(CoreUtils.dip2px(context, 15));
            bgView.setBackColor(Color.parseColor("#202020"));
        }
    }


    /**
     * Progress of one running download, which onBindViewHolder reads to fill the ring.
     */
    private static class DownloadState {
        private final int position;
        private int progress;

        public DownloadState(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

    }
}
