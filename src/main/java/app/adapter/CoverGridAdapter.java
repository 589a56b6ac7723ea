/*
 * Lays out Background tiles for picking a cover: positions 0 and 1 are fixed icon tiles and later
 * positions show the cover image through Glide. Tapping a tile whose file already exists selects
 * it. Otherwise the tap downloads the item's url into its local path on a queue shared by every
 * instance of this class, then selects the tile when the download finishes. selectPosition
 * notifies the ItemClickListener, records the position and redraws, so getView outlines the chosen
 * tile in red.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.yanzhenjie.nohttp.NoHttp;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.List;

public class CoverGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means no tile is outlined.
     */
    private int selectedPosition = -1;
    private boolean gray;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * The queue is static, so all instances share it. The first constructor creates it and later
     * ones reuse it, which means a download started in one grid blocks download taps in another.
     */
    private static DownloadQueue downloadQueue;
    private ItemClickListener itemClickListener;
    private DownloadRequest currentRequest;
    private List<Background> items;

    public CoverGridAdapter(Context context, List<Background> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        // Covers get corners rounded by 5 pixels, are resized to 120 by 120, skip Glide's disk
        // cache and use the default placeholder while loading and on failure.
        requestOptions = new com.bumptech.glide.request.RequestOptions().bitmapTransform(new RoundedCorners(5)).placeholder(R.drawable.placeholder_default_big).error(R.drawable.placeholder_default_big).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(120,120);
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
    }


    @Override
    public Background getItem(int position) {
        return items.get(position);
    }

    /**
     * 选中
     * @param position
     */
    public void selectPosition(int position){
        // The listener fires only for positions the list holds, but the position is stored and the
        // grid redrawn regardless.
        if(null!=itemClickListener){
            if(null!=items&&items.size()>position){
                itemClickListener.onItemClick(position,items.get(position));
            }
        }
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.layout_setting_grid2,null);
            holder = new ViewHolder();
            holder.rootView=convertView.findViewById(R.id.rootView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.progressView = (PieProgressView) convertView.findViewById(R.id.progressView);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.downloadImage);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        //赋值
        final Background background = items.get(position);
        // The red selection outline takes precedence over the gray or default background.
        if (selectedPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        } else {
            if(gray){
                holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
            }else{
                holder.rootView.setBackgroundResource(R.drawable.view_selector);
            }
        }

        // Positions 0 and 1 are fixed icon tiles that select directly and never show the download
        // badge.
        if(0==position){
            holder.downloadImage.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.text_no64_ico);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPosition(position);
                }
            });
        }else if(1==position){
            holder.downloadImage.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.text_add_ico);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPosition(position);
                }
            });
        }else{
            // The grid image comes from getCover, while the download further down fetches getUrl.
            com.bumptech.glide.Glide.with(context).load(background.getCover()).apply(requestOptions).into(holder.imageView);
            // An existing local file lets the tap select. A missing one shows the badge and sends
            // the tap to a download.
            if(FileUtils2.exists(background.getPath())){
                holder.downloadImage.setVisibility(View.GONE);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectPosition(position);
                    }
                });
            }else{
                holder.downloadImage.setVisibility(View.VISIBLE);
                holder.imageView.setOnClickListener(new DownloadClickListener(position,holder.progressView));
            }
        }

        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ViewHolder {
        View rootView;
        ImageView imageView,downloadImage;
        PieProgressView progressView;
    }

    private class DownloadClickListener implements View.OnClickListener{
        private int position;
        private PieProgressView progressView;
        public DownloadClickListener(int position,PieProgressView progressView){
            this.position = position;
            this.progressView = progressView;
        }
        @Override
        public void onClick(View v) {
            // Because the queue is shared, a download running from any instance makes this tap
            // show a toast and start nothing.
            if(downloadQueue.size()>0){
                Toast.makeText(context,"下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
            }else{
                startDownload(position,progressView);
            }
        }
    };

    private void startDownload(final int position,final PieProgressView progressView){
        Background item  = getItem(position);
        Logger.log("jdoe","下载："+item.getPath()+" "+item.getCover());
        // The path is split at its last slash, e.g. "/sdcard/cover/b.jpg" gives folder
        // "/sdcard/cover" and file "b.jpg". A path with no slash makes substring throw.
        String value = item.getPath();
        // Every download is queued with id 1, and the file is saved at the item's path so the next
        // getView finds it.
        currentRequest = new DownloadRequest(item.getUrl(), com.yanzhenjie.nohttp.RequestMethod.GET, value.substring(0,value.lastIndexOf("/")),
                value.substring(value.lastIndexOf("/")+1), true, true);
        downloadQueue.add(1, currentRequest, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, com.yanzhenjie.nohttp.Headers responseHeaders, long allCount) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                progressView.setProgress(progress);
            }

            @Override
            public void onFinish(int what, String filePath) {
                Logger.log("jdoe","下载完成："+filePath);
                // On finish the tile is selected, which notifies the listener and redraws the grid
                // without the badge.
                progressView.setVisibility(View.GONE);
                selectPosition(position);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                // Errors and cancellation both hide the progress view and show a toast, with no
                // selection made.
                exception.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context,"下载错误",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(int what) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(context,"已取消",Toast.LENGTH_LONG).show();
            }
        });
    }
}
