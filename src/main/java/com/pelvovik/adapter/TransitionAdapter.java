/*
 * Shows transition items in a RecyclerView with a pad or phone layout, chosen once from the UI
 * config, and marks the selected item. Covers load straight away, but GIF covers load after a
 * staggered delay. Clicking an item selects it: if its file is absent and it is not built in, the
 * item is downloaded, otherwise it goes to the click listener. Downloads are tracked by position
 * strings in downloadingKeys and failedKeys, which drive the spinner and the retry icon on each
 * row. When a download finishes, a zip is unpacked and scanned to classify the item. The item then
 * gets its local path and MaterialSelectListener is told.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;

import app.media.TimeUtils;

import material.MaterialSelectListener;

import app.imageloader2.ImageLoader2;

/**
 * 转场
 */
@SuppressLint("NotifyDataSetChanged")
public class TransitionAdapter extends BaseRVAdapter<TransitionAdapter.TransitionHolder> {
    /**
     * Backing list; setData replaces its contents and clears both key lists with it.
     */
    private final ArrayList<TransitionInfo> transitions;
    /**
     * Positions, as strings, whose download or unzip failed; onBindViewHolder shows the fail icon
     * for them.
     */
    private final ArrayList<String> failedKeys;
    /**
     * Positions, as strings, currently downloading; download() caps this at 10 entries and skips
     * positions already present.
     */
    private final ArrayList<String> downloadingKeys;
    private final Context context;
    /**
     * Read once here; it decides the inflated layout and which holder views exist, so code must
     * check it before touching padImage, iconView or borderStyle.
     */
    private final boolean isPad;
    private final RequestManager imageLoader;

    public TransitionAdapter(Context context, RequestManager imageLoader) {
        this.context = context;
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        transitions = new ArrayList<>();
        downloadingKeys = new ArrayList<>();
        failedKeys = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    /**
     * On pad only padImage is looked up; on phone only borderStyle and iconView are, so the other
     * branch's fields stay null.
     */
    class TransitionHolder extends RecyclerView.ViewHolder {

        CheckedTextView titleView;
        ImageView iconView;
        ImageView failIcon;
        LoadingView loadingView;
        ExtRoundRectSimpleDraweeView padImage;
        ExtListItemStyle borderStyle;
        /**
         * Delayed GIF load posted on itemView; the next bind cancels it so a recycled row does not
         * show an earlier item's cover.
         */
        Runnable pendingLoad;

        public TransitionHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.transition_item_text);

            loadingView = view.findViewById(R.id.loading);

            failIcon = (ImageView) TimeUtils.findView(view, R.id.iv_fail_again);
            ImageLoader2.loadResource(imageLoader, failIcon, R.drawable.ic_fail_again, 10);
            loadingView.setRound(10);
            if (isPad) {
                padImage = view.findViewById(R.id.ivItemImage2);
                padImage.setCornersRadius(10);
            } else {
                borderStyle = view.findViewById(R.id.item_border);
                borderStyle.setRoundRadius(10);
                iconView = view.findViewById(R.id.iv_icon);
            }
            //设置跑马灯 选中
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setSingleLine(true);
            // A marquee only scrolls while the TextView is selected, hence the forced selection
            // and focusability.
            titleView.setSelected(true);
            titleView.setFocusable(true);
            titleView.setFocusableInTouchMode(true);
        }

    }

    /***
     * 开始下载
     * @param downloadId downloadId 即文件的position
     * 下载文件路径
     * @param localPath 本地路径
     */
    private void startDownload(int downloadId, String file, String localPath) {

        // The list position is used as the download id; each callback looks up the item's current
        // position, so a list replaced meanwhile is not written to.
        final TransitionInfo target = transitions.get(downloadId);
        // The list position doubles as the download id.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context,
                downloadId,
                file,
                localPath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void onProgress(long downloadId, int progress) {
            }

            @Override
            public void Finished(long downloadId, final String downloadPath) {
                // indexOf gives -1 if the item left the list, and onDownloadFinished then only
                // clears the downloading state.
                onDownloadFinished(transitions.indexOf(target), downloadPath);
            }

            @Override
            public void Canceled(long downloadId) {
                removeDownloading(transitions.indexOf(target));
            }

            @Override
            public void onFailed(final long downloadId, int errorCode) {
                // The failure is recorded under the item's current position; if that item was
                // selected, selection falls back to position 0.
                int position = transitions.indexOf(target);
                String strDownloadId = String.valueOf(position);
                if (!failedKeys.contains(strDownloadId)) {
                    failedKeys.add(strDownloadId);
                }
                if (position >= 0 && currentPosition == position) {
                    currentPosition = 0;
                }
                removeDownloading(position);

            }
        });


    }

    /**
     * Clearing the failure first lets a successful retry hide the fail icon.
     */
    private void onDownloadFinished(int position, String downloadPath) {
        failedKeys.remove(String.valueOf(position));
        if (position >= 0 && position < transitions.size()) {
            TransitionInfo info = transitions.get(position);
            String localPath = buildLocalPath(info);
            // Whether to unzip follows the extension from buildLocalPath, not the downloaded path,
            // so any file that is neither glsl nor jpg is treated as an archive.
            if (localPath.toLowerCase()
                    .contains("zip".toLowerCase())) {
                String parentFile = downloadPath;
                try {

                    // The target directory is named from the download path's hash, so the same
                    // path always unpacks into the same directory.
                    String path = PathUtils2.getChildDir(PathUtils2.getBaseDir(), String.valueOf(downloadPath.hashCode()));
                    parentFile = FileUtils.unzip(downloadPath, path);
                    File tempFile = new File(parentFile);
                    boolean exists = false;
                    // listFiles is null when the result is not a directory; classification is then
                    // skipped and the path stays the unzip result.
                    File[] files = tempFile.listFiles();
                    if (files != null) {
                        // The archive is deleted only after it unpacked and could be listed.
                        FileUtils.deleteAll(downloadPath);
                        // The checks run in priority order, and the first match wins: a glsl file,
                        // then a nested zip, then a json file, then a jpg or jfif image.
                        for (File file : files) {
                            //包含glsl
                            if (file.getName().toLowerCase().contains("glsl")) {
                                exists = true;
                                info.setGlsl();
                                // The local path becomes the unpacked directory path with the glsl
                                // file's name appended.
                                parentFile = parentFile + file.getName();
                                break;
                            }
                        }
                        if (!exists) {
                            for (File file : files) {
                                if (file.getName().toLowerCase().contains("zip")) {
                                    info.setJson();
                                    exists = true;
                                    // A nested zip is unpacked into the same directory and the
                                    // item is typed as json.
                                    parentFile = FileUtils.unzip(PathUtils2.getPath(file), path);
                                    break;
                                }
                            }
                        }
                        if (!exists) {
                            for (File file : files) {
                                // A json match keeps the directory itself as the local path.
                                if (file.getName().toLowerCase().contains("json")) {
                                    info.setJson();
                                    exists = true;
                                    break;
                                }
                            }
                        }
                        // If nothing matched, the item's type is left as it was and its path is
                        // the unpacked directory.
                        if (!exists) {
                            for (File file : files) {
                                if (file.getName().toLowerCase().contains("jpg")
                                        || file.getName().toLowerCase().contains("jfif")) {
                                    info.setJpg();
                                    parentFile = parentFile + file.getName();
                                    break;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The broken archive is removed, so the item counts as not downloaded.
                    FileUtils.deleteAll(downloadPath);
                    if (!failedKeys.contains(String.valueOf(position))) {
                        failedKeys.add(String.valueOf(position));
                    }
                    removeDownloading(position);
                    return;
                }
                downloadPath = parentFile;
            }
            info.setLocalPath(downloadPath);
            // The listener hears of the item only if it is still selected, so a background
            // download does not override a later choice.
            if (currentPosition == position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(position, transitions.get(position));
                }
            }
            //通知结束
            MaterialSelectListener.getInstance().notifyDownloaded(info);
            removeDownloading(position);
        } else {
            removeDownloading(position);
        }
    }

    /**
     * The whole list is refreshed even when position is -1 and no key is removed.
     */
    private void removeDownloading(int position) {
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /***
     * @return 返回下载路径
     */
    private String buildLocalPath(TransitionInfo info) {
        String path;
        String exe;
        if (info.getFile().toLowerCase().contains("glsl".toLowerCase())) {
            exe = ".glsl";
        } else if (info.getFile().toLowerCase().contains("jpg".toLowerCase())) {
            exe = ".jpg";
        } else {
            exe = ".zip";
        }
        path = PathUtils2.getBaseDir() + "/" + MD5.getMD5(info.getUrl()) + exe;
        return path;
    }

    private void loadGifPad(TransitionHolder holder, String url) {
        // Pad covers use radius 5 and phone covers radius 10, the same as the non-GIF loads in
        // onBindViewHolder.
        ImageLoader2.loadGif(imageLoader, holder.padImage, url, 5);
    }

    private void loadGifPhone(TransitionHolder holder, String url) {
        ImageLoader2.loadGif(imageLoader, holder.iconView, url, 10);
    }

    /**
     * The current index is stored without a range check; a null or empty list leaves the adapter
     * empty.
     */
    public void setData(List<TransitionInfo> list, int current) {
        transitions.clear();
        downloadingKeys.clear();
        failedKeys.clear();
        if (list != null && list.size() > 0) {
            transitions.addAll(list);
        }
        this.currentPosition = current;
        notifyDataSetChanged();
    }

    /**
     * downloadingKeys.clear()
     * <br/><font color="#FF0000">遗留问题：如果不走finished和canceled，{@link #downloadingKeys}将无法清空，导致刷新差异</font>
     */
    public void clearDownloads() {
        downloadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }

    private void onItemClick(int position, TransitionInfo transitionInfo, View v) {
        // Selection moves before a download starts; onDownloadFinished then reports the item only
        // if this selection still stands.
        currentPosition = position;
        //如果文件不存在  开始下载 zip
        if (!transitionInfo.isExistFile(context) && !transitionInfo.isBuiltIn()) {
            download(position);
        } else {
            if (itemClickListener != null) {
                itemClickListener.onItemUpdated(position, transitions.get(position));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the upper bound is checked, so the position must not be negative; past the end this
     * returns null.
     */
    public TransitionInfo getItem(int position) {
        if (position < getItemCount()) {
            return transitions.get(position);
        }
        return null;
    }

    /**
     * Linear search returning the first position whose resource id matches, or -1 for an empty id
     * or no match.
     */
    public int indexOfResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }
        for (int i = 0, c = getItemCount(); i < c; i++) {
            if (resourceId.equals(getItem(i).getResourceId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull TransitionHolder holder, int position) {
        TransitionInfo transitionInfo = transitions.get(position);
        // Cancels any GIF load still pending from this holder's previous binding.
        holder.itemView.removeCallbacks(holder.pendingLoad);
        holder.pendingLoad = null;
        if (null != transitionInfo) {
            holder.titleView.setText(transitionInfo.getName());
            // 加载
            String url = transitionInfo.getCover();
            // The first six rows are staggered by 230 ms each (position 3 waits 690 ms); later
            // rows wait a random 0 to under 2000 ms.
            int delayTime = 0;
            if (position < 6) {
                delayTime = 230 * position;
            } else {
                delayTime = (int) (Math.random() * 2000);
            }
            if (isPad) {
                if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("gif")) {
                    holder.pendingLoad = () -> {
                        loadGifPad(holder, url);
                    };
                    holder.itemView.postDelayed(holder.pendingLoad, delayTime);
                } else {
                    ImageLoader2.loadImage(imageLoader, holder.padImage, url, 5);
                }
                holder.padImage.setChecked(currentPosition == position);
            } else {
                if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("gif")) {
                    holder.pendingLoad = () -> {
                        loadGifPhone(holder, url);
                    };
                    holder.itemView.postDelayed(holder.pendingLoad, delayTime);
                } else {
                    ImageLoader2.loadImage(imageLoader, holder.iconView, url, 10);
                }
                holder.borderStyle.setSelected(position == currentPosition);
            }
        }
        holder.titleView.setChecked(currentPosition == position);

        // The listener captures the position bound here, not a position looked up at click time.
        holder.itemView.setOnClickListener(v -> {
            onItemClick(position, transitionInfo, v);
        });
        String onlyKey = String.valueOf(position);
        // Downloading takes precedence: the spinner shows and the fail icon hides even if the
        // position is also marked failed.
        if (downloadingKeys.contains(onlyKey)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedKeys.contains(onlyKey)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public TransitionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root;
        if (isPad) {
            root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pad_item_transiton_layout, parent, false);
        } else {
            root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_transiton_layout, parent, false);
        }
        return new TransitionHolder(root);
    }

    public void download(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showMessage(context, R.string.please_check_network);
        }
        // 已在下载
        if (downloadingKeys.contains(String.valueOf(position))) {
            return;
        }

        if (position < 0 || position >= transitions.size()) {
            return;
        }
        // 限制最大同时下载
        if (downloadingKeys.size() >= 10) {
            return;
        }
        TransitionInfo info = transitions.get(position);
        if (null == info) {
            return;
        }
        // The item gets its target path before the existence check, so it carries that path
        // whether or not a download starts.
        String local = buildLocalPath(info);
        info.setLocalPath(local);
        if (!info.isExistFile(context) && !info.isBuiltIn()) {
            // The key is added and the list refreshed before the download starts, so the spinner
            // appears at once.
            downloadingKeys.add(String.valueOf(position));
            notifyDataSetChanged();
            startDownload(position, info.getFile(), local);
        }
    }

    @Override
    public int getItemCount() {
        return transitions.size();
    }

    @Override
    public void setCurrentPosition(int position) {
        // Updates the base class, stores the value here as well, and redraws so highlights follow.
        super.setCurrentPosition(position);
        this.currentPosition = position;
        notifyDataSetChanged();
    }
}
