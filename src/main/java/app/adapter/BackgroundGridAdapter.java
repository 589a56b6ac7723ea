/*
 * Shows a grid of Background thumbnails where a click either selects an item whose file already
 * exists at getPath(), or downloads it from getCover() into that path through a NoHttp download
 * queue. When that download finishes, the item is selected. Selecting stores selectedPosition,
 * reports the item to the ItemClickListener and redraws the grid, which paints the chosen cell
 * red. Each cell's progress view is tagged with the position it currently shows, and every
 * download callback checks that tag so a recycled cell is not updated for another item. A new
 * download starts only while the queue reports size zero.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.dalrivio.publik.utils.FileUtils2;
import app.log.Logger;

import java.util.List;

public class BackgroundGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Background> items;
    /**
     * -1 means no cell is highlighted; select is the only method that changes it.
     */
    private int selectedPosition = -1;
    private ItemClickListener itemClickListener;
    private DownloadRequest currentDownload;
    /**
     * One queue per adapter, created in the constructor; BackgroundClickListener reads its size to
     * refuse a second download while one is pending.
     */
    private DownloadQueue downloadQueue;

    private RequestOptions placeholder;
    /**
     * Read only in getView; setGrayed does not redraw, so a change appears on the next getView
     * call.
     */
    private boolean grayed;

    public BackgroundGridAdapter(Context context, List<Background> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        BaseRequestOptions<?> options = new RequestOptions()
                .transform(new RoundedCorners(5));
        // The cast restores RequestOptions after the chained calls on the wildcard type. The
        // result rounds corners with radius 5, uses one drawable for loading and for error, skips
        // the disk cache and decodes at 120 by 120.
        placeholder = ((RequestOptions) options
                .placeholder(R.drawable.placeholder_default_big))
                .error(R.drawable.placeholder_default_big)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .override(120, 120);

        downloadQueue = NoHttp.newDownloadQueue();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Background getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    private void startDownload(final int position, final PieProgressView progressView) {
        final Background item = getItem(position);

        Logger.log("devtag", "下载：" + item.getPath() + " " + item.getCover());
        final String zipFilePath = item.getPath();

        // The path is split at its last '/', so "/a/b/c.zip" downloads into folder "/a/b" as file
        // "c.zip"; a path without '/' makes substring(0, -1) throw.
        currentDownload = new DownloadRequest(item.getCover(), RequestMethod.GET,
                zipFilePath.substring(0, zipFilePath.lastIndexOf("/")),
                zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1), true, true);
        downloadQueue.add(1, currentDownload, new DownloadListener() {
            @Override
            public void onFinish(int i, String s) {
                Logger.log("devtag", "下载完成：" + s);
                // The cell may have been recycled for another position since the click, so the
                // progress view is hidden only if its tag still equals this position. select runs
                // either way, so the finished item is selected even if it has scrolled away.
                if (isBoundTo(progressView, position)) {
                    progressView.setVisibility(View.GONE);
                }
                select(position);
            }

            @Override
            public void onCancel(int i) {
                if (isBoundTo(progressView, position)) {
                    progressView.setVisibility(View.GONE);
                }
                Toast.makeText(BackgroundGridAdapter.this.context, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int i, int i1, long l, long l1) {
                if (isBoundTo(progressView, position)) {
                    // The second argument is handed straight to setProgress.
                    progressView.setProgress(i1);
                }
            }

            @Override
            public void onDownloadError(int i, Exception e) {
                e.printStackTrace();
                if (isBoundTo(progressView, position)) {
                    progressView.setVisibility(View.GONE);
                }
                Toast.makeText(BackgroundGridAdapter.this.context, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int i, boolean b, long l, Headers headers, long l1) {
                if (isBoundTo(progressView, position)) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** Whether the cell view is still bound to position (the tag getView sets). */
    static boolean isBoundTo(View view, int position) {
        // Comparing boxed values gives false for a null tag (a fresh cell) or for another
        // position's tag; e.g. tag 3 with position 3 gives true, tag 3 with position 9 gives
        // false.
        return Integer.valueOf(position).equals(view.getTag());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final BackgroundViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setting_grid2, null);
            holder = new BackgroundViewHolder();
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.progressView = (PieProgressView) convertView.findViewById(R.id.progressView);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.downloadImage);
            convertView.setTag(holder);
        } else {
            holder = (BackgroundViewHolder) convertView.getTag();
        }

        Background item = items.get(position);

        // Hide the pie only when this view last showed another position, so a running download
        // keeps its pie when the same position is rebound. For example, a view tagged 2 reused for
        // 9 is hidden and retagged 9, and later callbacks for 2 then leave it alone.
        if (!isBoundTo(holder.progressView, position)) {
            holder.progressView.setVisibility(View.GONE);
        }
        holder.progressView.setTag(position);

        // The selected highlight takes precedence over the grayed look.
        if (selectedPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        } else if (grayed) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }

        // The solid color sits behind the thumbnail and shows wherever the drawn image leaves the
        // view uncovered, such as the rounded corners.
        holder.imageView.setBackgroundColor(Color.parseColor("#C18D4F"));
        Glide.with(context).load(item.getSmallCover()).apply(placeholder).into(holder.imageView);

        // The listener is replaced on every bind because a recycled view still carries the
        // previous position's listener. Whether the file exists decides between selecting directly
        // and starting a download.
        if (FileUtils2.isFileExists(item.getPath())) {
            holder.downloadImage.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        } else {
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.imageView.setOnClickListener(new BackgroundClickListener(position, holder.progressView));
        }

        return convertView;
    }

    public void select(int position) {
        // The listener is told only when one is set, the list is non-null and position is below
        // its size. position is expected to be non-negative. selectedPosition changes and the grid
        // redraws even when the listener is skipped.
        if (itemClickListener != null && null != items && items.size() > position) {
            itemClickListener.onItemClick(position, items.get(position));
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setGrayed(boolean grayed) {
        this.grayed = grayed;
    }

    /**
     * Caches the four child views and is stored as the cell's tag, so recycled views skip
     * findViewById.
     */
    class BackgroundViewHolder {
        View rootView;
        ImageView imageView;
        PieProgressView progressView;
        ImageView downloadImage;
    }

    /**
     * Captures the position and progress view at bind time; startDownload then checks that view's
     * tag in every callback.
     */
    private class BackgroundClickListener implements View.OnClickListener {
        private int position;
        private PieProgressView progressView;

        public BackgroundClickListener(int position, PieProgressView progressView) {
            this.position = position;
            this.progressView = progressView;
        }

        @Override
        public void onClick(View v) {
            // Shows a busy toast instead of queuing while the queue is not empty.
            if (downloadQueue.size() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
            } else {
                startDownload(position, progressView);
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
