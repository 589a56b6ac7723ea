/*
 * Shows a row of effect items (thumbnail, caption, loading indicator) and applies the tapped item
 * through the host editor. If a tapped item's package already exists on disk, it is applied
 * directly. A freeze item, typed "定格", first needs a still of the current player frame, grabbed on
 * a worker thread. Otherwise the package is downloaded, unzipped into the cache and then handled
 * the same way. Download progress, completion and failure each move the selection
 * (currentPosition) and the shared progress value, which updateSelection reads to show or hide the
 * loader. setEditorHost must be called before any tap, because snapshots and applyEffect read the
 * host.
 */
package com.pelvovik.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;

import app.media.BitmapSaver;
import app.media.PathUtils2;
import app.media.TimeUtils;

import event.EffectEventBus;

/**
 * 定格功能适配器
 */

public class FreezeAdapter extends BaseRVAdapter<FreezeAdapter.FreezeViewHolder> {

    /**
     * Cast to Activity before results are posted, so this must be an Activity context.
     */
    private final Context context;
    private final RequestManager glideManager;
    /**
     * The adapter's own list; setData replaces its contents, and applyEffect hands this same list
     * to EffectManager.
     */
    private final ArrayList<EffectFilterInfo> filterList = new ArrayList<>();
    private final int unselectedTextColor;
    private final int selectedTextColor;

    /**
     * Active downloads keyed by item index, created on the first download; an entry is removed
     * when its download finishes, fails or is canceled, so the item can be requested again.
     */
    private SparseArray<DownLoadUtils> downloads = null;
    /**
     * Progress of the item at currentPosition, 0 to 100; only values strictly between 0 and 100
     * show the loader, so 100 (done, the default) and 0 (failed) both hide it.
     */
    private int progress = 100;
    /**
     * Host editor; read on a pool thread by captureSnapshot and on the main thread by applyEffect
     * and the click listener.
     */
    private EditorHost callback;

    public FreezeAdapter(Context context, RequestManager glide) {
        this.context = context;
        Resources resources = context.getResources();
        unselectedTextColor = resources.getColor(R.color.transparent_white);
        selectedTextColor = resources.getColor(R.color.main_orange);
        glideManager = glide;
    }

    /**
     * 请求快照
     *
     * @param callback 回调
     */
    private void requestSnapshot(SnapshotCallback callback) {
        // Capture reads the player and renders a bitmap off the calling thread; the callback also
        // runs on that pool thread, which is why every caller posts its result to handler.
        ThreadPoolUtils.executeEx(() -> captureSnapshot(callback));
    }

    /**
     * Bound to the thread that builds the adapter and used only through post(); handleMessage
     * returns false, so messages get no handling here.
     */
    private final Handler handler = new Handler(message -> handleMessage(message));

    /**
     * 下载资源
     *
     * @param context 上下文
     * @param index   索引
     * @param info    信息
     */
    private void startDownload(Context context, int index, EffectFilterInfo info) {
        if (null == downloads) {
            downloads = new SparseArray<>();
        }
        DownLoadUtils down = downloads.get(index);
        // At most one download per index; a repeat tap while one is in flight only logs.
        if (down == null) {
            // The download id is the item index, so every listener callback casts UID back to that
            // index.
            DownLoadUtils utils = new DownLoadUtils(context, index, info.getFile(),
                    buildCachePath(info.getFile()));
            utils.DownFile(new IDownListener() {
                private void applyDownloaded(EffectFilterInfo info, int index, String path) {
                    applyEffect(info, index, path, true);
                }

                private void postDownloaded(EffectFilterInfo info, int index, String path) {
                    if (((Activity) FreezeAdapter.this.context).isDestroyed()) {
                        return;
                    }
                    // Posted because applyEffect notifies the adapter and the host, which must
                    // happen on the handler's thread, not the pool thread.
                    handler.post(() -> applyDownloaded(info, index, path));
                }

                @Override
                public void onProgress(long UID, int process) {
                    onDownloadProgress((int) UID, process);
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void Finished(long UID, String file) {
                    // Removed before the destroyed check and the unzip, so the slot is freed even
                    // when nothing is applied.
                    if (downloads != null) {
                        downloads.remove((int) UID);
                    }

                    if (((Activity) FreezeAdapter.this.context).isDestroyed()) {
                        return;
                    }
                    try {
                        // The unzip folder is named from the hash of the downloaded file path, so
                        // the same path always unzips into the same folder; the zip is deleted
                        // afterwards.
                        String targetDir = PathUtils2.join(PathUtils2.getCacheDir(), String.valueOf(file.hashCode()));
                        String lp = FileUtils.unzip(file, targetDir);
                        FileUtils.deleteAll(file);
                        int index = (int) UID;

                        // Looked up again by index, so if setData replaced the list meanwhile, the
                        // item now at that index gets the local path; an index out of range gives
                        // null and nothing is applied.
                        EffectFilterInfo effectFilterInfo = getItem(index);

                        if (effectFilterInfo != null) {
                            effectFilterInfo.setLocalPath(lp);
                            if (TextUtils.equals(effectFilterInfo.getType(), "定格")) {
                                requestSnapshot(path -> postDownloaded(effectFilterInfo, index, path));
                            } else {
                                applyEffect(effectFilterInfo, index, null, true);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unzip failure is reported like a failed download: progress 0,
                        // selection moved and a network toast.
                        onDownloadFailed((int) UID);
                    }
                }

                @Override
                public void onFailed(long UID, int error) {
                    int index = (int) UID;
                    onDownloadFailed(index);
                    // Error -1 adds a second network toast to the one onDownloadFailed always
                    // shows.
                    if (error == -1) {
                        TimeUtils.showToast(context, R.string.please_check_network);
                    }
                    if (downloads != null) {
                        downloads.remove(index);
                    }
                }

                @Override
                public void Canceled(long UID) {
                    Log.e(className, "Canceled: xxx" + UID);
                    onDownloadFailed((int) UID);
                    if (downloads != null) {
                        downloads.remove((int) UID);
                    }
                }
            });
            downloads.put(index, utils);
        } else {
            Log.e(className, "download " + info.getFile() + "  is mDownloading");
        }
    }

    private String buildCachePath(String url) {
        // The name depends only on the URL, so downloads of the same URL always target the same
        // file.
        return PathUtils2.getCacheDir() + "/" + MD5.getMD5(url);
    }

    /**
     * 抓取快照
     *
     * @param callback 回调
     */
    private void captureSnapshot(SnapshotCallback callback) {
        // The host is read through the field this.callback, while the parameter callback receives
        // the result; the frame is taken at the player's current position.
        VirtualVideo mVirtualVideo = this.callback.getVirtualVideo();
        float mSelectedClipTime = this.callback.getPlayerView().getCurrentPosition();
        VirtualVideoView mVideoView = this.callback.getPlayerView();

        int videoWidth = 0;
        int videoHeight = 0;
        try {
            videoWidth = mVideoView.getVideoWidth();
            videoHeight = mVideoView.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int size = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        // Sized to the first media of the scene, so the scene must hold at least one media item.
        Bitmap sourceBitmap = Bitmap.createBitmap(this.callback.getScene().getAllMedia().get(0).getWidth(), this.callback.getScene().getAllMedia().get(0).getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap filterBitmap = null;
        String path = null;
        if (mVirtualVideo.getSnapshot(context, mSelectedClipTime, sourceBitmap, false)) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(sourceBitmap.getWidth(), 0);
            // If this copy runs out of memory, the source bitmap is saved instead.
            try {
                filterBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // A path is only made when getSnapshot succeeds; otherwise onSuccess gets null and the
            // effect is applied with a null freeze path.
            path = PathUtils2.createTempPath("freeze", "jpg");
            if (null != filterBitmap) {
                BitmapSaver.save(filterBitmap, path);
            } else {
                BitmapSaver.save(sourceBitmap, path);
            }
        }
        sourceBitmap.recycle();
        callback.onSuccess(path);
    }

    /**
     * 应用效果
     *
     * @param effectFilterInfo 效果过滤信息
     * @param index            索引
     * @param path             路径
     * @param save             是否发送效果事件
     */
    private void applyEffect(EffectFilterInfo effectFilterInfo, int index, String path, boolean save) {
        // Registers the effect with EffectManager and stores the snapshot path on the item (null
        // for non-freeze items).
        EffectManager.getInstance().init(effectFilterInfo);
        EffectManager.getInstance().add(effectFilterInfo.getFile(), effectFilterInfo.getCoreFilterId());
        effectFilterInfo.setFreeZePath(path);

        // save is true only on the download path, so taps on items already on disk never post to
        // EffectEventBus.
        if (save) {
            EffectEventBus.getInstance().post(effectFilterInfo);
        }
        EffectManager.getInstance().setFilterList(filterList);
        // Marks the item selected with progress 100 before the host is told.
        onDownloadComplete(index);
        callback.onFreezeApplied(index, path);
    }

    /**
     * 下载完成
     *
     * @param index 索引
     */
    private void onDownloadComplete(int index) {
        currentPosition = index;
        progress = 100;
        notifyDataSetChanged();
    }

    /**
     * 下载失败
     *
     * @param index 索引
     */
    private void onDownloadFailed(int index) {
        currentPosition = index;
        // Progress 0 hides the loader for the failed item.
        progress = 0;
        notifyDataSetChanged();
        TimeUtils.showToast(context, R.string.please_check_network);
    }

    /**
     * 下载进度
     *
     * @param index   索引
     * @param process 进度
     */
    private void onDownloadProgress(int index, int process) {
        currentPosition = index;
        progress = process;
        // The payload is the index as text; the payload bind redraws only when it equals the bound
        // position, so progress updates refresh selection and loader without reloading the
        // thumbnail.
        notifyItemRangeChanged(index, 1, index + "");
    }

    /**
     * 更新选择
     *
     * @param holder holder
     */

    private void updateSelection(FreezeViewHolder holder, int position) {
        // Shared by full and payload binds: orange stroke and selected caption color for
        // currentPosition, transparent stroke and unselected color for the rest.
        holder.thumbnail.setStrokeColor(AppCompatResources.getColorStateList(context, currentPosition == position ? R.color.main_orange : R.color.transparent));

        if (position == currentPosition) {
            // For example, progress 45 shows the loader, while 0 or 100 hide it.
            if (progress < 100 && progress > 0) {
                holder.loading.setVisibility(View.VISIBLE);
            } else {
                holder.loading.setVisibility(View.GONE);
            }
            holder.caption.setTextColor(selectedTextColor);
        } else {
            holder.loading.setVisibility(View.GONE);
            holder.caption.setTextColor(unselectedTextColor);
        }
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<EffectFilterInfo> filterList, int index) {
        // A null or empty list leaves the adapter empty; progress resets to 100 so no loader shows
        // after a reload.
        this.filterList.clear();
        if (filterList != null && filterList.size() > 0) {
            this.filterList.addAll(filterList);
        }
        currentPosition = index;
        progress = 100;
        notifyDataSetChanged();
    }

    /**
     * 获取指定位置的数据
     *
     * @param index 索引
     * @return 数据，索引越界时为null
     */
    public EffectFilterInfo getItem(int index) {
        // Returns null out of range, which guards download callbacks whose index may no longer fit
        // the list.
        if (index < 0 || index > getItemCount() - 1) {
            return null;
        }
        return filterList.get(index);
    }

    @Override
    public void onBindViewHolder(FreezeViewHolder holder, int index) {
        ((IndexedClickListener) holder.thumbnail.getTag()).setIndex(index);
        // The thumbnail's tag holds its click listener, and its index is updated here so a tap
        // reports this position.
        EffectFilterInfo info = filterList.get(index);
        holder.caption.setText(info.getName());
        // Items without a type keep a drawable resource id as text in cover, parsed here; typed
        // items keep a URL.
        if (TextUtils.isEmpty(info.getType())) {
            ImageLoader2.loadResource(glideManager, holder.thumbnail, Integer.parseInt(info.getCover()));
        } else {
            ImageLoader2.loadUrl(glideManager, holder.thumbnail, info.getCover());
        }

        holder.thumbnail.setStrokeColor(AppCompatResources.getColorStateList(context, currentPosition == index ? R.color.main_orange : R.color.transparent));

        if (currentPosition == index) {
            holder.caption.setTextColor(selectedTextColor);
        } else {
            holder.caption.setTextColor(unselectedTextColor);
        }
        updateSelection(holder, index);
    }

    @Override
    public void onBindViewHolder(@NonNull FreezeViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, the base class performs the full bind through the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read: "check" comes from taps, the index text from
            // progress updates, and anything else is ignored.
            String v = (String) payloads.get(0);
            if ("check".equals(v)) {
                updateSelection(holder, position);
            } else if ((position + "").equals(v)) {
                updateSelection(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public FreezeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_freeze, parent, false);
        FreezeViewHolder holder = new FreezeViewHolder(view);
        IndexedClickListener listener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A tap on the item already selected does nothing unless enabled is set, in which
                // case it is applied again.
                if (currentPosition == index && !FreezeAdapter.this.enabled) {
                    return;
                }
                int lastPosition = currentPosition;
                currentPosition = index;

                // Both the old and new positions get the "check" payload, so only their selection
                // state redraws.
                notifyItemChanged(lastPosition, "check");
                notifyItemChanged(index, "check");

                EffectFilterInfo effectFilterInfo = getItem(index);
                //判断资源是否已在本地
                if (FileUtils.isExist(effectFilterInfo.getLocalPath())) {
                    if (TextUtils.equals("定格", effectFilterInfo.getType())) {
                        requestSnapshot(path -> postFreeze(effectFilterInfo, path));
                    } else {
                        callback.onFreezeApplied(index, null);
                    }
                } else {
                    // Items with no file URL need no download and notify the host directly.
                    if (TextUtils.isEmpty(effectFilterInfo.getFile())) {
                        callback.onFreezeApplied(index, null);
                    } else {
                        startDownload(v.getContext(), index, effectFilterInfo);
                    }
                }
            }

            private void postFreeze(EffectFilterInfo effectFilterInfo, String path) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
                handler.post(() -> applyFreeze(effectFilterInfo, path));
            }

            private void applyFreeze(EffectFilterInfo effectFilterInfo, String path) {
                // save is false, so reapplying an item on disk posts no event.
                applyEffect(effectFilterInfo, index, path, false);
            }
        };
        holder.thumbnail.setOnClickListener(listener);
        // Stored so onBindViewHolder can reach the listener and update its index.
        holder.thumbnail.setTag(listener);
        return holder;
    }

    public void setEditorHost(EditorHost editorHost) {
        this.callback = editorHost;
    }

    static class FreezeViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView thumbnail;
        LoadingView loading;
        TextView caption;

        FreezeViewHolder(View itemView) {
            super(itemView);

            caption = (TextView) TimeUtils.findView(itemView, R.id.tvItemCaption);
            thumbnail = (ShapeableImageView) TimeUtils.findView(itemView, R.id.ivItemImage);
            loading = (LoadingView) itemView.findViewById(R.id.loading);
        }
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Rebinds everything only when the selection actually changes; progress is left as is.
        if (selectedPosition != currentPosition) {
            currentPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the saved snapshot path, or null if capture failed; called on the pool thread.
     */
    private interface SnapshotCallback {
        void onSuccess(String path);
    }

    /**
     * 宿主回调接口
     */
    public interface EditorHost {
        VirtualVideo getVirtualVideo();

        VirtualVideoView getPlayerView();

        Scene getScene();

        /**
         * Gets the applied index and the snapshot path, which is null for non-freeze items, failed
         * captures and items without a file.
         */
        void onFreezeApplied(int index, String localPath);
    }

    private static boolean handleMessage(Message msg) {
        return false;
    }
}
