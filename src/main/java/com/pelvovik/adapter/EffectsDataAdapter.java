/*
 * Shows a grid of downloadable video effects with a trailing footer item, downloads and unzips an
 * effect when it is picked, and applies it to a player supplied through PlayerHost. A tap selects
 * an item; if its files are absent, startDownload runs downloadEffect, whose listener calls
 * onDownloadFinished. That unzips the file, fills in the effect's parameters and calls
 * applyEffect, which registers the effect with EffectManager and applies it only if the item is
 * still selected. Effects of type 定格 first take a snapshot of the current frame on a pool thread,
 * then post the apply back through the handler. Download and failure state is kept as lists of
 * position strings, so setData clears both.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import app.imageloader2.ImageLoader2;
import app.media.BitmapSaver;
import app.media.CollectManager;
import app.media.PathUtils2;
import app.media.TimeUtils;

import java.io.IOException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.EffectEventBus;

@SuppressLint("NotifyDataSetChanged")
public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectViewHolderBase> {


    private final Context context;
    /**
     * Backing list; the adapter shows one extra row after it as the footer.
     */
    private final ArrayList<EffectFilterInfo> effectList = new ArrayList<>();
    private final RequestManager imageLoader;
    /**
     * Positions, as strings, whose download is in progress; a key here shows the loading view and
     * blocks a second download of that item.
     */
    private final ArrayList<String> cloudDownIDList = new ArrayList<>();
    /**
     * Positions, as strings, whose last download failed; a key here shows the fail icon until the
     * item finishes downloading or setData runs.
     */
    private final ArrayList<String> downTomeoutList = new ArrayList<>();

    private final int textWhite;
    private final int textYELLOW;
    /**
     * Corner radius of 4dp, in pixels, shared by the loading view, fail icon and pad cover.
     */
    private final int round;
    private final boolean isPad;
    private PlayerHost playerHost;

    public EffectsDataAdapter(Context context, RequestManager imageLoader) {
        this.context = context;
        this.isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.imageLoader = imageLoader;
        textWhite = ContextCompat.getColor(context, R.color.transparent_white);
        textYELLOW = ContextCompat.getColor(context, R.color.main_orange);
        round = CoreUtils.dip2px(context, 4);
    }


    /**
     * Receives the saved snapshot path from captureFrame, or null when the snapshot failed; it is
     * called on the pool thread.
     */
    private interface SnapshotCallback {

        void onSuccess(String path);

    }

    private void captureFrameAsync(SnapshotCallback callback) {
        ThreadPoolUtils.executeEx(() -> captureFrame(callback));
    }

    /**
     * The position is passed as the download index, and the listener methods get it back to find
     * the item; md5 is a local path built from the MD5 of the URL.
     */
    private void downloadEffect(int position, String url, String md5) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, md5);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long index, int progress) {

            }

            @Override
            public void Finished(long index, String path) {
                // index is the position handed to the DownLoadUtils constructor. A list set since
                // then may hold another effect there.
                if (isReplaced((int) index, url))
                    return;
                onDownloadFinished((int) index, path);
            }

            @Override
            public void onFailed(long index, int error_code) {
                // A stale failure for an item that has since been replaced must not mark the new
                // item.
                if (isReplaced((int) index, url))
                    return;
                String key = String.valueOf(index);
                if (!downTomeoutList.contains(key)) {
                    downTomeoutList.add(key);
                }
                // Drops the selection so that a later tap on the failed item is not ignored by
                // onItemClick's same-position check.
                if (currentPosition == index) {
                    currentPosition = -1;
                }
                clearDownloading((int) index);
            }

            @Override
            public void Canceled(long index) {
                clearDownloading((int) index);
            }
        });
    }

    /**
     * True only when an item exists at the position and its file URL differs from the one
     * downloaded; an out-of-range position gives false and is left to onDownloadFinished's bounds
     * check.
     */
    private boolean isReplaced(int position, String url) {
        EffectFilterInfo info = getEffectAt(position);
        return info != null && !TextUtils.equals(url, info.getFile());
    }

    private void onDownloadFinished(int position, String zipPath) {
        downTomeoutList.remove(String.valueOf(position));
        if (position >= 0 && position < effectList.size()) {
            EffectFilterInfo effectFilterInfo = effectList.get(position);
            String localPath = null;
            // Extracts into a folder named by the zip path's hash code, so the same zip always
            // unzips to the same folder.
            final String desPath = PathUtils2.getChildPath(PathUtils2.getEffectDir(), String.valueOf(zipPath.hashCode()));
            try {
                localPath = FileUtils.unzip(zipPath, desPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If unzipping failed, localPath stays null; the item is left unchanged and the zip is
            // kept, but the loading state is still cleared below.
            if (effectFilterInfo != null && !TextUtils.isEmpty(localPath)) {
                FileUtils.deleteAll(zipPath);
                effectFilterInfo.setLocalPath(localPath);
                effectFilterInfo.setParamList(EffectManager.getInstance().getParamList(localPath));
                effectFilterInfo.setEffectRepeats(EffectManager.getInstance().getRepeatParamList(localPath));
                if (TextUtils.equals(effectFilterInfo.getType(), "定格")) {
                    // The frame snapshot runs off the main thread, so the apply is posted back
                    // through the handler.
                    captureFrameAsync(path -> postApplyEffect(effectFilterInfo, position, path));
                } else {
                    applyEffect(effectFilterInfo, position, null, true);
                }
            }
            clearDownloading(position);
        } else {
            clearDownloading(position);
        }
    }

    /**
     * Rebinds every row, since the loading and fail views of any row may change.
     */
    private void clearDownloading(int position) {
        cloudDownIDList.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Needs playerHost to be set. Snapshot width and height come from the export minimum side and
     * the video aspect: a 1920x1080 video with a minimum of 720 gives aspect 1.78 and a 1280x720
     * bitmap, while 1080x1920 keeps width 720 and gives a height of 1280. If the size is unknown
     * or reading it fails, aspect stays 1 and the bitmap is square.
     */
    private void captureFrame(SnapshotCallback callback) {
        boolean result = false;
        BaseVirtual virtualVideo = playerHost.getVirtualVideo();
        int mSourcePixelW;
        int mSourcePixelH;
        float aspect = 1;
        float currentTimeMill = playerHost.getPlayerView().getCurrentPosition();
        try {
            mSourcePixelW = playerHost.getPlayerView().getVideoWidth();
            mSourcePixelH = playerHost.getPlayerView().getVideoHeight();
            if (mSourcePixelW > 0 && mSourcePixelH > 0) {
                aspect = mSourcePixelW / (float) mSourcePixelH;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int min = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        if (aspect > 1) {
            min = (int) (min * aspect);
        }
        Bitmap mSnapshotBitmap = Bitmap.createBitmap(min, (int) (min / aspect), Bitmap.Config.ARGB_8888);
        result = virtualVideo.getSnapshot(context, currentTimeMill, mSnapshotBitmap, false);
        String localPath = null;
        // On failure nothing is saved and the callback gets null.
        if (result) {
            Matrix matrix1 = new Matrix();
            matrix1.postTranslate(mSnapshotBitmap.getWidth(), 0);
            Bitmap scaledBitmap = null;
            try {
                scaledBitmap = Bitmap.createBitmap(mSnapshotBitmap, 0, 0, mSnapshotBitmap.getWidth(), mSnapshotBitmap.getHeight(), matrix1, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            localPath = PathUtils2.getTempPath("freeze", "jpg");
            // If the transformed copy could not be allocated, the untransformed snapshot is saved
            // instead.
            if (scaledBitmap != null) {
                BitmapSaver.save(scaledBitmap, localPath);
            } else {
                BitmapSaver.save(mSnapshotBitmap, localPath);
            }
        }
        mSnapshotBitmap.recycle();
        callback.onSuccess(localPath);
    }

    /**
     * Built with the Looper of the thread that constructs the adapter; handleMessage returns
     * false, so this handler only runs the posted Runnables.
     */
    private final Handler handler = new Handler(msg -> handleMessage(msg));

    private void runApplyEffectWithEvent(EffectFilterInfo effectFilterInfo, int position, String freezePath) {
        applyEffect(effectFilterInfo, position, freezePath, true);
    }

    /**
     * The context must be an Activity; nothing is posted once it is destroyed, so no effect is
     * applied to a torn-down screen.
     */
    private void postApplyEffect(EffectFilterInfo effectFilterInfo, int position, String freezePath) {
        if (!((Activity) context).isDestroyed()) {
            handler.post(() -> runApplyEffectWithEvent(effectFilterInfo, position, freezePath));
        }
    }

    private void applyEffectSilently(EffectFilterInfo effectFilterInfo, int position, String freezePath) {
        applyEffect(effectFilterInfo, position, freezePath, false);
    }

    /**
     * Same as postApplyEffect but passes needPostEvent false, so no EffectEventBus event is sent.
     */
    private void postApplyEffectSilently(EffectFilterInfo effectFilterInfo, int position, String freezePath) {
        if (!((Activity) context).isDestroyed()) {
            handler.post(() -> applyEffectSilently(effectFilterInfo, position, freezePath));
        }
    }

    /**
     * Continues when a different item is tapped, or on the same item when the inherited enabled
     * flag is set. Both old and new rows are notified with the "check" payload, so only their
     * state is rebound. Downloaded effects apply at once, 定格 effects after a snapshot; of those
     * not downloaded, the two time effects matched by name apply without a download and the rest
     * start downloading.
     */
    private void onItemClick(int position, View view) {

        Log.e(className, "onSingleClick: " + position + " >" + this);
        if (currentPosition != position || enabled) {
            final int oldCurrentPosition = currentPosition;
            currentPosition = position;
            notifyItemChanged(oldCurrentPosition, "check");
            notifyItemChanged(position, "check");
            EffectFilterInfo effectFilterInfo = getEffectAt(position);
            if (FileUtils.isExist(effectFilterInfo.getLocalPath())) {
                if (TextUtils.equals("定格", effectFilterInfo.getType())) {
                    captureFrameAsync(path -> postApplyEffectSilently(effectFilterInfo, position, path));
                } else {
                    playerHost.applyEffectAt(position, null);
                }
            } else {
                if (effectFilterInfo.getName().equals(context.getString(R.string.effect_time_slow)) || effectFilterInfo.getName().equals(context.getString(R.string.effect_time_repeat))) {
                    playerHost.applyEffectAt(position, null);
                } else {
                    startDownload(position);
                }
            }
        }
    }


    /**
     * Registers the effect with EffectManager, stores the freeze path, optionally sends the effect
     * on EffectEventBus, and hands EffectManager the whole list.
     */
    private void applyEffect(EffectFilterInfo effectFilterInfo, int position, String freezePath, boolean needPostEvent) {
        EffectManager.getInstance().init(effectFilterInfo);
        EffectManager.getInstance().add(effectFilterInfo.getFile(), effectFilterInfo.getCoreFilterId());
        effectFilterInfo.setFreeZePath(freezePath);
        if (needPostEvent) {
            EffectEventBus.getInstance().post(effectFilterInfo);
        }
        EffectManager.getInstance().setFilterList(effectList);
        // A download that finishes after the user has picked another item still prepares the
        // effect but does not apply it to the player.
        if (position == currentPosition) {
            playerHost.applyEffectAt(position, freezePath);
        }
    }

    /**
     * Refreshes only per-state views, so the "check" payload and download updates avoid reloading
     * the cover.
     */
    private void updateItemState(EffectViewHolder holder, int position) {
        final EffectFilterInfo effectFilterInfo = effectList.get(position);
        holder.collectIcon.setVisibility(CollectManager.isEffect(effectFilterInfo) ? View.VISIBLE : View.GONE);


        if (currentPosition == position) {
            holder.captionView.setTextColor(textYELLOW);
        } else {
            holder.captionView.setTextColor(textWhite);
        }
        // Pad layouts mark selection on the rounded cover, phone layouts on the border view; only
        // that pair of views is found in EffectViewHolder.
        if (isPad) {
            holder.coverImageRound.setChecked(currentPosition == position);
        } else {
            holder.borderStyle.setSelected(currentPosition == position);
        }

        // Hidden first, so a recycled row never keeps the adjust panel from another position.
        if (holder.adjustLayout != null) {
            holder.adjustLayout.setVisibility(View.GONE);
        }

        String key = String.valueOf(position);
        if (cloudDownIDList.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (downTomeoutList.contains(key)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);

                if (currentPosition == position) {
                    // The adjust panel appears only for the selected item, when it is not
                    // downloading, its last download did not fail, and the effect is adjustable.
                    if (effectFilterInfo.isAdjust()) {
                        if (holder.adjustLayout != null) {
                            holder.adjustLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Download and failure marks are keyed by position, so they are cleared here; callbacks from
     * older downloads are screened by isReplaced.
     */
    public void setData(ArrayList<EffectFilterInfo> data, int position) {

        effectList.clear();
        if (null != data && data.size() > 0)
            effectList.addAll(data);
        currentPosition = position;
        cloudDownIDList.clear();
        downTomeoutList.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the loading marks and calls DownLoadUtils.forceCancelAll; it does not rebind the
     * rows.
     */
    public void cancelDownloads() {
        cloudDownIDList.clear();
        DownLoadUtils.forceCancelAll();
    }

    public EffectFilterInfo getEffectAt(int position) {
        if (position < 0 || position >= effectList.size()) {
            return null;
        }
        return effectList.get(position);
    }

    /**
     * Linear scan by resource id; an empty id or no match gives -1.
     */
    public int findPositionById(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        int size = effectList.size();
        for (int i = 0; i < size; i++) {
            EffectFilterInfo info = getEffectAt(i);
            if (id.equals(info.getResourceId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(EffectViewHolderBase viewHolder, int position) {
        if (viewHolder instanceof EffectViewHolder) {
            EffectViewHolder holder = (EffectViewHolder) viewHolder;
            // Both listeners capture the position from bind time.
            holder.effectLayout.setOnClickListener(v -> onItemClick(position, v));
            holder.effectLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles the favorite state; removing a favorite also clears the
                    // player's effect by passing -1.
                    EffectFilterInfo filterInfo = effectList.get(position);
                    if (!CollectManager.isEffect(filterInfo)) {
                        CollectManager.addEffect(filterInfo);
                        showToast(context, context.getString(R.string.vemultitrack_collection_successful));
                    } else {
                        CollectManager.removeEffect(filterInfo);
                        showToast(context, context.getString(R.string.vemultitrack_cancel_favorite));
                        if (playerHost != null) {
                            playerHost.applyEffectAt(-1, null);
                        }
                    }
                    CollectManager.vibrate();
                    notifyDataSetChanged();
                    return true;
                }
            });
            final EffectFilterInfo effectFilterInfo = effectList.get(position);
            holder.captionView.setText(effectFilterInfo.getName());
            ImageView cover;
            if (isPad) {
                cover = holder.coverImageRound;
            } else {
                cover = holder.iconView;
            }
            // Time effects hold a drawable resource id as text in their cover, which is parsed to
            // an int; other covers load as a GIF when the URL ends in "gif", or else as an image
            // URL.
            if (context.getString(R.string.effcet_time).equals(effectFilterInfo.getType())) {
                ImageLoader2.loadResourceWithRadius(imageLoader, cover, Integer.parseInt(effectFilterInfo.getCover()), 5);
            } else if (!TextUtils.isEmpty(effectFilterInfo.getCover()) && effectFilterInfo.getCover().toLowerCase().endsWith("gif")) {
                ImageLoader2.loadGifWithRadius(imageLoader, cover, effectFilterInfo.getCover(), 5);
            } else {
                ImageLoader2.loadUrlWithRadius(imageLoader, cover, effectFilterInfo.getCover(), 5);
            }
            updateItemState(holder, position);
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            // An empty list gets the formatted tip with the effect menu name; otherwise the plain
            // tip.
            if (effectList.size() < 1) {
                holder.tipsText.setText(context.getString(R.string.collect_tipss, context.getString(R.string.edit_menu_effect), context.getString(R.string.edit_menu_effect)));
            } else {
                holder.tipsText.setText(context.getString(R.string.collect_tips));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolderBase viewHolder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload only refreshes item state; footer rows ignore payloads.
        if (payloads == null || payloads.size() <= 0) {
            super.onBindViewHolder(viewHolder, position, payloads);
        } else {
            if (viewHolder instanceof EffectViewHolder) {
                EffectViewHolder holder = (EffectViewHolder) viewHolder;
                updateItemState(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public EffectViewHolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is an effect row; any other type uses the footer layout.
        if (viewType == 0) {
            View view = isPad ? LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_effect, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
            return new EffectViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new FooterViewHolder(view);
        }
    }

    class EffectViewHolderBase extends RecyclerView.ViewHolder {

        EffectViewHolderBase(View itemView) {
            super(itemView);
        }

    }

    class FooterViewHolder extends EffectViewHolderBase {
        TextView tipsText;

        FooterViewHolder(View itemView) {
            super(itemView);
            tipsText = itemView.findViewById(R.id.tv_prompt);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull EffectViewHolderBase holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid the footer (type 1) spans every column and effect rows span one.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            params.setFullSpan(holder.getItemViewType() == 1);
            holder.itemView.setLayoutParams(params);
        }
    }

    class EffectViewHolder extends EffectViewHolderBase {
        ImageView collectIcon;
        LinearLayout effectLayout;
        TextView captionView;
        LoadingView loadingView;
        ImageView failIcon;

        LinearLayout adjustLayout;

        //Pad
        ExtRoundRectSimpleDraweeView coverImageRound;
        //手机
        ImageView iconView;
        ExtListItemStyle borderStyle;

        /**
         * Views found through TimeUtils.findView and those found through findViewById are both
         * used without a null check, except adjustLayout, which updateItemState checks first.
         */
        EffectViewHolder(View view) {
            super(view);
            collectIcon = TimeUtils.findView(view, R.id.iv_collect);
            effectLayout = TimeUtils.findView(view, R.id.ll_effect);
            captionView = TimeUtils.findView(view, R.id.tvItemCaption);
            loadingView = view.findViewById(R.id.loading);
            failIcon = view.findViewById(R.id.iv_fail_again);
            adjustLayout = view.findViewById(R.id.llAdjust);
            loadingView.setRound(round);
            ImageLoader2.loadResourceWithRadius(imageLoader, failIcon, R.drawable.ic_fail_again, round);
            if (isPad) {
                coverImageRound = view.findViewById(R.id.ivItemImage2);
                coverImageRound.setCornersRadius(round);
            } else {
                iconView = TimeUtils.findView(view, R.id.icon);
                borderStyle = TimeUtils.findView(view, R.id.ivBorder);
            }
        }
    }

    private static boolean handleMessage(@NonNull Message msg) {
        return false;
    }

    @Override
    public int getItemCount() {
        // One extra item is added for the footer.
        return effectList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with 3 effects the count is 4, and position 3
        // gives 3 + 1 >= 4, so type 1.
        return (position + 1) >= getItemCount() ? 1 : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = ((GridLayoutManager) layoutManager);
            // In a GridLayoutManager the footer, at index effectList.size(), takes the full span
            // count.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position >= effectList.size() ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Supplies the player used for snapshots and applying effects; it must be set before any item
     * is clicked or a download finishes.
     */
    public interface PlayerHost {
        VirtualVideoView getPlayerView();

        VirtualVideo getVirtualVideo();

        void applyEffectAt(int position, String localFile);
    }

    public void setPlayerHost(PlayerHost playerHost) {
        this.playerHost = playerHost;
    }

    /**
     * Selects the first item whose file equals the given one; with no match or an empty file the
     * selection stays as it was, but every row is still rebound.
     */
    public void selectEffectByFile(String file) {

        if (!TextUtils.isEmpty(file)) {
            for (int i = 0; i < effectList.size(); i++) {
                // The "" + concatenation turns a null file into "null" instead of throwing.
                if (file.equals("" + effectList.get(i).getFile())) {
                    currentPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void startDownload(int position) {
        // A toast is shown when no network is reported; the checks below still run.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            /*关闭网络连接时*/
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (cloudDownIDList.contains(String.valueOf(position)))
            return;
        if (position < 0 || position >= effectList.size()) {
            return;
        }
        // At most 10 downloads run at once; further requests are dropped rather than queued.
        if (cloudDownIDList.size() >= 10)
            return;
        final EffectFilterInfo cloudMusicItem = getEffectAt(position);
        if (cloudMusicItem == null)//也处理下cloudMusicItem == null的情况，不处理 cloudMusicItem == null 下载时出现空指针异常
            return;
        // Downloads only when the item has no local path or that path is gone; marking the
        // position before the call makes the loading view show at once.
        if (TextUtils.isEmpty(cloudMusicItem.getLocalPath()) || !new File(cloudMusicItem.getLocalPath()).exists()) {
            Log.e(className, "startDown: xxxxxxxxxxxx");
            cloudDownIDList.add(String.valueOf(position));
            notifyDataSetChanged();
            String md5 = PathUtils2.getDownloadPath(MD5.getMD5(cloudMusicItem.getFile()));
            downloadEffect(position, cloudMusicItem.getFile(), md5);
        }
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        super.setCurrentPosition(currentPosition);
        // After the base class handles the value, a selected index inside the list starts its
        // download; startDownload skips items already on disk.
        if (this.currentPosition >= 0 && this.currentPosition < effectList.size()) {
            startDownload(this.currentPosition);
        }
    }

}
