/*
 * Shows the mask shape categories as a horizontal tab strip above a ViewPager2 that holds one
 * ShapeItemFragment per category. The category list is fetched through SortModelEx from the URLs
 * in the SDK UI configuration. The pager is built only once that list arrives non-empty, so
 * pagerAdapter stays null until then. Tab clicks and page swipes each update the other and the
 * shared currentPage. The SortCallback given to setListener is passed to every page and is called
 * with cancel on back or confirm.
 */
package com.pelvovik.fragment.mask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

import app.edit.callback.IndexedCallback;

import app.sort2.SortCallback;

/**
 * @Description 形状
 */
public class ShapeFragment extends BaseFragment {

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    /**
     * Filled by the fetch callback; both the tab adapter and the pager adapter read from it, and
     * page positions index into it.
     */
    private final ArrayList<ISortApi> shapes = new ArrayList<>();
    /**
     * Index of the page being shown, updated by both onPageSelected and onSortSelected.
     */
    private int currentPage = 0;
    private ShapePagerAdapter pagerAdapter;
    private SortAdapter sortAdapter;
    private SortCallback listener;
    private CustomLoadingView loadingView;
    private SortModelEx sortModel;

    private void loadData() {
        // The views and the tab list must exist before the fetch starts, because the callbacks use
        // them.
        initViews();
        initSortList();

        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        // Without both URLs no model is created, so a reload from the loading view has nothing to
        // retry.
        if (TextUtils.isEmpty(ui.mResTypeUrl) || TextUtils.isEmpty(ui.mEffectUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModelEx(getContext(), ui.mResTypeUrl, ui.mEffectUrl, "mask_shape", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> data) {
                shapes.clear();
                shapes.addAll(data);
                sortAdapter.setItems(shapes, 0);
                // An empty answer goes through the same error display as a failed request.
                if (shapes.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    loadingView.setVisibility(View.GONE);
                    setupPager();
                }
            }

            @Override
            public void onFailed(String errorInfo) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(errorInfo);
            }
        });
        sortModel.getApiSort();
    }

    private void initSortList() {
        sortAdapter = new SortAdapter(Glide.with(this), hostContext);
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((IndexedCallback<String>) (position, sortId) -> onSortSelected(position, sortId));
        sortAdapter.setItems(shapes, 0);
    }

    private void initViews() {
        findView(R.id.btnSure).setOnClickListener(v -> onSureClick(v));
        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewPager);
        loadingView = (CustomLoadingView) findView(R.id.loading);

        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                // Repeats the same request when a model exists; returns false when the URLs were
                // missing and no model was made.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    private void setupPager() {
        pagerAdapter = new ShapePagerAdapter(this, listener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Keeps every page alive, so each ShapeItemFragment loads once and keeps its list; shapes
        // is non-empty here, so the limit is at least 1.
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                // Keeps the tab highlight on the page's category when the user swipes.
                sortAdapter.setSelectedById(shapes.get(position).getId());
                // From the third page on, the tab after the selected one is scrolled into view, so
                // page 3 scrolls to tab 4 and the next category stays visible.
                if (position <= 1) {
                    sortRecycler.scrollToPosition(position);
                } else {
                    sortRecycler.scrollToPosition(position + 1);
                }
            }
        });
    }

    /**
     * oldPage is taken before the pager moves, because onPageSelected also overwrites currentPage.
     * The adapter then pauses the old page and resumes the new one.
     */
    private void onSortSelected(int newPage, String sortId) {
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != newPage) {
            viewPager.setCurrentItem(newPage, true);
        }
        if (pagerAdapter != null) {
            pagerAdapter.switchPage(oldPage, newPage);
        }
        currentPage = newPage;
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }

    /**
     * Back and confirm both only ask the listener to cancel; -1 is returned either way.
     */
    @Override
    public int onBackPressed2() {
        if (listener != null)
            listener.cancel();
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_mask_shape, container, false);
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A sort answer that arrives after the panel is gone is dropped.
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The pages check again which item matches the current selection, since it may have
        // changed while the panel was hidden.
        if (!hidden && pagerAdapter != null) {
            pagerAdapter.refreshItems();
        }
    }

    public void setListener(SortCallback listener) {
        this.listener = listener;
    }

    /**
     * Builds all page fragments up front from shapes and hands out those same instances, so it
     * reflects the list as it was when setupPager ran.
     */
    private class ShapePagerAdapter extends FragmentStateAdapter {

        private final ArrayList<ShapeItemFragment> items = new ArrayList<>();

        public ShapePagerAdapter(@NonNull Fragment fragment, SortCallback listener) {
            super(fragment);
            for (ISortApi sortApi : shapes) {
                ShapeItemFragment item = ShapeItemFragment.newInstance();
                item.setListener(listener);
                // Every page gets the leading local entry.
                item.setSortApi(sortApi, true);
                items.add(item);
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void refreshItems() {
            for (ShapeItemFragment item : items) {
                item.refreshSelection();
            }
        }

        /**
         * Clamps both indexes into the list (with 3 pages, -1 becomes 0 and 5 becomes 2), then
         * calls onPause on the old page and onResume on the new one directly. With no pages both
         * indexes clamp to -1 and the range checks skip the calls.
         */
        public void switchPage(int oldPos, int newPos) {
            if (oldPos < 0)
                oldPos = 0;
            else if (oldPos >= items.size())
                oldPos = items.size() - 1;
            if (newPos < 0)
                newPos = 0;
            else if (newPos >= items.size())
                newPos = items.size() - 1;

            if (newPos >= 0 && newPos < items.size()) {
                ShapeItemFragment oldFragment = items.get(oldPos);
                if (oldFragment != null)
                    oldFragment.onPause();
            }

            if (newPos >= 0 && newPos < items.size()) {
                ShapeItemFragment newFragment = items.get(newPos);
                if (newFragment != null)
                    newFragment.onResume();
            }
        }

    }

}
