/*
 * Shows a grid of backgrounds in which every item after the first is an archive that must be
 * downloaded and extracted before it is reported to the listener. A tap goes through
 * BackgroundClickListener. Position 0 is selected at once. Otherwise a missing archive goes to
 * startDownload, an archive without a non-empty extracted folder goes to unzipAsync, and a ready
 * item is selected and reported. startDownload's finish callback selects the item and calls
 * unzipAsync, which runs unzipBackground inside an Observable and passes the result to
 * onUnzipResult. Selection is kept in each Background's isSelect flag, and one download queue
 * blocks new taps while it holds a request.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import app.util.FileSizeUtils;
import com.dalrivio.publik.utils.FileUtils2;
import app.log.Logger;
import app.util.ScreenUtils;
import app.util2.ToastUtils2;
import app.zip.ZipArchive;
import net.lingala.zip4j.exception.ZipException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.FileManager;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.dalmeren.view.RoundAngleImageView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 背景列表适配器
 */
public class BackgroundListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Side length in pixels of each square item, fixed at construction. It is also the Glide
     * override size and the progress pie diameter.
     */
    private float itemSize;
    /**
     * The caller's list; selectPosition writes isSelect straight into these objects.
     */
    private List<Background> backgrounds;
    private RequestOptions requestOptions;

    private ItemClickListener itemClickListener;

    private DownloadRequest currentTask;
    /**
     * Created once per adapter. Its size() is what BackgroundClickListener checks before it allows
     * another download.
     */
    private DownloadQueue downloader;

    public BackgroundListAdapter(Context context, List<Background> backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
        this.inflater = LayoutInflater.from(context);
        float mDensity = context.getResources().getDisplayMetrics().density;
        // Five items per row after 30dp of margins are removed. For example, a 1080 px screen at
        // density 3 gives (1080 - 90) / 5 = 198 px.
        itemSize = (ScreenUtils.getScreenWidth(context) - 30 * mDensity) / 5f;
        // Thumbnails skip the disk cache and are decoded at the item size, with the same
        // placeholder shown while loading and on error.
        requestOptions = new RequestOptions()
                .bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder_default_big).error(R.drawable.placeholder_default_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE).override((int) itemSize, (int) itemSize);

        downloader = NoHttp.newDownloadQueue();
    }

    /**
     * 启动下载
     *
     * @param position
     */
    private void startDownload(final int position, final PieProgressView progressView) {
        final Background background = backgrounds.get(position);
        String path = background.getPath();

        // A background without an archive path or a cover URL cannot be fetched, so a toast asks
        // the user to try another one and nothing is queued.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(background.getCover())) {
            Toast.makeText(context, "资源尚未加载完成，请先试试其他模板吧~", Toast.LENGTH_LONG).show();
            return;
        }
        Logger.debug("AppLog", "3D环绕:下载=" + background.getCover());

        // Splits the target path at its last slash into folder and file name, as DownloadRequest
        // takes them separately. For example, "/a/b/bg.zip" gives "/a/b" and "bg.zip". The path
        // must contain a slash.
        String pathDir = path.substring(0, path.lastIndexOf("/"));
        String pathName = path.substring(path.lastIndexOf("/") + 1);
        //封装下载请求
        currentTask = new DownloadRequest(background.getCover(), RequestMethod.GET, pathDir, pathName, true, true);
        // The value 1 is passed back as "what" to each callback, and none of these callbacks read
        // it.
        downloader.add(1, currentTask, new DownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                progressView.setVisibility(View.GONE);
                // The item is highlighted as soon as the archive is on disk. The listener is only
                // called later, once onUnzipResult finds the extracted folder.
                selectPosition(position);
                unzipAsync(position, background);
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
                progressView.setVisibility(View.GONE);
                exception.printStackTrace();
                Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                // The pie is shown when the transfer starts, and finish, cancel and error each
                // hide it again.
                progressView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 解压子线程操作
     *
     * @param emitter
     */
    private void unzipBackground(Background background, Subscriber emitter) {

        // Stays false unless extraction reaches its end, so an invalid archive or a ZipException
        // emits false and a completed extraction emits true.
        boolean isValid = false;
        try {
            String filePath = background.getPath();
            Logger.debug("AppLog", "3D环绕:解压=" + filePath);

            ZipArchive zipArchive = new ZipArchive(filePath);
            if (!zipArchive.isValid()) {
                emitter.onNext(false);
                return;
            }
            //保存目录不包含扩展名
            String outputDirName = filePath.substring(0, filePath.lastIndexOf("."));
            if (zipArchive.isEncrypted()) {
                // Encrypted archives are opened with a password taken from string resources;
                // unencrypted ones need none.
                zipArchive.setPassword(context.getString(R.string.gif3d_zipKey).toCharArray());
            }
            //需要创建目录
            File dir = new File(outputDirName);
            if (!dir.exists()) {
                // mkdir creates only the last folder. Its parent is the folder that already holds
                // the archive.
                dir.mkdir();
            }
            //开始解压
            zipArchive.extract(outputDirName);
            isValid = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        emitter.onNext(isValid);
    }

    /*解压*/
    private void onUnzipResult(Background background, int position, Object value) {
        // Success is judged again from disk rather than from the emitted value. The extracted
        // folder is looked up through FileManager by a key derived from the archive path.
        String fileDir = FileManager.get().getResource(FileUtils2.getResourceKey(background.getPath()));
        if (FileUtils2.isFileExists(fileDir)) {
            long size = 0;
            try {
                File file = new File(fileDir);
                size = FileSizeUtils.getFileSize(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A size of 0, including one left at 0 when the size lookup threw, counts as failure:
            // the folder and the archive are deleted so the next tap downloads again. On success
            // with no listener set, nothing happens.
            if (size > 0) {
                if (itemClickListener != null) {
                    selectPosition(position);
                    itemClickListener.onItemClick(position, null);
                }
            } else {
                FileUtils2.deleteFile(fileDir);
                FileUtils2.deleteFile(background.getPath());

                ToastUtils2.showLong(context, "资源加载失败，请重试");
                notifyDataSetChanged();
            }
        } else {
            // When there is no extracted folder, only the archive is deleted, and the refresh
            // shows the download badge again.
            FileUtils2.deleteFile(background.getPath());

            ToastUtils2.showLong(context, "资源加载失败，请重试");
            notifyDataSetChanged();
        }
    }

    private void unzipAsync(int position, Background background) {
        // Wraps unzipBackground in an Observable and applies ObservableDecorator.decorate before
        // subscribing. onUnzipResult runs for each value that is emitted.
        ObservableDecorator.decorate(Observable.create(emitter -> unzipBackground(background, emitter)))
                .subscribe(result -> onUnzipResult(background, position, result));
    }


    @Override
    public int getCount() {
        return backgrounds.size();
    }

    @Override
    public Object getItem(int position) {
        return backgrounds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BackgroundViewHolder viewHolder;
        // A recycled row reuses the holder stored in its tag, so findViewById runs only when the
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_style_item, null);
            viewHolder = new BackgroundViewHolder();
            viewHolder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.style_item_imageview);
            viewHolder.downloadImage = (ImageView) convertView.findViewById(R.id.downloadImage);
            viewHolder.progressView = (PieProgressView) convertView.findViewById(R.id.progressView);
            viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.style_item_root_view);
            viewHolder.newText = (TextView) convertView.findViewById(R.id.newText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BackgroundViewHolder) convertView.getTag();
        }
        Background background = backgrounds.get(position);

        // The size is set on every bind, because a recycled view keeps whatever params it had
        // before.
        ViewGroup.LayoutParams layoutParams = viewHolder.rootView.getLayoutParams();
        layoutParams.width = (int) itemSize;
        layoutParams.height = (int) itemSize;
        viewHolder.rootView.setLayoutParams(layoutParams);
        viewHolder.progressView.setmDiameter((int) itemSize);

        // Item 0 is a fixed choice with a local icon and no download badge. Other items load their
        // small cover and show the badge until their archive exists at its path.
        if (position == 0) {
            viewHolder.imageView.setImageResource(R.drawable.text_no144_ico);
            viewHolder.imageView.setBackground(null);
            viewHolder.downloadImage.setVisibility(View.GONE);
        } else {
            Glide.with(context)
                    .load(background.getSmallCover())
                    .apply(requestOptions)
                    .into(viewHolder.imageView);
            viewHolder.downloadImage.setVisibility(FileUtils2.isFileExists(background.getPath()) ? View.GONE : View.VISIBLE);
        }
        viewHolder.newText.setVisibility(View.GONE);
        // A new listener on each bind ties the click to this position and to this row's progress
        // view.
        viewHolder.imageView.setOnClickListener(new BackgroundClickListener(position, viewHolder.progressView));
        viewHolder.rootView.setBackgroundResource(background.isSelect ? R.drawable.shape_corner_red : R.drawable.view_selector);
        return convertView;
    }

    /**
     * Clears every flag and then sets one, so at most one item is selected. An out-of-range
     * position throws after the flags are already cleared.
     */
    public void selectPosition(int position) {
        for (Background background : backgrounds) {
            background.isSelect = false;
        }
        backgrounds.get(position).isSelect = true;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class BackgroundClickListener implements View.OnClickListener {

        private int position;
        private PieProgressView progressView;

        public BackgroundClickListener(int position, PieProgressView progressView) {
            this.position = position;
            this.progressView = progressView;
        }

        @Override
        public void onClick(View view) {

            // Any request still in the shared queue blocks every tap, including the tap on
            // position 0.
            if (downloader.size() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
                return;
            }
            if (position == 0) {
                if (itemClickListener != null) {
                    selectPosition(position);
                    itemClickListener.onItemClick(position, view);
                }
                return;
            }

            Background background = backgrounds.get(position);
            // Same disk checks as onUnzipResult, but a missing or empty folder leads to another
            // extraction rather than to deletion. A missing archive leads to a download.
            if (FileUtils2.isFileExists(background.getPath())) {
                String fileDir = FileManager.get().getResource(FileUtils2.getResourceKey(background.getPath()));
                if (FileUtils2.isFileExists(fileDir)) {
                    long size = 0;
                    try {
                        File file = new File(fileDir);
                        size = FileSizeUtils.getFileSize(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (size > 0) {
                        if (itemClickListener != null) {
                            selectPosition(position);
                            itemClickListener.onItemClick(position, view);
                        }
                    } else {
                        unzipAsync(position, background);
                    }
                } else {
                    unzipAsync(position, background);
                }
            } else {//需要下载
                startDownload(position, progressView);
            }
        }
    }

    /**
     * Caches the views found in one inflated row.
     */
    class BackgroundViewHolder {
        RoundAngleImageView imageView;
        RelativeLayout rootView;
        ImageView downloadImage;
        PieProgressView progressView;
        TextView newText;
    }

}
