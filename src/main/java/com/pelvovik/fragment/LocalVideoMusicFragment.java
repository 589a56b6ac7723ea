/*
 * Scans device videos into ImageManager image lists and keeps each one with a non-empty path, a
 * positive id and at least 1500 ms of duration as an ImageItem in selectedItems, which
 * MediaListAdapters shows with thumbnails from a GalleryImageFetcher. One imageList field is used
 * by the full scan, the bucket scan and the bucket filter, and each of them closes the old list
 * before making a new one. Bucket discovery runs on a pool thread in loadBuckets and reports back
 * through the main-looper handler, which fills and shows the popup; the same handler toggles the
 * empty-state layout after each refresh. onResume starts the first load once per view, and
 * onDestroy closes the list and releases the fetcher and handler.
 */
package com.pelvovik.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.adapter.MediaListAdapters;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.BucketListView;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.cache.ImageCache;
import com.vecore.base.gallery.IImage;
import com.vecore.base.gallery.IImageList;
import com.vecore.base.gallery.IVideo;
import com.vecore.base.gallery.ImageManager;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edit.BucketAdapter;
import picker.SelectCallback;
import listener.EffectCallback;

import app.media.TimeUtils;
import app.media.DialogUtils;

/**
 * Lists local videos as thumbnails, optionally filtered by a bucket chosen from a drop-down popup.
 * A tap opens TrimMediaActivity, or, when a VideoSelectListener is set, passes only the file path
 * to it. As the adapter's EffectCallback, adding an item broadcasts its AudioMusicInfo.
 */
public class LocalVideoMusicFragment extends BaseV4Fragment implements EffectCallback {
    private RecyclerView recyclerView;
    private GalleryImageFetcher thumbFetcher;
    private MediaListAdapters mediaAdapter;
    private BucketAdapter bucketAdapter;
    private PopupWindow bucketPopup;
    private VideoSelectListener musicListener;

    private RelativeLayout noVideosLayout;
    private IImageList imageList;
    private Dialog progressDialog;
    private TextView bucketNameView;
    private ImageView bucketArrowView;
    /**
     * Uptime in milliseconds of the last accepted popup open; showBucketPopup ignores taps that
     * come less than 1000 ms after it.
     */
    private long lastClickTime;
    /**
     * Volatile because showBucketPopup sets it on the main thread and loadBuckets clears it on a
     * pool thread; while it is true, popup requests are dropped.
     */
    private volatile boolean bucketScanRunning = false;
    private ActivityResultLauncher activityResultLauncher;

    /**
     * Kept in the same order as the bucket adapter's names: entry i belongs to popup row i + 1,
     * because onBucketSelected treats row 0 as all videos.
     */
    private ArrayList<String> bucketIds = new ArrayList<>();
    /**
     * Reset in onDestroyView so that onResume loads data once for each new view.
     */
    protected boolean dataLoaded = false;
    /**
     * The filtered items currently handed to the adapter; refreshVideoList clears and refills it,
     * and onResume reuses it when it is not empty.
     */
    private ArrayList<ImageItem> selectedItems = new ArrayList<>();
    /**
     * The view the popup drops down from; it is stored so the handler can show the popup later,
     * after the background scan.
     */
    private View anchorView;
    private boolean isPad = false;
    private final int MSG_REFRESH_VIDEOS = 6;
    private final int MSG_SHOW_BUCKETS = 11;


    /**
     * Bound to the main looper so that results from the pool thread can touch views; both branches
     * check that the activity is still alive, because messages can arrive after it is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_VIDEOS:
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        noVideosLayout.setVisibility(mediaAdapter.getListSize() > 0 ? View.GONE : View.VISIBLE);
                    }
                    break;
                case MSG_SHOW_BUCKETS:
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        // The bucket display names built by loadBuckets, in the same order as
                        // bucketIds.
                        List<String> items = (List<String>) msg.obj;
                        bucketAdapter.setItems(items);
                        bucketPopup.showAsDropDown(anchorView);
                        bucketArrowView.setImageResource(R.drawable.select_bucket_dropup);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Returns early without a context, which leaves thumbFetcher null; onCreateView and
     * refreshVideoList use it afterwards.
     */
    private void initThumbFetcher() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Thumbnails are decoded into a 48 dp square.
        final int longest = CoreUtils.dip2px(context, 48f);

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.10f); // Set memory cache to 10% of mem class

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        thumbFetcher = new GalleryImageFetcher(context, longest, longest);
        thumbFetcher.setLoadingImage(null);
        thumbFetcher.addImageCache(getActivity(), cacheParams);
    }

    /**
     * The result of TrimMediaActivity is only logged.
     */
    private void onTrimResult(ActivityResult result) {
        Log.e(TAG, "onCreateView: " + result);
    }

    private void onBucketClick(View anchorView) {
        showBucketPopup(anchorView);
    }

    /**
     * Runs on a pool thread. For each bucket it builds that bucket's list into imageList and
     * counts the videos that pass the same checks as refreshVideoList, plus a file-exists check.
     * Only buckets with at least one passing video are listed; for example, a bucket holding
     * videos of 1000 ms and 2000 ms counts 1 and is kept. The id and name are added in step.
     */
    private void loadBuckets(ImageManager.ImageListParam param) {
        Context context = getActivity();
        if (context == null) {
            // The flag must be cleared on this path as well, or showBucketPopup would refuse every
            // later tap.
            bucketScanRunning = false;
            return;
        }
        ArrayList<String> items = new ArrayList<>();
        HashMap<String, String> buckets = imageList.getBucketIds();

        for (Map.Entry<String, String> entry : buckets.entrySet()) {
            String id = entry.getKey();
            if (id == null) {
                continue;
            }
            // The same param object is reused for each bucket, and only its bucket id changes.
            param.mBucketId = id;
            if (imageList != null) {
                imageList.close();
            }
            imageList = ImageManager.makeImageList(context.getContentResolver(), param);
            if (imageList == null) {
                continue;
            }
            int validVideos = 0;
            for (int i = 0; i < imageList.getCount(); i++) {
                IVideo video = (IVideo) imageList.getImageAt(i);
                if (video == null || TextUtils.isEmpty(video.getDataPath()) || video.getId() <= 0 || video.getDuration() < 1500 || !FileUtils.isExist(video.getDataPath())) {
                    continue;
                }
                validVideos++;
            }
            if (validVideos < 1) {
                continue;
            }
            bucketIds.add(id);
            items.add(buckets.get(id));
        }
        // Cleared before the message is posted, so a new popup request is allowed once the results
        // are on their way.
        bucketScanRunning = false;
        // Copied to a local because onDestroy sets the field to null on the main thread while this
        // runs.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(MSG_SHOW_BUCKETS, items).sendToTarget();
        }
    }

    /**
     * Row 0 reloads every video. Any other row maps to bucketIds[position - 1] and rebuilds
     * imageList for that bucket only. For example, row 2 uses the second discovered bucket.
     */
    private void onBucketSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            bucketNameView.setText(R.string.allvideo);
            loadVideos(false, false, false);
        } else {
            bucketNameView.setText(bucketAdapter.getItem(position - 1));
            ImageManager.ImageListParam param = ImageManager.allVideos(true, false);
            param.mBucketId = bucketIds.get(position - 1);
            if (imageList != null) {
                imageList.close();
            }
            imageList = ImageManager.makeImageList(getActivity().getContentResolver(), param);
            refreshVideoList(true);
        }
        bucketPopup.dismiss();
    }

    /**
     * Set as the popup's dismiss listener, so the arrow points down again whenever the popup
     * closes.
     */
    private void resetBucketArrow() {
        bucketArrowView.setImageResource(R.drawable.select_bucket_dropdown);
    }

    private void loadVideosWithBuckets() {
        loadVideos(false, false, true);
    }

    /**
     * With no listener, the path is wrapped in a MediaObject and opened for trimming through the
     * launcher; if MediaObject throws InvalidArgumentException, it is logged and nothing is
     * launched.
     */
    private void onVideoClick(int position) {
        ImageItem item = mediaAdapter.getItem(position);
        if (musicListener == null) {
            try {
                MediaObject mediaObject = new MediaObject(requireContext(), item.image.getDataPath());
                Intent intent = TrimMediaActivity.createIntent(requireContext(), mediaObject);
                activityResultLauncher.launch(intent);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            musicListener.onVideoSelected(item.image.getDataPath());
        }
    }


    /**
     * Closes the old list and any progress dialog, and optionally shows a new dialog. It then
     * builds a list of all videos and refreshes the adapter from it. When getNames is set, every
     * non-null bucket id is added to bucketIds.
     */
    private void loadVideos(boolean pick, boolean showDialog, boolean getNames) {
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (showDialog) {
            progressDialog = DialogUtils.showProgressDialog(getActivity(),
                    getResources()
                            .getString(R.string.wait),
                    true, true, null);
        }
        ArrayList<String> items = new ArrayList<>();
        // The first flag is true only when both pick and showDialog are false; for example,
        // loadVideosWithBuckets passes true.
        ImageManager.ImageListParam param = ImageManager.allVideos(!pick && !showDialog, true);
        imageList = ImageManager.makeImageList(getActivity().getContentResolver(), param);
        if (imageList != null) {

            HashMap<String, String> buckets = imageList.getBucketIds();
            for (Map.Entry<String, String> entry : buckets.entrySet()) {
                String id = entry.getKey();
                if (id == null) {
                    continue;
                }
                if (getNames) {
                    bucketIds.add(id);
                    items.add(buckets.get(id));
                }
            }
            refreshVideoList(true);
            // Closed only after refreshVideoList has copied the images into ImageItems.
            imageList.close();
        }
    }

    /**
     * Pauses the fetcher's tasks while the list is rebuilt and resumes them afterwards, on the
     * empty path too. An item is kept only if it has a non-empty path, an id above 0 and a
     * duration of at least 1500 ms, so a 1499 ms clip is dropped. If getImageAt throws, that item
     * is treated as missing.
     */
    private void refreshVideoList(boolean requery) {
        if (requery) {
            DialogUtils.showLoading(getActivity(), R.string.isloading);
        }
        selectedItems.clear();

        thumbFetcher.setExitTasksEarly(true);
        // selectedItems has already been cleared here, but the adapter keeps its previous items.
        if (imageList == null) { // no new image list
            thumbFetcher.setExitTasksEarly(false);
            if (requery) {
                DialogUtils.dismissLoading();
            }
            return;
        }
        for (int i = 0; i < imageList.getCount(); i++) {
            IImage image = null;
            try {
                image = imageList.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image != null
                    && !TextUtils.isEmpty(image
                    .getDataPath())
                    && image.getId() > 0) {
                // The cast relies on imageList having been built from an ImageManager.allVideos
                // parameter.
                if (((IVideo) image).getDuration() < 1500) {
                    continue;
                }

                selectedItems.add(new ImageItem(image));
            }
        }
        mediaAdapter.setItems(selectedItems);

        thumbFetcher.setExitTasksEarly(false);
        if (requery) {
            DialogUtils.dismissLoading();
        }
        // Posted to the handler so the empty-state layout matches the new adapter size.
        handler.sendEmptyMessage(MSG_REFRESH_VIDEOS);
    }

    /**
     * Debounced: with an accepted tap at 5000 ms, a tap at 5600 ms gives 600 < 1000 and is
     * ignored. It replaces imageList with an all-videos list, clears bucketIds and starts the
     * bucket scan. The popup is built here but shown only when the handler receives
     * MSG_SHOW_BUCKETS.
     */
    private void showBucketPopup(View view) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < 1000 || bucketScanRunning)
            return;
        lastClickTime = SystemClock.uptimeMillis();

        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window, null);
        anchorView = view;

        ImageManager.ImageListParam param = ImageManager.allVideos(true, true);
        if (imageList != null) {
            imageList.close();
        }
        imageList = ImageManager.makeImageList(getActivity().getContentResolver(), param);

        // Cleared before the scan starts, because loadBuckets only appends.
        bucketIds.clear();
        bucketScanRunning = true;
        // The lambda captures param, and loadBuckets changes its bucket id for each bucket.
        ThreadPoolUtils.executeEx(() -> loadBuckets(param));

        BucketListView listView = TimeUtils.findView(popView, R.id.lvBucket);
        listView.setAdapter(bucketAdapter);

        bucketPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bucketPopup.setFocusable(true);
        listView.setOnItemClickListener(this::onBucketSelected);
        bucketPopup.setTouchable(true);
        ColorDrawable transparentBackground = new ColorDrawable(getResources().getColor(R.color.transparent));
        bucketPopup.setBackgroundDrawable(transparentBackground);
        bucketPopup.setOnDismissListener(this::resetBucketArrow);
        if (getActivity() != null) {
            // Dims the activity window behind the popup.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void reload() {
        loadVideosWithBuckets();
    }

    /**
     * Builds an AudioMusicInfo from the MediaObject's path, trim start, trim end and duration
     * (converted by TimeUtils.toMs), and broadcasts it locally with action "item_add" and extra
     * "content_string". The name is the text after the last '/', so "/a/b/c.mp4" gives "c.mp4". If
     * MediaObject throws, nothing is sent.
     */
    @Override
    public void onItemSelected(ImageItem item, boolean selected) {
        try {
            MediaObject mediaObject = new MediaObject(getContext(), item.image.getDataPath());
            String importPath = mediaObject.getMediaPath();
            String name = importPath.substring(importPath.lastIndexOf("/") + 1);

            AudioMusicInfo musicInfo = new AudioMusicInfo(importPath, name, TimeUtils.toMs(mediaObject.getTrimStart()), TimeUtils.toMs(mediaObject.getTrimEnd()), TimeUtils.toMs(mediaObject.getDuration()));
            Intent intent = new Intent("item_add");
            intent.putExtra("content_string", musicInfo);
            LocalBroadcastManager.getInstance(hostContext).sendBroadcast(intent);     //发送广播
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public LocalVideoMusicFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initThumbFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The pad flag selects between two layouts that must both contain the view ids looked up
        // below.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();

        if (isPad) {
            rootView = inflater.inflate(R.layout.pad_video_select_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.video_select_layout, container, false);
        }
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTrimResult);
        recyclerView = findView(R.id.rvVideosSelector);
        noVideosLayout = findView(R.id.rlNoVideos);
        bucketNameView = findView(R.id.tvVideoBuckname);
        bucketArrowView = findView(R.id.ivVideoBucket);
        bucketNameView.setText(R.string.all_video);
        bucketNameView.setTextColor(Color.WHITE);
        LinearLayout bucketLayout = findView(R.id.llVideoBucket);
        bucketLayout.setOnClickListener(this::onBucketClick);

        // Shares thumbFetcher, which onCreate has already created.
        mediaAdapter = new MediaListAdapters(getActivity(), thumbFetcher, true);
        mediaAdapter.setEditListener(this);
        // Any selection change is treated as a tap and sent to onVideoClick; the selected flag is
        // ignored.
        mediaAdapter.setSelectListener(new SelectCallback() {
            @Override
            public void onSelectChanged(int position, boolean selected) {
                onVideoClick(position);
            }

            @Override
            public void onDrag(int position, MotionEvent event, int[] location) {

            }
        });
        bucketAdapter = new BucketAdapter(getActivity(), true);
        recyclerView.setAdapter(mediaAdapter);
        return rootView;
    }

    /**
     * Closes the list, releases the adapter's fetcher, detaches the adapter and cleans the cache.
     * It then clears and nulls the handler, so a bucket scan that finishes later posts nothing.
     */
    @Override
    public void onDestroy() {
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        if (mediaAdapter != null) {
            // Release our adaptor and cache resources
            mediaAdapter.releaseImageFetcher();
        }
        // Set the adapter to null as well so that the ImageView
        // bitmap references are cleaned up
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (thumbFetcher != null) {
            thumbFetcher.cleanUpCache();
            thumbFetcher = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after a view is created: items kept from an earlier view are reused
        // instead of scanning again.
        if (!dataLoaded) {
            dataLoaded = true;
            if (selectedItems.size() > 0) {
                mediaAdapter.setItems(selectedItems);
            } else {
                loadVideosWithBuckets();
            }
        }

    }

    @Override
    public boolean showExtEntry() {
        return false;
    }

    @Override
    public boolean canAddItem() {
        return false;
    }

    public void setMusicListener(VideoSelectListener musicListener) {
        this.musicListener = musicListener;
    }

    /**
     * Returns -1 before onCreateView has created the adapter.
     */
    public int getSelectedCount() {
        return mediaAdapter != null ? mediaAdapter.getListSize() : -1;
    }

    @Override
    public void onItemTouch(ImageItem data, MotionEvent motionEvent, int[] location) {

    }

    @Override
    public void onEdit(int position) {

    }

    public interface VideoSelectListener {
        void onVideoSelected(String path);
    }
}
