/*
 * Lists GestureInfo entries as icons, and a tap either hands a gesture over at once or first
 * downloads its file. getView draws the id -2 entry with fixed icons. Every other entry gets the
 * active background when selected, and its icon comes from its URL or, if the URL is empty, from a
 * drawable found by name. A tap goes straight to the listener when the id is zero or less, or when
 * a file already exists at getPath(). Otherwise DownloadClickListener checks the static queue and
 * calls download, which saves the URL to getPath(), drives the pie progress view and calls the
 * listener when the download finishes.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.dalmeren.view.RoundAngleImageView;
import com.valnero.animation.widget.handdraw.GestureInfo;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.List;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

public class GestureGridAdapter extends BaseAdapter {

    private Context context;
    private List<GestureInfo> gestures;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Static, so one queue and its pending count are shared by every instance of this adapter. A
     * download started from one grid makes the other grids show the busy toast.
     */
    private static DownloadQueue downloader;
    private DownloadRequest currentRequest;

    public GestureGridAdapter(Context context, List<GestureInfo> list) {
        this.context = context;
        this.gestures = list;

        this.inflater = LayoutInflater.from(context);
        // One queue is shared by all adapters and taken up front, so download and the busy check
        // use it without a null check.
        if (downloader == null) {
            downloader = NoHttp.newDownloadQueue();
        }
    }

    @Override
    public int getCount() {
        return gestures == null ? 0 : gestures.size();
    }

    @Override
    public GestureInfo getItem(int i) {
        return gestures.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        GestureViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.layout_setting_grid_gesture, null);
            holder = new GestureViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (GestureViewHolder)view.getTag();
        }
        final GestureInfo gesture = gestures.get(position);
        // id -2 is shown with its own fixed icons
        if(gesture.getId() == -2) {
            // For id -2 the background stays the same in both states; only the icon changes with
            // isSelected().
            holder.rootView.setBackgroundResource(R.drawable.menu_selector_item_bg);
            if(gesture.isSelected()) {
                Glide.with(context).load(R.drawable.vedio_quanju_pre).into(holder.imageView);
            }else {
                Glide.with(context).load(R.drawable.vedio_quanju_nor).into(holder.imageView);
            }
        }else {
            if(gesture.isSelected()) {
                holder.rootView.setBackgroundResource(R.drawable.menu_selector_item_bg_active);
            }else {
                holder.rootView.setBackgroundResource(R.drawable.menu_selector_item_bg);
            }
            // A non-empty URL takes priority. Otherwise the icon name is turned into a drawable id
            // at runtime, and getIdentifier returns 0 when no drawable has that name.
            if(!TextUtils.isEmpty(gesture.getUrl())) {
                Glide.with(context).load(gesture.getUrl()).into(holder.imageView);
            }else {
                int resId = context.getResources().getIdentifier(gesture.getIconResName(),"drawable",context.getPackageName());
                Glide.with(context).load(resId).into(holder.imageView);
            }
        }


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entries with an id of zero or less, such as the -2 entry, are handed over
                // without any file check.
                if(gesture.getId() <= 0) {
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(position,gesture);
                    }
                }else {
                    boolean exist = FileUtils2.isFileExists(gesture.getPath());
                    if(exist) {
                        if(itemClickListener != null) {
                            itemClickListener.onItemClick(position,gesture);
                        }
                    }else {
                        // The progress view is looked up under the clicked root view, and the
                        // download runs through the same busy check as a direct
                        // DownloadClickListener.
                        PieProgressView progressView = view.findViewById(R.id.progressView);
                        new DownloadClickListener(position, progressView).onClick(view);
                    }

                }

            }
        });

        return view;
    }

    private void download(final int position, final PieProgressView progressView) {
        final GestureInfo gesture = getItem(position);
        String filePath = gesture.getPath();
        // The path is split at its last slash. For example, "/a/b/c.dat" gives the folder "/a/b"
        // and the name "c.dat". A path with no slash makes lastIndexOf return -1, and substring(0,
        // -1) throws.
        String fileFolder = filePath.substring(0, filePath.lastIndexOf("/"));
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        currentRequest = new DownloadRequest(gesture.getUrl(), RequestMethod.GET, fileFolder, fileName, true, true);
        // The what code 1 is passed back to every callback below and is not checked in them.
        downloader.add(1, currentRequest, new DownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                Logger.log("jdoe","下载完成："+filePath);
                // The progress view is hidden and the listener is called, so a tap on a missing
                // file ends the same way as a tap on one that already exists.
                progressView.setVisibility(View.GONE);
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(position,gesture);
                }
            }

            @Override
            public void onCancel(int what) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                // The progress value from the queue is passed to the pie view unchanged.
                progressView.setProgress(progress);
            }

            @Override
            public void onDownloadError(int what, Exception e) {
                e.printStackTrace();
                // On error and on cancel the listener is not called; the user only sees the
                // progress view hide and a toast.
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                // The progress view appears only once the queue actually starts the request, not
                // when it is added.
                progressView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Captures a position and its progress view so that the busy check and download use the cell
     * that was tapped.
     */
    private class DownloadClickListener implements View.OnClickListener {
        private int position;
        private PieProgressView progressView;
        public DownloadClickListener(int position, PieProgressView progressView) {
            this.position = position;
            this.progressView = progressView;
        }
        @Override
        public void onClick(View view) {
            // Only one download at a time. While downloader.size() > 0, the click shows the busy
            // toast and starts nothing.
            if (downloader.size() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
            }else {
                download(position, progressView);
            }
        }
    }

    /**
     * Looks up the root, image and progress views once per inflated cell; it is stored in the view
     * tag for reuse.
     */
    class GestureViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        RoundAngleImageView imageView;
        PieProgressView progressView;
        public GestureViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            imageView = itemView.findViewById(R.id.imageView);
            progressView = itemView.findViewById(R.id.progressView);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
