/*
 * Shows caption style thumbnails in tiles a fifth of the screen width wide (less 30 dp), downloads
 * a style's zip archive on first tap, unpacks it into the local temp directory and then marks that
 * style selected. getView binds each StyleEntity and attaches a StyleClickListener. A tap either
 * selects a style that is already unpacked or calls startDownload, whose DownloadListener updates
 * the tapped tile's PieProgressView and, on finish, unzips through an Observable before selecting.
 * The styles list, the single downloadQueue and itemClickListener are state shared by every tile.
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

import com.dalrivio.publik.utils.FileUtils2;
import app.util.ScreenUtils;

import com.blankj.utilcode.util.ZipUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.dalmeren.view.RoundAngleImageView;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StyleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up after the
     * next notifyDataSetChanged.
     */
    private List<StyleEntity> styles;
    /**
     * Side length in pixels of each square tile; getView also uses it as the progress pie
     * diameter.
     */
    private float itemWidth;
    private RequestManager glideRequests;
    /**
     * Holds only the most recent request; each startDownload overwrites it.
     */
    private DownloadRequest downloadRequest;
    /**
     * One queue for the whole adapter; StyleClickListener refuses new taps while it holds any
     * request, so at most one download runs at a time.
     */
    private DownloadQueue downloadQueue;
    private ItemClickListener itemClickListener;

    public StyleAdapter(Context context, List<StyleEntity> styles) {
        this.context = context;
        // When CommUtil.isEmpty reports the list empty, a new ArrayList is used instead, so the
        // list-based methods always have a list to work on.
        if(!CommUtil.isEmpty(styles)) {
            this.styles = styles;
        } else {
            this.styles = new ArrayList();
        }
        this.inflater = LayoutInflater.from(context);
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Example: a 1080 px wide screen at density 3 gives (1080 - 90) / 5 = 198 px per tile.
        itemWidth = (screenWidth - 30 * density) / 5;

        glideRequests = Glide.with(context);
        downloadQueue = NoHttp.newDownloadQueue();
    }


    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int position) {
        return styles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder stored as the view's tag lets recycled rows skip the findViewById
        // lookups.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.layout_style_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (RoundAngleImageView)convertView.findViewById(R.id.style_item_imageview);
            viewHolder.downloadIcon = (ImageView)convertView.findViewById(R.id.downloadImage);
            viewHolder.progressView = (PieProgressView)convertView.findViewById(R.id.progressView);
            viewHolder.rootView = (RelativeLayout)convertView.findViewById(R.id.style_item_root_view);
            viewHolder.newText = (TextView) convertView.findViewById(R.id.newText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        StyleEntity style = styles.get(position);

        // Layout params are reset on every bind because a recycled view may come from a parent
        // that sized it differently.
        ViewGroup.LayoutParams layoutParams = viewHolder.rootView.getLayoutParams();
        layoutParams.width = (int)itemWidth;
        layoutParams.height = (int)itemWidth;
        viewHolder.rootView.setLayoutParams(layoutParams);
        viewHolder.progressView.setmDiameter((int)itemWidth);
        glideRequests.load(style.cover).dontAnimate().dontTransform().into(viewHolder.imageView);
        int type = -1;
        // A style.type that is not numeric is logged and left at -1, which then goes to
        // checkTextAnimationStyle like any other value.
        try{
            type = Integer.parseInt(style.type);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        // Supported styles get a download badge until their unpacked folder exists. Other styles
        // show the "new" label and only a toast on tap.
        if(CaptionAnimationStyles.checkTextAnimationStyle(type)){
            viewHolder.newText.setVisibility(View.GONE);
            viewHolder.downloadIcon.setVisibility(isDownloaded(style.ext1) ? View.GONE : View.VISIBLE);
            viewHolder.imageView.setOnClickListener(new StyleClickListener(position, viewHolder.progressView));
        }else {
            viewHolder.newText.setVisibility(View.VISIBLE);
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "该风格上新中~", Toast.LENGTH_LONG).show();
                }
            });
        }
        // The red border marks the one selected entity; selectStyle keeps at most one isSelect
        // flag set.
        viewHolder.rootView.setBackgroundResource(style.isSelect
                ? R.drawable.shape_corner_red : R.drawable.view_selector);
        return convertView;
    }


    class ViewHolder {
         RoundAngleImageView imageView;
        ImageView downloadIcon;
         PieProgressView progressView;
        RelativeLayout rootView;
        TextView newText;
    }

    /**
     * Captures the tile position and its progress view at bind time, so a download started from
     * this tile reports progress there.
     */
    private class StyleClickListener implements View.OnClickListener {
        private int position;
        private PieProgressView progressView;

        public StyleClickListener(int position, PieProgressView progressView) {
            this.position = position;
            this.progressView = progressView;
        }

        @Override
        public void onClick(View v) {
            // Any queued request blocks all tiles, including taps on styles that are already
            // downloaded.
            if(downloadQueue.size() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
                return ;
            }
            String url = styles.get(position).ext1;
            if(isDownloaded(url)) {
                // Selection needs a listener: with none set, tapping a downloaded style changes
                // nothing.
                if(itemClickListener != null) {
                    selectStyle(position);
                    itemClickListener.onItemClick(position, v);
                }
            } else {
                startDownload(position, progressView);
            }
        }
    }

    /**
     * Saves the archive under the temp path using the URL's last path segment as the file name,
     * e.g. ".../fx/glow.zip" is saved as "glow.zip".
     */
    private void startDownload(final int position, final PieProgressView progressView) {
        final String url = styles.get(position).ext1;
        downloadRequest = new DownloadRequest(url, RequestMethod.GET, LocalFileManager.createTempPath(context),
                url.substring(url.lastIndexOf("/")+1), true, true);
        //what:下载标志
        downloadQueue.add(1, downloadRequest, new DownloadListener() {

            // The progress view is hidden before unpacking starts, so nothing is shown while the
            // zip is being extracted.
            @Override
            public void onFinish(int what, String filePath) {
                progressView.setVisibility(View.GONE);
                // saveFile emits only after a successful unpack. On IOException it signals an
                // error instead, so onFinished never runs and the style stays unselected.
                ObservableDecorator.decorate(Observable.create(emitter -> saveFile(filePath, emitter)))
                        .subscribe(o -> onFinished(url, position, o),
                                throwable -> Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show());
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
            public void onStart(int what, boolean isResume, long startPosition, Headers responseHeaders, long allCount) {
                progressView.setVisibility(View.VISIBLE);
            }

            // Checks isDownloaded again after unpacking, so the style is selected only when the
            // expected folder now exists. The listener gets a null view because no tap triggered
            // it.
            private void onFinished(String url, int position, Object o) {
                if(isDownloaded(url) && itemClickListener != null) {
                    selectStyle(position);
                    itemClickListener.onItemClick(position, null);
                }
            }

            // The entries are checked before anything is unzipped, and the archive is deleted only
            // after a successful unzip.
            private void saveFile(String filePath, Subscriber emitter) {
                try {
                    String destDir = LocalFileManager.createTempPath(context);
                    checkZipEntries(filePath, destDir);
                    ZipUtils.unzipFile(filePath, destDir);
                    FileUtils2.deleteFile(filePath);
                    emitter.onNext(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }

        });
    }

    /**
     * Throws before extraction if any entry, once canonicalised, would land outside destDir, for
     * example a name such as "../x". Entries that resolve to destDir itself are allowed.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir).getCanonicalFile();
        // The trailing separator stops a sibling folder from passing the prefix test: with dest
        // "/tmp/st", the path "/tmp/st2/a" does not start with "/tmp/st/".
        String destPrefix = dest.getPath().endsWith(File.separator)
                ? dest.getPath() : dest.getPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String target = new File(dest, name).getCanonicalPath();
                if (!target.equals(dest.getPath()) && !target.startsWith(destPrefix)) {
                    throw new IOException("Zip entry outside target directory: " + name);
                }
            }
        }
    }

    /**
     * Derives the unpacked folder from the URL: ".../fx/glow.zip" is looked up as temp path +
     * "/glow". The substring call expects the URL to contain ".zip" after its last slash. An empty
     * or null URL counts as downloaded.
     */
    private boolean isDownloaded(String url) {
        if(!TextUtils.isEmpty(url)){
            return new File(LocalFileManager.createTempPath(context)
                    + "/" + url.substring(url.lastIndexOf("/")+1 , url.lastIndexOf(".zip"))).exists();
        }
        return true;
    }

    /**
     * Clears every flag and then sets one, so exactly one entity stays selected. An index outside
     * the list throws from List.get after all flags have been cleared.
     */
    public void selectStyle(int index) {
        for(StyleEntity entity : styles) {
            entity.isSelect = false;
        }
        styles.get(index).isSelect = true;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
