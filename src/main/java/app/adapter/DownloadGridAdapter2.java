/*
 * Shows a grid with two fixed entries, "none" (id -1) and "add" (id -2), plus downloadable items
 * that are reported to the listener once their file is on disk. getView picks a click listener for
 * each row. Fixed entries and items whose file exists call the listener directly. Items without a
 * file get DownloadClickListener, which calls startDownload on a shared queue, and the download's
 * finish callback then calls the listener. The highlight comes from selectedPosition, which only
 * the caller changes, through setSelectedPosition. No extraction is done here.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.dalrivio.publik.utils.FileUtils2;
import app.log.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class DownloadGridAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private List<Background> backgrounds;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int selectedPosition = -1;
    private RequestOptions requestOptions;
    private DownloadQueue downloader;
    private DownloadRequest currentTask;

    public DownloadGridAdapter2(Context context, List<Background> backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
        inflater = LayoutInflater.from(context);
        // Thumbnails are decoded at 120x120 px without a disk cache, with the same image used as
        // placeholder and error image.
        requestOptions = new RequestOptions()
                .bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder_default_big)
                .error(R.drawable.placeholder_default_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE).override(120, 120);

        downloader = NoHttp.newDownloadQueue();
    }

    //下载资源
    private void startDownload(final int position, PieProgressView progressView) {
        final Background background =  getItem(position);
        Logger.info("AppLog", "下载：" + background.getPath() + " " + background.getCover());

        //封装下载请求
        String path = background.getPath();
        // The item's path is split at its last slash into folder and file name. For example,
        // "/x/y/bg" gives "/x/y" and "bg". The cover URL is saved there, so later binds find the
        // file and treat the item as downloaded.
        String pathDir = path.substring(0, path.lastIndexOf("/"));
        String pathName = path.substring(path.lastIndexOf("/") + 1);
        currentTask = new DownloadRequest(background.getCover(), RequestMethod.GET, pathDir, pathName, true, true);
        downloader.add(1, currentTask, new DownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                progressView.setVisibility(View.GONE);
                // The bounds check confirms the position still exists when the callback arrives.
                // The listener receives the Background itself rather than a view.
                if (itemClickListener != null && backgrounds != null && backgrounds.size() > position) {
                    itemClickListener.onItemClick(position, backgrounds.get(position));
                }
            }

            @Override
            public void onCancel(int what) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                progressView.setProgress(progress);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                exception.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                progressView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public Background getItem(int position) {
        return backgrounds.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every item reports id 0; positions are used to identify items instead.
        return 0;
    }

    @Override
    public int getCount() {
        return backgrounds.size();
    }


    @Override
    public View getView(final int position, View convertView,
                        ViewGroup arg2) {
        DownloadGridViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setting_grid2, null);
            viewHolder = new DownloadGridViewHolder();
            viewHolder.rootView = convertView.findViewById(R.id.rootView);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.progressView = (PieProgressView) convertView.findViewById(R.id.progressView);
            viewHolder.downloadImage = (ImageView) convertView.findViewById(R.id.downloadImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadGridViewHolder) convertView.getTag();
        }

        Background background = backgrounds.get(position);
        // Only the row equal to selectedPosition gets the red outline; every other row is reset to
        // the normal selector because views are recycled.
        if (selectedPosition == position) {
            viewHolder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        } else {
            viewHolder.rootView.setBackgroundResource(R.drawable.view_selector);
        }

        //“无”选项
        if (background.getId() == -1) {
            viewHolder.downloadImage.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.drawable.text_no64_ico);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && backgrounds != null && backgrounds.size() > position) {
                        itemClickListener.onItemClick(position, backgrounds.get(position));
                    }
                }
            });
        } else if (background.getId() == -2) { //“添加”选项
            viewHolder.downloadImage.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.drawable.text_add_ico);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && backgrounds != null && backgrounds.size() > position) {
                        itemClickListener.onItemClick(position, backgrounds.get(position));
                    }
                }
            });
        } else {
            Glide.with(context)
                    .load(background.getSmallCover())
                    .apply(requestOptions)
                    .into(viewHolder.imageView);
            // Decided again on every bind from whether the file exists at the item's path.
            if (FileUtils2.isFileExists(background.getPath())) {
                viewHolder.downloadImage.setVisibility(View.GONE);
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null && backgrounds != null && backgrounds.size() > position) {
                            itemClickListener.onItemClick(position, backgrounds.get(position));
                        }
                    }
                });
            } else {
                viewHolder.downloadImage.setVisibility(View.VISIBLE);
                // The badge is shown, and a tap starts a download instead of selecting the item.
                viewHolder.imageView.setOnClickListener(new DownloadClickListener(position, viewHolder.progressView));
            }

        }
        return convertView;
    }

    /**
     * Refreshes all rows so the old highlight is removed; passing -1 clears the highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class DownloadGridViewHolder {
        View rootView;
        ImageView imageView;
        PieProgressView progressView;
        ImageView downloadImage;
    }

    private class DownloadClickListener implements View.OnClickListener {

        private int position;
        private PieProgressView progressView;

        public DownloadClickListener(int position, PieProgressView progressView) {
            this.position = position;
            this.progressView = progressView;
        }

        @Override
        public void onClick(View view) {
            // Any request still in the queue blocks a second download. Only items without a file
            // reach this listener.
            if (downloader.size() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
                return;
            }
            startDownload(position, progressView);
        }
    }
}
