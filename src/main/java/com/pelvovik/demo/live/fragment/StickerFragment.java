/*
 * Lists sticker categories in a horizontal strip above a ViewPager2 of per-category item pages,
 * and reports a chosen, downloaded sticker to its listener. onCreateView inflates the layout, then
 * requestStickers registers a local broadcast receiver, builds the strip and asks SortModelEx for
 * categories. The result fills stickerList, which both the strip adapter and the pager adapter are
 * given. currentPosition is shared by the strip click handler, the page-change callback and the
 * item callbacks to decide which page an event belongs to. onDestroy unregisters the receiver and
 * recycles the model.
 */
package com.pelvovik.demo.live.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

public class StickerFragment extends BaseFragment {

    private String typeUrl;
    private String dataUrl;
    private int minVersion;

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;

    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private SortModelEx sortModel;

    /**
     * Cleared and refilled in place on each category result. The page-change callback indexes it
     * by page position.
     */
    private final ArrayList<ISortApi> stickerList = new ArrayList<>();
    /**
     * Index of the page on screen. onSortSelected reads its old value before overwriting it, and
     * onPageSelected updates it when the user swipes.
     */
    private int currentPosition = 0;

    private OnStickerSelectedListener listener;

    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Acts only while the inherited active flag is set; onBackPressed2 clears that flag, and
     * broadcasts are ignored from then on. A missing position extra yields -1, which is passed to
     * applySticker unchanged.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (active && TextUtils.equals("Sticker_download_success", action)) {
                int pos = intent.getIntExtra("downloaded_item_position", -1);
                applySticker(pos);
            }
        }
    };

    public interface OnStickerSelectedListener {
        void onStickerSelected(StyleInfo sticker);
    }

    public void setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Arguments travel in a Bundle so they survive the fragment being recreated by the system;
     * onAttach reads them back under the same keys.
     */
    public static StickerFragment newInstance(String typeUrl, String dataUrl, int minVersion) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_data_url", dataUrl);
        args.putInt("param_min_ver", minVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            typeUrl = getArguments().getString("param_type_url");
            dataUrl = getArguments().getString("param_data_url");
            minVersion = getArguments().getInt("param_min_ver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_room_sticker, container, false);
        initViews();
        requestStickers();
        return rootView;
    }

    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.sticker_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);

        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            // Retry path: it re-issues the category request only when a model exists, that is,
            // when both URLs were present. Otherwise it returns false without requesting.
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(146);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The receiver is registered and the strip adapter is created before the URL check, so the
     * receiver and the sort callback can rely on them. When either URL is empty, the url_null
     * error is shown and no model is built, so sortModel stays null.
     */
    private void requestStickers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Sticker_download_success");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);
        }

        initSortList();

        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "stickers", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> data) {
                stickerList.clear();
                stickerList.addAll(data);
                sortAdapter.setItems(stickerList, 0);
                // An empty category list goes to onFailed with the data_null message, so it shows
                // the same error state as a failed request.
                if (stickerList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    initPager();
                }
            }

            @Override
            public void onFailed(String msg) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(msg);
            }
        });
        sortModel.getApiSort(146);
    }

    private void initSortList() {
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.enableBadge();
        sortAdapter.setOnItemClickListener((index, id) -> onSortSelected(index, id));
    }

    /**
     * The previous index is captured first because setCurrentItem can fire onPageSelected, which
     * overwrites currentPosition. The adapter then switches from the old page to the new one and
     * sets the new page's value to 0.
     */
    private void onSortSelected(int position, String id) {
        int previousPosition = currentPosition;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchFragment(previousPosition, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        currentPosition = position;
    }

    /**
     * Reads the tapped item from the current page. A downloaded sticker is sent to the listener
     * and marked selected by its resourceId; otherwise the position is handed to
     * setFragmentOption. A download-success broadcast calls this method again with its position.
     */
    private void applySticker(int position) {
        StyleInfo sticker = (StyleInfo) pageAdapter.getFragmentItem(currentPosition, position);
        if (sticker.isdownloaded) {
            if (listener != null) {
                listener.onStickerSelected(sticker);
            }
            pageAdapter.setFragmentSelection(currentPosition, sticker.resourceId);
        } else {
            pageAdapter.setFragmentOption(currentPosition, position);
        }
    }

    /**
     * Rebuilds the pager from stickerList. The strip is hidden when there is at most one category,
     * old page fragments are cleared, and the new adapter gets the key "stickers" and the value 4.
     * The loading view stays visible until the current page reports data.
     */
    private void initPager() {
        sortRecycler.setVisibility(stickerList.size() <= 1 ? View.GONE : View.VISIBLE);

        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }

        if (currentPosition < 0) currentPosition = 0;
        if (getActivity() == null) return;

        pageAdapter = new EditDataPageAdapter(this, stickerList, dataUrl, "stickers", false, 4, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int position, ArrayList list) {
                if (position == currentPosition) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClick(int position, Object obj, ISortApi model) {
                applySticker(position);
            }
        });

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        // Removes the callback from an earlier build, so a reload never leaves two callbacks
        // writing currentPosition.
        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Keeps the strip in step with swipes by selecting the category whose id matches
                // the new page and scrolling it into view.
                sortAdapter.setSelectedById(stickerList.get(position).getId());
                sortRecycler.scrollToPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public int onBackPressed2() {
        active = false;
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the current page's selection is reset to the id "0" in
        // a post. This is skipped if the pager was never built.
        if (!hidden && pageAdapter != null) {
            viewPager.post(() -> pageAdapter.setFragmentSelection(currentPosition, "0"));
        }
    }

    @Override
    public void onDestroy() {
        // The context check mirrors the check at registration, and the model is recycled only if
        // one was created.
        super.onDestroy();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        }
        if (sortModel != null) {
            sortModel.recycle();
        }
    }
}
