/*
 * Lists the device's images and videos in a grid and feeds the user's picks to the host activity.
 * A load runs on a pool thread, fills mediaItems from an ImageManager list, and posts message 106
 * to a main-thread handler that hands the items to the adapter or shows the empty view. The lock
 * on the fragment, the loading flag and the generation counter let only one load add items, and
 * clearing loading cancels a load. onPause cancels, and onResume scans again when the list is
 * empty or incomplete. The host activity must implement all three callback interfaces cast in
 * onAttach.
 */
package com.pelvovik.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.adapter.MediaListAdapters;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.model.ImageItem;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.cache.ImageCache;
import com.vecore.base.gallery.IImage;
import com.vecore.base.gallery.IImageList;
import com.vecore.base.gallery.IVideo;
import com.vecore.base.gallery.ImageManager;

import java.util.ArrayList;

import app.edit.callback.ImageListController;
import app.edit.callback.ReadyChecker;

import picker.SelectCallback;
import listener.EffectCallback;

import app.media.ThreadPoolManager;

import app.editor.WebmUtils;

public class VideoPhotoSelectFragment extends BaseV4Fragment {
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private MediaListAdapters adapter;
    private ImageListController photoCallback;
    private ReadyChecker videoCallback;
    private EffectCallback selectCallback;
    /**
     * Filled by the worker thread and read on the main thread; every add and clear happens under
     * the fragment's lock.
     */
    private ArrayList<ImageItem> mediaItems = new ArrayList<>();
    private IImageList imageList;
    private int editMode;
    /**
     * Cleared by cancelLoading and onDestroyView to stop the fill loop before its next item; it is
     * volatile so the worker sees the change.
     */
    private volatile boolean loading = false;
    /** Incremented by each load under the lock. Only the load with the current value may add items. */
    private int generation;
    /** True once the current load has read every item. */
    private volatile boolean complete;
    private GalleryImageFetcher imageFetcher;
    private final int loadedMessage = 106;
    /**
     * Bound to the main looper so handleMessage may touch views; the only message it acts on is
     * loadedMessage.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == loadedMessage) {
                findView(R.id.pbProgress).setVisibility(View.GONE);
                if (mediaItems.size() > 0) {
                    if (adapter != null) {
                        // The adapter copies the list under the lock the worker fills it with.
                        synchronized (VideoPhotoSelectFragment.this) {
                            adapter.setItems(mediaItems);
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Adds every usable image and video from the list, stopping when loading is cleared or a newer
     * load has raised generation. It returns at once when there is no image fetcher, for example
     * when no activity was available in onCreate or after onDestroy, so nothing is added then.
     */
    private void fillMediaItems(IImageList list, int scan) {
        if (null == imageFetcher) {
            return;
        }
        imageFetcher.setExitTasksEarly(false);
        int total = list.getCount();

        for (int i = 0; i < total && loading; i++) {
            IImage image = null;
            try {
                image = list.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 加载图片信息异常跳过
            if (image == null || TextUtils.isEmpty(image.getDataPath()) || !image.isValid())
                continue;

            // Only videos get the extra filters; images go straight to the add step.
            if (image instanceof IVideo) {
                // 判断视频长度
                if (((IVideo) image).getDuration() < 10) {
                    continue;
                }
                // edit mode 3 skips webm files
                if (editMode == 3 && WebmUtils.isWebm(image.getMimeType())) {
                    continue;
                }
            }
            // The generation check and the add share one lock with loadMedia's reset, so a
            // replaced load can never add items to the list of the load that replaced it.
            synchronized (this) {
                if (scan != generation) {
                    break;
                }
                mediaItems.add(new ImageItem(image));
            }
            // Posts a partial result at index 80 so the first screen appears before the scan ends.
            // The index counts skipped entries too, so if 10 of the first 81 entries are skipped,
            // 71 items show early.
            if (i == 80 && handler != null) {
                handler.removeMessages(loadedMessage);
                handler.sendEmptyMessage(loadedMessage);
            }
        }
    }

    /**
     * Runs on a pool thread. If a load is already running it returns at once, so a bucket request
     * made during a full scan is dropped, and the caller's message just shows the current items.
     */
    private void loadMedia(String bucketId) {
        final int scan;
        synchronized (this) {
            if (loading) return;
            loading = true;
            mediaItems.clear();
            complete = false;
            // This number identifies the load; the fill loop and the final block compare against
            // it.
            scan = ++generation;
        }

        // The previous list is closed before a new one is opened.
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }

        // A non-empty bucketId narrows the query from all media to that one bucket.
        ImageManager.ImageListParam param = ImageManager.allMedia(true, true);
        if (!TextUtils.isEmpty(bucketId)) {
            param.mBucketId = bucketId;
        }

        IImageList list = null;
        Context context = getActivity();
        if (null != context) {
            // Kept in imageList as well, so onDestroy can close it if the fragment is destroyed
            // mid-scan.
            list = imageList = ImageManager.makeImageList(context.getContentResolver(), param);
        }

        if (null != list) {
            fillMediaItems(list, scan);
            list.close();
        }

        // Posts only when the load was not cancelled.
        if (loading && handler != null) {
            handler.removeMessages(loadedMessage);
            handler.sendEmptyMessage(loadedMessage);
        }

        // Cleared under the same lock as the check, so the next load can start. A load that a
        // newer one replaced leaves the flags to it.
        synchronized (this) {
            if (scan == generation) {
                // complete is true only if loading was still set at the end, so a cancelled scan
                // leaves complete false and onResume scans again.
                complete = loading;
                loading = false;
            }
        }
    }

    /**
     * Needs the activity; without it imageFetcher stays null and fillMediaItems adds nothing. The
     * memory cache uses 15% of the available memory.
     */
    private void initImageFetcher() {
        if (getActivity() == null) return;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f);
        imageFetcher = new GalleryImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    /**
     * The message is posted after loadMedia returns, even if the load was dropped or cancelled, so
     * the progress bar always hides.
     */
    private void loadMediaAsync(final String bucketId) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadMedia(bucketId);
                if (handler != null) {
                    handler.sendEmptyMessage(loadedMessage);
                }
            }
        });
    }

    public void reloadAllMedia() {
        loadMediaAsync(null);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A queued display of the previous load is removed before the new load starts.
     */
    public void loadBucket(String bucketId) {
        if (handler != null) {
            handler.removeMessages(loadedMessage);
        }
        loadMediaAsync(bucketId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the host activity lacks that interface.
        photoCallback = (ImageListController) context;
        videoCallback = (ReadyChecker) context;
        selectCallback = (EffectCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getString(R.string.select_media_title_all);
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean pad = isPad(hostContext);

        if (pad && supportPadLayout()) {
            rootView = inflater.inflate(R.layout.pad_video_photo_select_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.video_photo_select_layout, container, false);
        }
        // 根据模式取取不同类型文件
        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();
        recyclerView = (RecyclerView) findView(R.id.rvVideosSelector);
        emptyView = (RelativeLayout) findView(R.id.rlNoVideos);

        // Shares the image fetcher made in onCreate for thumbnails.
        adapter = new MediaListAdapters(getActivity(), imageFetcher, true);
        adapter.setEditListener((EffectCallback) getActivity());
        adapter.setSelectListener(new SelectCallback() {
            @Override
            public void onDrag(int position, MotionEvent event, int[] point) {
                selectCallback.onMediaTouch(adapter.getItem(position), event, point);
            }

            @Override
            public void onSelectChanged(int position, boolean selected) {
                selectCallback.onMediaCheckChanged(adapter.getItem(position), selected);
            }
        });

        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is nulled last; the worker checks it for null before every post.
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        if (adapter != null) adapter.releaseImageFetcher();
        if (null != imageFetcher) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the fill loop and drops queued messages; the handler is still set here because
        // onDestroy runs after onDestroyView.
        loading = false;
        handler.removeMessages(loadedMessage);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here can leave a partial list, which onResume scans again.
        cancelLoading();
        // While paused, the fetcher drops pending work early and flushes its cache.
        if (null != imageFetcher) {
            imageFetcher.setPauseWork(false);
            imageFetcher.setExitTasksEarly(true);
            imageFetcher.flushCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != imageFetcher) {
            imageFetcher.setExitTasksEarly(false);
        }
        // An empty list, or a partial one that onPause cut short, is scanned again.
        if (mediaItems.size() == 0 || !complete) {
            loadMediaAsync(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A completed list survives stop and start.
        if (mediaItems.size() > 0 && complete) {
            adapter.setItems(mediaItems);
        }
    }

    public void cancelLoading() {
        // Only clears the flag; the worker stops at its next item. A load started meanwhile raises
        // generation, so the old worker breaks before its next add and leaves the flags to the new
        // load.
        loading = false;
    }

    public void reloadMedia() {
        loadMediaAsync(null);
    }

    public void stopLoading() {
        cancelLoading();
    }

    /**
     * 点击事件监听
     */
    public void toggleItemSelection(int position) {
        // the first item opens ExtPhotoActivity when enabled
        if (position == 0 && selectCallback.isExtPhotoEnabled()
                && !videoCallback.isReady()) {
            ExtPhotoActivity.startForResult(getActivity(), 105);
        } else if (adapter.getListSize() > 0) {
            ImageItem imageItem = adapter.getItem(position);
            boolean selected = !imageItem.selected;
            imageItem.selected = selected;
            // The return code decides the outcome: 0 refreshes the grid, 2 undoes the toggle, 1
            // turns editing on, and any other code keeps the toggle without a refresh.
            // clearSelection runs in every case.
            int code = photoCallback.insertImage(imageItem, true);
            if (code == 0) {
                adapter.notifyDataSetChanged();
            } else if (code == 2)
                imageItem.selected = !selected;
            else if (code == 1) {
                photoCallback.setEditable(true);
            }
            photoCallback.clearSelection();
        }
    }
}
