/*
 * Hosts the live room's media picker: a horizontal category strip above a ViewPager2 of
 * per-category grids, plus buttons for picking a local file and for confirming. initView registers
 * the crop launcher, gets the activity-scoped LiveRoomViewModel, binds the views and requests the
 * categories; when they arrive, or the request fails, initPager builds a DataPageAdapter with one
 * page per category. A grid item whose file is on disk, or a local file after cropping, is passed
 * to viewModel.setPipMediaList as a one-element list. The strip and pager stay in step through
 * onSortSelected and the pager's onPageSelected, both of which update currentPage.
 */
package com.pelvovik.demo.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.live.adapter.DataPageAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedCallback;

import media.MediaItem;

import callback.EditCallback;

public class MediaFragment extends BaseFragment {
    private EditCallback callback;
    private String typeUrl;
    private String dataUrl;
    private TextView addLocalButton;
    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;

    /**
     * The same list backs the category strip and the page adapter, so an index in one is the same
     * category in the other.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private SortAdapter sortAdapter;
    private DataPageAdapter pageAdapter;
    /**
     * initPager reopens this page, so a rebuilt pager stays on the same category.
     */
    private int currentPage = 0;
    private SortModelEx sortModel;
    private LiveRoomViewModel viewModel;
    /**
     * Copy of the album pick made before its rects are changed; onCropResult adds this object, not
     * the crop result, to the view model.
     */
    private MediaObject currentMedia;
    private ActivityResultLauncher<CropMediaContract.CropMediaInput> cropLauncher;

    private void initSortList() {
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sortRecycler.setLayoutManager(layoutManager);
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setAdapter(sortAdapter);

        sortAdapter.setItems(sortList, 1);
        sortAdapter.setOnItemClickListener((IndexedCallback<String>) (position, param) -> onSortSelected(position, param));

        // Without both URLs no request is made and the error stays, because reloadLoading returns
        // false while sortModel is null.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "bg_matting", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> data) {
                sortList.clear();
                // A fixed first entry with id "0" is prepended, and the failure branch below does
                // the same, so the pager always gets at least this one page.
                sortList.add(new ISortApi("0", "全部"));
                if (null != data && data.size() > 0)
                    sortList.addAll(data);

                if (sortList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                    return;
                }

                initPager();
            }

            @Override
            public void onFailed(String message) {
                sortList.clear();
                sortList.add(new ISortApi("0", "全部"));
                initPager();
            }
        });
        sortModel.getApiSort();
    }

    private void initViews() {
        addLocalButton = findView(R.id.ivLocalAdd);
        addLocalButton.setOnClickListener(view -> onAddLocalClick(view));
        sortRecycler = findView(R.id.mediaSort);
        viewPager = findView(R.id.viewpager);
        loadingView = findView(R.id.loading);
        loadingView.setHideCancel(true);
        // The cancel action is hidden but wired to confirm; a reload asks for the categories again
        // only when a model exists.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onConfirm();
            }

            @Override
            public boolean reloadLoading() {
                if (null != sortModel) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    private void onSortSelected(int position, String param) {
        // The old page is saved first, because setCurrentItem can run onPageSelected, which
        // overwrites currentPage. The new page is then resumed and scrolled back to its top.
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }

        if (null != pageAdapter) {
            pageAdapter.switchFragment(oldPage, position);
            pageAdapter.scrollFragmentTo(position, 0);
        }

        currentPage = position;
    }


    private void onCropResult(CropMediaContract.CropMediaResult data) {
        // Any non-null result counts as success: every grid drops its selection, then the muted
        // local media is added.
        if (null != data) {
            if (null != pageAdapter) {
                pageAdapter.resetFragments();
            }
            addMediaObject(currentMedia);
        }
    }

    private void onSureClick(View view) {
        onConfirm();
    }


    private void onAddLocalClick(View view) {
        // 600 is the request code that onActivityResult checks for.
        SelectMediaActivity.startSingleAlbum(getContext(),
                600);
    }

    /**
     * 实例化
     *
     * @param type_url  分类url
     * @param data_url  媒体资源url
     */
    public static MediaFragment newInstance(String type_url, String data_url) {

        MediaFragment mediaFragment = new MediaFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type_url", type_url);
        bundle.putString("data_url", data_url);
        mediaFragment.setArguments(bundle);
        return mediaFragment;
    }

    private void addMediaObject(MediaObject mediaObj) {
        ArrayList<MediaObject> list = new ArrayList<>();
        // Local files are added muted; grid items added through addMediaFromPath are not.
        mediaObj.setAudioMute(true);
        list.add(mediaObj);
        viewModel.setPipMediaList(list);
    }


    private void addMediaFromPath(String path) {
        try {
            MediaObject mediaObj = new MediaObject(path);
            List<MediaObject> list = new ArrayList<>();
            list.add(mediaObj);
            viewModel.setPipMediaList(list);
        } catch (InvalidArgumentException e) {
            // A path that cannot be read is only logged, and the view model is left unchanged.
            e.printStackTrace();
        }
    }

    private void initPager() {

        // The old adapter's fragment list is emptied before a new adapter replaces it, for example
        // when reload fetches the categories again.
        if (null != pageAdapter) {
            pageAdapter.clearFragments();
        }

        FragmentActivity hostActivity = getActivity();
        // The category callback can arrive after the fragment has left its activity, and then no
        // pager is built.
        if (null == hostActivity) return;
        pageAdapter = new DataPageAdapter(hostActivity, sortList, dataUrl, new MediaItemFragment.ItemSelectionListener() {
            @Override
            public void onItemSelected(int position, Object item, ISortApi modelApi) {
                if (item instanceof MediaItem) {
                    MediaItem mediaItem = (MediaItem) item;
                    // An item whose file is not on disk yet is ignored; MediaDataAdapter reports
                    // it again once its download finishes and the file exists.
                    if (!FileUtils.isExist(mediaItem.getLocalPath())) {
                        return;
                    }
                    addMediaFromPath(mediaItem.getLocalPath());
                }
            }

            @Override
            public void onSuccess(String tip) {
                // An empty tip means a grid loaded, so the overlay is hidden; otherwise the tip is
                // a failed request's reason and is shown as an error without a retry.
                if (TextUtils.isEmpty(tip)) {
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(tip, false);
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);

        // Keeps every category page alive offscreen, not only its neighbours.
        viewPager.setOffscreenPageLimit(sortList.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                sortAdapter.setSelectedById(sortList.get(position).getId());
                // Pages 0 and 1 scroll the strip to themselves; from page 2 on the strip scrolls
                // one item further, for example page 4 scrolls to item 5, which keeps the next
                // category in view.
                if (position <= 1) {
                    sortRecycler.scrollToPosition(position);
                } else {
                    sortRecycler.scrollToPosition(position + 1);
                }

                // Gets the neighbours ready: the previous grid is scrolled to its end and the next
                // to its top, and the adapter ignores indexes off either end.
                pageAdapter.scrollFragmentToEnd(position-1);
                pageAdapter.scrollFragmentToTop(position+1);
            }
        });
    }

    private void initData() {
        initSortList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_media;
    }

    @Override
    public void initView(View view) {
        cropLauncher = registerForActivityResult(new CropMediaContract(), result -> {
            onCropResult(result);
        });

        findView(R.id.iv_sure).setOnClickListener(view1 -> onSureClick(view1));
        viewModel = new ViewModelProvider(requireActivity()).get(LiveRoomViewModel.class);
        initViews();
        initData();
    }

    @Override
    public int onConfirm() {
        if (null != callback) {
            callback.onSure();
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Loads the first path returned by the album. Its show rect is fitted into a 1080-wide
        // frame with the live room's ratio, and a clip rect of that ratio is set. With a scale of
        // 0.5625, for example, the frame is 1080 x 1920 and the crop preview is 100 x 177.
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            if (data == null) return;

            ArrayList<String> paths = data.getStringArrayListExtra("album_result");
            if (null != paths && paths.size() > 0) {
                try {
                    float videoRatio = viewModel.getScale();
                    MediaObject mediaObject = new MediaObject(requireContext(), paths.get(0));
                    // The copy is taken before the show and clip rects are set on mediaObject.
                    currentMedia = mediaObject.copy();

                    RectF showRect = new RectF();
                    MiscUtils.fixShowRectFByExpanding(1.0f * mediaObject.getWidth() / mediaObject.getHeight(),
                            1080, (int) (1080 / videoRatio), showRect);
                    mediaObject.setShowRectF(showRect);

                    Rect rect = new Rect();
                    MiscUtils.fixClipRect(videoRatio, mediaObject.getWidth(), mediaObject.getHeight(), rect);
                    mediaObject.setClipRect(rect);
                    cropLauncher.launch(new CropMediaContract.CropMediaInput(currentMedia, -1,
                            mediaObject, viewModel.getScale(), 100, (int) (100 / videoRatio)));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    showToast(R.string.error_format);
                }
            }
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement EditCallback, or this cast throws.
        callback = ((EditCallback) context);

        // The URLs are read here, before initView uses them in initSortList.
        if (null != getArguments()) {
            Bundle bundle = getArguments();
            typeUrl = bundle.getString("type_url");
            dataUrl = bundle.getString("data_url");
        }
    }
}
