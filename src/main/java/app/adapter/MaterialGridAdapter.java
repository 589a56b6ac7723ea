/*
 * Shows MaterialData entries with a cover, a title and a download state, and keeps one highlighted
 * selection. getView chooses the background for the selected cell, for unselected cells when
 * selection is enabled, and for all other cells. Tapping the id -1 entry or an entry whose file
 * exists calls selectPosition, which notifies the listener and redraws the grid. Entries without a
 * file get a DownloadClickListener, which starts download on a queue created on first use, and a
 * finished download selects the entry. Each progress view is tagged with its position, and
 * progress updates are applied only while BackgroundGridAdapter.isBoundTo(progressView, position)
 * holds.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalmeren.material.MaterialData;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.List;

import com.dalrivio.publik.utils.FileUtils2;

public class MaterialGridAdapter extends BaseAdapter {

    private Context context;
    private List<MaterialData> materials;
    /**
     * Belongs to this adapter and is created on the first download. Before that it is null, which
     * the busy check allows for.
     */
    private DownloadQueue downloader;
    private DownloadRequest currentRequest;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Set through setSelectionEnabled; it only changes the background of cells that are not
     * selected.
     */
    private boolean selectionEnabled;
    /**
     * -1 means nothing is selected until selectPosition is called.
     */
    private int selectedPosition = -1;

    public MaterialGridAdapter(Context context, List<MaterialData> list) {
        this.context = context;
        this.materials = list;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
        return materials.size();
    }

    @Override
    public MaterialData getItem(int i) {
        return materials.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void selectPosition(int position) {
        // The listener is called only when the list holds that index. For example, with 5 items,
        // position 5 skips the listener, but the selection is still stored and the grid still
        // redrawn.
        if (itemClickListener != null && materials != null && materials.size() > position) {
            itemClickListener.onItemClick(position, materials.get(position));
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        MaterialViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_setting_dong_hua_role_grid, null);
            holder = new MaterialViewHolder();
            holder.rootView = view.findViewById(R.id.rootView);
            holder.imageView = view.findViewById(R.id.imageView);
            holder.progressView = view.findViewById(R.id.progressView);
            holder.downloadIcon = view.findViewById(R.id.downloadImage);
            holder.titleText = view.findViewById(R.id.action_name);
            holder.moreText = view.findViewById(R.id.more_text);
            view.setTag(holder);
        } else {
            holder = (MaterialViewHolder) view.getTag();
        }
        MaterialData data = materials.get(position);

        // Three backgrounds: red for the selected cell, gray for the others when selection is
        // enabled, and the selector drawable when it is not.
        if (selectedPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        } else if (selectionEnabled) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }
        // Recycled cells may carry state from an earlier item, so visibility is reset on every
        // bind.
        holder.imageView.setVisibility(View.VISIBLE);
        // The check runs before the next line overwrites the tag, so it sees what the progress
        // view was bound to before this bind.
        if (!BackgroundGridAdapter.isBoundTo(holder.progressView, position)) {
            holder.progressView.setVisibility(View.GONE);
        }
        holder.progressView.setTag(position);
        // id -1 is the "more" entry, which has no cover or file
        if (data.getId() == -1) {
            // The id -1 entry gets a solid background, an empty title, no download icon and the
            // "more" text. A tap selects it directly.
            holder.imageView.setBackgroundColor(Color.parseColor("#FD4274"));
            Glide.with(context).load("").into(holder.imageView);
            holder.titleText.setText("");
            holder.downloadIcon.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.VISIBLE);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPosition(position);
                }
            });
        } else {
            holder.moreText.setVisibility(View.GONE);
            holder.imageView.setBackgroundColor(Color.parseColor("#C18D4F"));
            CenterCrop transform = new CenterCrop();
            // A cover ending in "gif" is loaded as a GIF. Any other cover is loaded normally, and
            // a CenterCrop is applied only if Glide decodes it as an animated WebP.
            if (data.getCover().endsWith("gif")) {
                Glide.with(context).asGif().load(data.getCover()).into(holder.imageView);
            } else {
                Glide.with(context).load(data.getCover()).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transform)).into(holder.imageView);
            }
            holder.titleText.setText(data.getTitle());
            // Whether the file exists decides which click listener the cell gets. This is checked
            // again on every bind, so after a download the cell switches to selecting on tap.
            boolean exists = FileUtils2.isFileExists(data.getPath());
            if (!exists) {
                // the file has to be downloaded before it can be selected
                holder.downloadIcon.setVisibility(View.VISIBLE);
                // The listener holds this cell's progress view, so progress is drawn where the tap
                // happened.
                final DownloadClickListener downloadClickListener = new DownloadClickListener(position, holder.progressView);
                holder.rootView.setOnClickListener(downloadClickListener);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectPosition(position);
                    }
                });
            }

        }


        return view;
    }

    private void download(final int position, final PieProgressView progressView) {
        // The queue is created on the first download and reused afterwards.
        if (downloader == null) {
            downloader = NoHttp.newDownloadQueue();
        }
        final MaterialData data = getItem(position);
        String filePath = data.getPath();
        // The path is split at the last slash. For example, "/m/x/y.zip" gives the folder "/m/x"
        // and the name "y.zip". Without a slash, substring(0, -1) throws.
        String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        currentRequest = new DownloadRequest(data.getUrl(), RequestMethod.GET, folderPath, fileName, true, true);
        downloader.add(1, currentRequest, new DownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                progressView.setVisibility(View.GONE);
                // Selecting after the download notifies the listener and redraws the grid. The
                // redraw then finds the file and shows the cell as ready.
                selectPosition(position);
            }

            @Override
            public void onCancel(int what) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                // Progress and start only touch the view while isBoundTo holds for this position.
                // Finish, cancel and error hide it without that check.
                if (BackgroundGridAdapter.isBoundTo(progressView, position)) {
                    progressView.setProgress(progress);
                }
            }

            @Override
            public void onDownloadError(int what, Exception e) {
                e.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                if (BackgroundGridAdapter.isBoundTo(progressView, position)) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        });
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
            // Only one download at a time. While downloader.size() > 0, a click shows the busy
            // toast and starts nothing.
            if (downloader != null && downloader.size() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
            }else {
                download(position, progressView);
            }
        }
    }

    /**
     * Caches the six child views of a cell so that recycled views skip the findViewById lookups.
     */
    class MaterialViewHolder {
        View rootView;
        ImageView imageView;
        ImageView downloadIcon;
        PieProgressView progressView;
        TextView titleText;
        TextView moreText;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
