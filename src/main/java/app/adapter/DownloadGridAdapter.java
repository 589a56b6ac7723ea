/*
 * Shows a grid of AeItem thumbnails where each item is a zip archive that has to be downloaded and
 * extracted before use. A click on an item whose extraction folder exists, or on the blank entry
 * with id "-1", goes straight to the ItemClickListener. Otherwise the click starts a NoHttp
 * download from getSourceUrl() to getZipFilePath(). When the download finishes, unzipAndNotify
 * extracts the archive into getUnZipFilePath() inside an Rx observable and reports the item to the
 * listener only if extraction succeeded. The highlighted cell is set from outside through
 * setSelectedPosition; clicks never change it.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import app.model.AeItem;
import com.dalrivio.publik.utils.FileUtils2;
import app.zip.ZipArchive;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.util.List;

public class DownloadGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AeItem> items;
    /**
     * -1 means no cell is highlighted.
     */
    private int selectedPosition = -1;
    private ItemClickListener itemClickListener;

    /**
     * One queue per adapter; its size gates new downloads in DownloadClickListener.
     */
    private DownloadQueue downloadQueue;
    private DownloadRequest downloadManager;

    private RequestOptions placeholder;

    public DownloadGridAdapter(Context context, List<AeItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        BaseRequestOptions<?> options = new RequestOptions()
                .transform(new RoundedCorners(5));
        // Gives the same rounded, uncached 120 by 120 thumbnails with one placeholder for loading
        // and for error, plus dontAnimate so images appear without a transition.
        placeholder = ((RequestOptions) options
                .placeholder(R.drawable.placeholder_default_big))
                .error(R.drawable.placeholder_default_big)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .override(120, 120);

        downloadQueue = NoHttp.newDownloadQueue();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void startDownload(final int position, final PieProgressView progressView) {
        final AeItem item = getItem(position);

        String zipFilePath = item.getZipFilePath();

        // The zip path is split at its last '/': "/a/b/c.zip" gives folder "/a/b" and file name
        // "c.zip"; a path with no '/' makes substring(0, -1) throw.
        downloadManager = new DownloadRequest(item.getSourceUrl(), RequestMethod.GET,
                zipFilePath.substring(0, zipFilePath.lastIndexOf("/")),
                zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1), true, true);
        // These callbacks write to the progress view captured at click time, without checking
        // which position that cell shows now.
        downloadQueue.add(1, downloadManager, new DownloadListener() {
            @Override
            public void onFinish(int i, String s) {
                progressView.setVisibility(View.GONE);

                // The pie is hidden before extraction starts, and the listener is reached only
                // through unzipAndNotify.
                unzipAndNotify(zipFilePath, item, position);
            }

            @Override
            public void onCancel(int i) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(DownloadGridAdapter.this.context, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int i, int i1, long l, long l1) {
                progressView.setProgress(i1);
            }

            @Override
            public void onDownloadError(int i, Exception e) {
                progressView.setVisibility(View.GONE);
                e.printStackTrace();
                Toast.makeText(DownloadGridAdapter.this.context, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int i, boolean b, long l, Headers headers, long l1) {
                progressView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void unzipAndNotify(final String zipFilePath, final AeItem item, final int position) {

        // The observable emits one Boolean: false for an invalid archive or a ZipException, and
        // true once extractAll returns.
        ObservableDecorator.decorate(rx.Observable.create(subscriber -> {

            boolean result;
            try {
                ZipArchive zipFile = new ZipArchive(zipFilePath);
                // A file that is not a valid zip ends the task with a failed result, so the
                // listener is never called.
                if (!zipFile.isValidZipFile()) {
                    subscriber.onNext(false);
                    return;
                }
                String unZipFilePath = item.getUnZipFilePath();
                // Encrypted archives are opened with the password held in the zipKey string
                // resource.
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(context.getString(R.string.zipKey).toCharArray());
                }
                File dir = new File(unZipFilePath);
                // mkdir creates only the last path segment and its result is ignored, so the
                // parent of the extraction folder must already exist.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The folder filled here is what getView later checks to treat the item as ready.
                zipFile.extractAll(unZipFilePath);

                result = true;
            } catch (ZipException e) {
                e.printStackTrace();
                result = false;
            }
            subscriber.onNext(result);
        })).subscribe(result -> {
            // Boolean.TRUE.equals also treats a null emission as failure.
            if (!Boolean.TRUE.equals(result)) {
                Toast.makeText(context, "解压失败", Toast.LENGTH_LONG).show();
                return;
            }
            // Same guard as in getView: a listener must be set, the list non-null and position
            // below its size.
            if (itemClickListener != null && null != items && items.size() > position) {
                itemClickListener.onItemClick(position, items.get(position));
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final DownloadViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setting_grid2, null);
            holder = new DownloadViewHolder();
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.progressView = (PieProgressView) convertView.findViewById(R.id.progressView);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.downloadImage);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }

        AeItem item = items.get(position);

        // There is no grayed state here: a cell is either highlighted or plain.
        if (selectedPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }

        // Id "-1" marks a blank entry that loads a local drawable, never shows the download icon
        // and skips the file check.
        if (TextUtils.equals("-1", item.getId())) {
            Glide.with(context).load(R.drawable.blank_page_icon).apply(placeholder).into(holder.imageView);
            holder.downloadImage.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && null != items && items.size() > position) {
                        itemClickListener.onItemClick(position, items.get(position));
                    }
                }
            });

        } else {
            Glide.with(context).load(item.getImageUrl()).apply(placeholder).into(holder.imageView);

            // Only the extraction folder counts. A downloaded zip that was never extracted still
            // shows the download icon, and a click downloads it again.
            if (FileUtils2.isFileExists(item.getUnZipFilePath())) {
                holder.downloadImage.setVisibility(View.GONE);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null && null != items && items.size() > position) {
                            itemClickListener.onItemClick(position, items.get(position));
                        }
                    }
                });
            } else {
                holder.downloadImage.setVisibility(View.VISIBLE);
                // Listeners are replaced on every bind because recycled views keep the previous
                // position's listener.
                holder.imageView.setOnClickListener(new DownloadClickListener(position, holder.progressView));
            }
        }

        return convertView;
    }

    /**
     * Redraws without calling the listener.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    class DownloadViewHolder {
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
        public void onClick(View v) {
            // A busy toast replaces the click while the queue reports any request.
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
