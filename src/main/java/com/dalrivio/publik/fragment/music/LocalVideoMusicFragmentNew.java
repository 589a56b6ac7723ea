/*
 * Lists the device's videos in a grid so that one can be picked as a music source. onCreate builds
 * the thumbnail fetcher before onCreateView hands it to the VideoSelectAdapter. onStart then
 * either re-feeds the cached videoItems or queries the media store through queryVideoBuckets,
 * which fills videoItems via fillVideoList and signals uiHandler to show or hide the empty-state
 * layout. Tapping a grid item opens the trim screen, while the adapter's select callback turns the
 * video into an AudioMusicInfo and sends it out as a local "item_add" broadcast. The back button
 * only reports onCancel to the listener given to setListener.
 */
package com.dalrivio.publik.fragment.music;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.cache.ImageCache;
import com.vecore.base.gallery.IImage;
import com.vecore.base.gallery.IImageList;
import com.vecore.base.gallery.IVideo;
import com.vecore.base.gallery.ImageManager;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.dalrivio.publik.R;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.base.BaseV4Fragment;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.dalrivio.publik.model.GalleryMedia;
import com.dalrivio.publik.ui.BounceGridView;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import gallery.VideoSelectAdapter;

public class LocalVideoMusicFragmentNew extends BaseV4Fragment implements VideoSelectAdapter.OnVideoSelectListener {
    private BounceGridView videoGrid;
    private VideoSelectAdapter videoAdapter;
    /**
     * Filtered results of the last fillVideoList run; onStart reuses them when the list is
     * non-empty instead of querying again.
     */
    private ArrayList<GalleryMedia> videoItems = new ArrayList<>();
    /**
     * Bucket ids appended by queryVideoBuckets when its showLoadingDialog argument is true;
     * nothing in this class clears it.
     */
    private ArrayList<String> bucketIds = new ArrayList<>();
    /**
     * List from ImageManager that fillVideoList reads; queryVideoBuckets and onDestroy close it.
     */
    private IImageList imageList;
    private Dialog loadingDialog;
    private GalleryImageFetcher imageFetcher;
    private TextView backView, titleView;
    private SoundSelectionFragment.OnSoundSelectListener selectListener;
    /**
     * Message code sent by fillVideoList once the adapter has its data; uiHandler reacts only to
     * this value.
     */
    private final int whatLoadDone = 6;
    private RelativeLayout noVideosLayout;
    /**
     * Bound to the main looper, so the empty-state toggle runs on the UI thread whichever thread
     * sent the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @TargetApi(17)
        public void handleMessage(Message msg) {
            if (msg.what == whatLoadDone) {
                // The message can arrive after the host is gone, so the views of a destroyed
                // activity are not touched; isDestroyed needs API 17, hence the TargetApi
                // annotation.
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                // The no-videos layout is shown only when the adapter is empty, e.g. 0 items gives
                // VISIBLE and 4 items give GONE.
                noVideosLayout.setVisibility(videoAdapter.getCount() > 0 ?
                        View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * Must run before onCreateView, which passes imageFetcher to the adapter; thumbnails are sized
     * from the grid item's width and height dimens and cached under "video_thumbnails" with 0.1 as
     * the memory-cache share.
     */
    private void initImageCache() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.1f);
        imageFetcher = new GalleryImageFetcher(
                getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(null);// disable placeholder
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    /**
     * Sets up the shared title bar for this screen: cancel and search are hidden, and the title
     * and back views are shown.
     */
    private void initViews() {
        backView = (TextView) findViewById(R.id.tvCancel);
        backView.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);

        titleView.setText(getResources().getString(R.string.cover_select_video));

        findViewById(R.id.ivSearch).setVisibility(View.GONE);

        findViewById(R.id.tvBack).setVisibility(View.VISIBLE);
        findViewById(R.id.tvBack).setOnClickListener(this::onBackClicked);
    }

    /**
     * Only reports the cancel; closing the screen is left to whoever registered selectListener,
     * and nothing happens when none is set.
     */
    private void onBackClicked(View view) {
        if (selectListener != null) {
            selectListener.onCancel();
        }
    }

    /**
     * The load path used by onStart: both re-entry flags are false, so no progress dialog is
     * opened here, and bucket ids are collected.
     */
    private void reloadVideos() {
        queryVideoBuckets(false, false, true);
    }

    /**
     * The position comes from the adapter's click callback; a file that MediaObject rejects throws
     * InvalidArgumentException, which is only logged, so the trim screen does not open.
     */
    private void openTrimActivity(int position) {
        GalleryMedia media = videoAdapter.getItem(position);
        try {
            MediaObject videoItem = new MediaObject(getContext(), media.image.getDataPath());
            TrimMediaActivity.startTrim(getContext(), videoItem, 300);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load all video buckets
     */
    private void queryVideoBuckets(boolean activityReEntry,
                                   boolean layoutReEntry, boolean showLoadingDialog) {
        // The previous list is released before a new one is made, and an old progress dialog is
        // dropped before a new one may be shown for layoutReEntry.
        if (this.imageList != null) {
            this.imageList.close();
            this.imageList = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (layoutReEntry) {
            loadingDialog = DialogUtils.showProgressDialog(getActivity(),
                    getResources().getString(R.string.wait), true, true, null);
        }

        ArrayList<String> buckets = new ArrayList<>();
        // The first flag is true only when neither re-entry flag is set; with reloadVideos'
        // (false, false) it is true.
        ImageManager.ImageListParam param = ImageManager.allVideos(
                !activityReEntry && !layoutReEntry,
                true);
        this.imageList = ImageManager.makeImageList(getActivity()
                .getContentResolver(), param);

        if (imageList != null) {
            HashMap<String, String> bucketIdMap = imageList.getBucketIds();
            for (Map.Entry<String, String> entry : bucketIdMap
                    .entrySet()) {
                String bucketId = entry.getKey();
                if (bucketId == null) {
                    continue;
                }
                if (showLoadingDialog) {
                    bucketIds.add(bucketId);
                    buckets.add(bucketIdMap.get(bucketId));
                }
            }
            // fillVideoList reads imageList, so it has to run before the list is closed on the
            // next line.
            fillVideoList(true);
            this.imageList.close();
        }
    }

    /**
     * fill video items
     */
    private void fillVideoList(boolean loadDlg) {
        if (loadDlg) {
            DialogUtils.showLoading(getActivity(),
                    R.string.isloading);
        }
        this.videoItems.clear();
        // Thumbnail tasks are told to exit early while the list is rebuilt, and they are
        // re-enabled on both exits, including the null-list return.
        imageFetcher.setExitTasksEarly(true);
        if (this.imageList == null) {
            imageFetcher.setExitTasksEarly(false);
            return;
        }
        for (int i = 0; i < this.imageList.getCount(); i++) {
            IImage videoItem = null;
            try {
                videoItem = this.imageList.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An entry is kept only with a non-empty path, a positive id and getDuration() of at
            // least 1500; e.g. a video reporting 1200 is skipped and one reporting 1500 is listed.
            // The IVideo cast relies on the list coming from ImageManager.allVideos.
            if (videoItem != null && !TextUtils.isEmpty(videoItem.getDataPath()) && videoItem.getId() > 0 &&
                    ((IVideo) videoItem).getDuration() >= 1500) {
                GalleryMedia galleryMedia = new GalleryMedia(videoItem);
                videoItems.add(galleryMedia);
            }
        }
        // The adapter receives the whole filtered list in one update after the loop.
        videoAdapter.updateData(videoItems);

        imageFetcher.setExitTasksEarly(false);
        if (loadDlg) {
            DialogUtils.dismissLoading();
        }
        uiHandler.sendEmptyMessage(whatLoadDone);
    }

    /**
     * Called by VideoSelectAdapter when a video is chosen as music: the file is wrapped in a
     * MediaObject, and its path, file name, trim start, trim end and intrinsic duration (each
     * passed through TimeUtils.secondsToMillis) go into an AudioMusicInfo, which is broadcast
     * locally under the "content_string" extra. A file that MediaObject rejects is only logged,
     * and nothing is sent.
     */
    @Override
    public void onVideoItemSelected(GalleryMedia videoItem) {
        try {
            MediaObject mediaObject = new MediaObject(getContext(), videoItem.image.getDataPath());
            String path = mediaObject.getMediaPath();
            // The name is the text after the last slash, e.g. "/sdcard/DCIM/clip.mp4" gives
            // "clip.mp4"; a path with no slash gives lastIndexOf -1, so the whole path is kept.
            String name = path.substring(path.lastIndexOf("/") + 1);
            AudioMusicInfo info = new AudioMusicInfo(path, name, TimeUtils.secondsToMillis(mediaObject.getTrimStart()),
                    TimeUtils.secondsToMillis(mediaObject.getTrimEnd()),
                    TimeUtils.secondsToMillis(mediaObject.getIntrinsicDuration()));
            Intent intent = new Intent("item_add");
            intent.putExtra("content_string", info);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * These hooks return fixed values for the base fragment: type -1, no title, not cancelable and
     * not editable; onEdit does nothing.
     */
    @Override
    public int getFragmentType() {
        return -1;
    }

    @Override
    public boolean isShowTitle() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onEdit(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onCreateView needs the fetcher for the adapter.
        initImageCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_video_select_new_layout, container, false);
        videoGrid = (BounceGridView) findViewById(R.id.gridVideosSelector);
        noVideosLayout = (RelativeLayout) findViewById(R.id.rlNoVideos);
        // The adapter shares imageFetcher; its select listener treats a video as music, and its
        // click listener opens trimming.
        videoAdapter = new VideoSelectAdapter(getActivity(), imageFetcher, true);
        videoAdapter.setOnVideoSelectListener(LocalVideoMusicFragmentNew.this);
        videoAdapter.setOnVideoClickListener(new VideoSelectAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(int position) {
                openTrimActivity(position);
            }
        });

        videoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 2 is AbsListView.SCROLL_STATE_FLING: thumbnail loading pauses during a
                // fling and resumes on idle or touch scroll.
                if (scrollState == 2) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        videoGrid.setAdapter(videoAdapter);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Tear-down order: close the media list, recycle the adapter, detach it from the grid,
        // then clear the fetcher's cache and drop the fetcher.
        if (this.imageList != null) {
            this.imageList.close();
            this.imageList = null;
        }
        if (videoAdapter != null) {
            videoAdapter.recycle();
        }
        videoGrid.setAdapter(null);
        imageFetcher.cleanUpCache();
        imageFetcher = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-empty list from an earlier load is handed back without re-querying; only an empty
        // one triggers reloadVideos, so videos added later are not picked up while videoItems
        // holds data.
        if (videoItems.size() > 0) {
            videoAdapter.updateData(videoItems);
        } else {
            reloadVideos();
        }
    }

    /**
     * The back button calls this listener's onCancel; selections do not go through it but out by
     * broadcast.
     */
    public void setListener(SoundSelectionFragment.OnSoundSelectListener listener) {
        this.selectListener = listener;
    }
}
