/*
 * Lists local photos in a grid and passes taps and drags on them to the host activity. startLoad
 * submits a scan to a pool thread, which reads images from ImageManager into the shared items list
 * and posts to a main-thread Handler; the handler hides the progress bar, shows or hides the empty
 * layout and hands items to the adapter. The loading, generation and complete fields, all changed
 * under the fragment's monitor, let a newer scan from search or reload stop an older one from
 * adding items. onAttach casts the host to ImageListController, ReadyChecker and EffectCallback,
 * so the host must implement all three.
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
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.model.ImageItem;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.cache.ImageCache;
import com.vecore.base.gallery.IImage;
import com.vecore.base.gallery.IImageList;
import com.vecore.base.gallery.ImageManager;

import java.util.ArrayList;

import app.edit.callback.ImageListController;
import app.edit.callback.ReadyChecker;

import picker.SelectCallback;
import listener.EffectCallback;

import app.media.ThreadPoolManager;

/**
 * 图片选择
 */
public class PhotoSelectFragment extends BaseV4Fragment {
    private MediaListAdapters adapter;
    private RecyclerView recyclerView;
    /**
     * Shared by the scanning thread and the main thread; changes made here happen under the
     * fragment's lock, and this same reference is what adapter.setItems receives.
     */
    private ArrayList<ImageItem> items = new ArrayList<>();
    private ImageListController selectCallback;

    private ReadyChecker mediaChecker;
    private EffectCallback selectionHandler;
    private GalleryImageFetcher imageFetcher;
    private RelativeLayout emptyLayout;
    /**
     * Last search term; reload repeats the search when it is non-empty and otherwise scans every
     * photo.
     */
    private String keyword = "";
    /**
     * Cleared by resetLoading, search and onPause so that a running scan's loop ends early;
     * volatile so the pool thread sees the change.
     */
    private volatile boolean loading;
    /**
     * Incremented by each scan under the lock. Only the scan with the current value may add items.
     */
    private int generation;
    /**
     * True once the current scan has read every image.
     */
    private volatile boolean complete;

    /**
     * Message codes for the handler; a switch case label must be a compile-time constant, which a
     * final int field with a constant initializer is.
     */
    private final int msgEmpty = 305;
    private final int msgLoaded = 306;
    /**
     * Bound to the main looper so the view changes asked for by postResult, which runs on the
     * scanning thread, happen on the UI thread. Each case checks the activity again because a
     * message can be handled after it is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgEmpty:
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        findView(R.id.pbProgress).setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                    }
                    break;
                case msgLoaded:
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        findView(R.id.pbProgress).setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        adapter.setItems(items);
                    }
                    break;
            }
        }
    };

    /**
     * Picks the message by whether items is empty when called; it only queues the message, so the
     * main thread passes items to the adapter later, when it handles it.
     */
    private void postResult() {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        if (handler == null) {
            return;
        }
        if (items == null || items.size() == 0) {
            handler.sendEmptyMessage(msgEmpty);
        } else {
            handler.sendEmptyMessage(msgLoaded);
        }
    }

    /**
     * Needs mediaChecker from onAttach and runs after onCreateView has inflated rootView, because
     * findView looks up rvPhoto and rlNoVideos. The checker's readiness is read once, when the
     * adapter is built.
     */
    private void initAdapter() {
        adapter = new MediaListAdapters(getActivity(), imageFetcher, mediaChecker.isReady());
        adapter.setEditListener(selectionHandler);
        adapter.setSelectListener(new SelectCallback() {
            @Override
            public void onDrag(int position, MotionEvent event, int[] size) {
                selectionHandler.onItemTouch(adapter.getItem(position), event, size);
            }

            @Override
            public void onSelectChanged(int position, boolean click) {
                // The external-pictures entry at position 0 opens ExtPhotoActivity; every other
                // position goes to the host as a selection.
                if (isExtEntry(position)) {
                    ExtPhotoActivity.start(getContext(), 105);
                } else {
                    selectionHandler.onItemSelected(adapter.getItem(position), click);
                }
            }
        });
        recyclerView = (RecyclerView) findView(R.id.rvPhoto);
        emptyLayout = (RelativeLayout) findView(R.id.rlNoVideos);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sizes thumbnails to the grid item dimensions. When the fragment is detached, imageFetcher
     * stays null, and onResume, onPause and onDestroy all check for that.
     */
    private void initImageFetcher() {
        if (getActivity() == null) {
            return;
        }
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getContext(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.1f);
        imageFetcher = new GalleryImageFetcher(getContext(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getString(R.string.select_media_title_photo);
        initImageFetcher();
    }

    /**
     * Runs on a ThreadPoolManager thread and passes the album filter straight through.
     */
    private void loadInBackground(final String text) {
        queryPhotos(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad layout is used only when isPad(context) and supportPadLayout() are both true.
        rootView = inflater.inflate(getLayoutId(isPad(context) && supportPadLayout()), container, false);
        initAdapter();
        return rootView;
    }

    /**
     * 查询本地图片
     *
     * @param text 相册 ID
     */
    private void queryPhotos(String text) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        final int scan;
        // Testing and setting loading in one locked block means a second call returns while a scan
        // runs. search clears loading first so its scan can start. Raising generation makes any
        // older scan stale: scan A holds 1, search starts scan B, which gets 2, and A's next
        // locked check sees 1 != 2 and stops.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
            items.clear();
            complete = false;
            scan = ++generation;
        }
        ImageManager.ImageListParam param = createListParam();
        // A null or empty text keeps every photo; otherwise the text becomes the bucket id.
        if (!TextUtils.isEmpty(text)) {//按相册过滤
            param.mBucketId = text;
        }
        IImageList dataList = ImageManager.makeImageList(context.getContentResolver(), param);
        if (dataList != null) {
            try {
                int count = dataList.getCount();
                // The loop also stops as soon as loading is cleared by onPause, resetLoading or
                // search.
                for (int i = 0; i < count && loading; i++) {
                    IImage image = dataList.getImageAt(i);
                    // The stale check and the add share one lock, so a scan replaced between them
                    // cannot add into the list the newer scan has just cleared.
                    synchronized (this) {
                        if (scan != generation) {
                            break;
                        }
                        if (image != null && image.isValid()) {
                            items.add(new ImageItem(image));
                        }
                    }
                    // At the 81st image (i == 80) a partial result is posted once, so a large
                    // library shows something before the scan ends.
                    if (i == 80) {//适配大量图片资源加载
                        postResult();
                    }
                }
            } finally {
                dataList.close();
            }
        }
        // Only the current scan finishes up. If it was not cancelled, it posts the final result
        // and sets complete. If it was cancelled, it posts nothing and leaves complete false, so
        // onStart scans again. A stale scan leaves loading alone because the flag now belongs to
        // the newer scan.
        synchronized (this) {
            if (scan == generation) {
                if (loading) {
                    postResult();
                    complete = true;
                }
                loading = false;
            }
        }
    }

    /**
     * Protected so subclasses can supply other layouts.
     */
    protected int getLayoutId(boolean pad) {
        return pad ? R.layout.pad_photo_select_layout : R.layout.photo_select_layout;
    }

    /**
     * Overridable query source; queryPhotos adds the bucket filter on top of what this returns.
     */
    protected ImageManager.ImageListParam createListParam() {
        return ImageManager.allPhotos(true);
    }

    /**
     * Position 0 is the entry for external pictures only while showExtEntry() is true and the
     * checker is not ready.
     */
    protected boolean isExtEntry(int position) {
        return position == 0 && selectionHandler.showExtEntry() && !mediaChecker.isReady();
    }

    /**
     * Flips item.selected before asking the controller. A result of 0 redraws the grid, 2 flips
     * the flag back, and 1 makes the controller editable; any other result keeps the flip without
     * a redraw. clearSelection runs whenever an item was found.
     */
    public void onItemClicked(int position) {
        if (isExtEntry(position)) {
            ExtPhotoActivity.start(getContext(), 105);
            return;
        }
        if (adapter.getListSize() > 0) {
            final ImageItem item = adapter.getItem(position);
            if (item != null) {
                item.selected = !item.selected;
                final int result = selectCallback.insertImage(item, true);
                if (result == 0) {
                    adapter.notifyDataSetChanged();
                } else if (result == 2) {
                    item.selected = !item.selected;
                } else if (result == 1) {//可编辑
                    selectCallback.setEditable(true);
                }
                selectCallback.clearSelection();
            }
        }
    }

    /**
     * Each call submits a new task; queryPhotos drops it if a scan is already running.
     */
    public void startLoad(final String text) {
        ThreadPoolManager.getInstance().execute(() -> loadInBackground(text));
    }

    public void reload() {
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        } else {
            startLoad(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the host lacks that interface.
        selectCallback = (ImageListController) context;
        mediaChecker = (ReadyChecker) context;
        selectionHandler = (EffectCallback) context;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing loading lets the new scan pass its guard and ends the loop of the one already
     * running. The old scan's next locked check then sees the raised generation and adds nothing
     * more.
     */
    public void search(String keyword) {
        synchronized (this) {
            items.clear();
            loading = false;
        }
        this.keyword = keyword;
        startLoad(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageFetcher != null) {
            imageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a running scan, which then never sets complete, so the next onStart scans again.
        // Fetcher tasks exit early until onResume turns that off.
        resetLoading();
        if (imageFetcher != null) {
            imageFetcher.setPauseWork(false);
            imageFetcher.setExitTasksEarly(true);
            imageFetcher.flushCache();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A completed list survives stop and start, so it is reused instead of queried again.
        if (items.size() > 0 && complete) {
            adapter.setItems(items);
        } else {
            // Covers the first start and any scan left unfinished; loadAll scans with no album
            // filter.
            loadAll();
        }
    }

    public void stopLoading() {
        resetLoading();
    }

    public void resetLoading() {
        loading = false;
    }

    public void loadAll() {
        startLoad(null);
    }

    @Override
    public void onDestroy() {
        // imageFetcher is set to null so the null checks in the other lifecycle methods skip it
        // afterwards.
        if (adapter != null) {
            adapter.releaseImageFetcher();
        }
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        super.onDestroy();
    }
}
