/*
 * Shows a remote material library. loadSortData fetches categories through SortModelEx, fills the
 * horizontal tab list, and then builds a ViewPager2 whose pages come from EditDataPageAdapter.
 * currentPage keeps tabs and pager in step: a tab tap moves the pager, and a swipe selects and
 * scrolls the tab. A tapped item's url is resolved by PathUtils2 and passed to LibraryListener. A
 * search bar shows searchDataLayout in place of contentLayout, and back restores it. onAttach
 * reads the arguments, so both URLs are set before initView uses them.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

import app.edit.callback.SelectionProvider;
import app.edit.callback.IndexedCallback;

import app.media.PathUtils2;

import ui.library.SearchBarHelper;

public class MaterialLibraryFragment extends BaseFragment {
    private RecyclerView tabList;

    private String typeUrl;
    private String dataUrl;
    private SortAdapter tabAdapter;
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private ViewPager2 viewPager;
    private EditDataPageAdapter pageAdapter;
    private int currentPage = 0;
    private CustomLoadingView loadingView;
    private LibraryListener libraryListener;
    private SearchBarHelper searchController;
    private SortModelEx sortModel;

    /**
     * The argument keys must match the ones onAttach reads back.
     */
    public static MaterialLibraryFragment newInstance(String dataUrl, String typeUrl) {
        MaterialLibraryFragment fragment = new MaterialLibraryFragment();
        Bundle args = new Bundle();
        args.putString("data_url", dataUrl);
        args.putString("type_url", typeUrl);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Hides the tab strip when there is only one category. It clears the previous adapter's
     * fragments, clamps currentPage to 0 or more, and builds a new adapter over sortItems.
     */
    private void initPager() {
        tabList.setVisibility(sortItems.size() > 1 ? View.VISIBLE : View.GONE);
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }

        if (currentPage < 0) {
            currentPage = 0;
        }
        if (getActivity() != null) {
            pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, "cloud_video", false, 3, new DataSelectionFragment.DataSelectionListener() {
                @Override
                public void onDataChanged(int page, ArrayList data) {
                    // Only the page on screen hides the loading view, so data arriving for a
                    // neighbouring page leaves it visible.
                    if (page == currentPage) {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onItemClick(int page, Object data, ISortApi item) {
                    // The item is looked up from the adapter by currentPage and page; the data
                    // argument is not used.
                    MaterialLibrary model = (MaterialLibrary) pageAdapter.getFragmentItem(currentPage, page);
                    if (libraryListener != null) {
                        libraryListener.onUrlSelected(PathUtils2.resolvePath(model.getUrl()));
                    }
                }
            });
            viewPager.setAdapter(pageAdapter);
            viewPager.setCurrentItem(currentPage, false);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe updates currentPage before the tab is selected, which keeps it in
                    // step with onTabSelected.
                    currentPage = position;
                    tabAdapter.setSelectedById(sortItems.get(position).getId());
                    tabList.smoothScrollToPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Both URLs must be non-empty. Otherwise an error is shown with retry set to false, and
     * sortModel stays null, so reloadLoading cannot retry. An empty category result goes through
     * onFailed with the data_null message.
     */
    private void loadSortData() {
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "cloud_video", new SortModel.SortResultCallback() {

                @Override
                public void onSortData(ArrayList<ISortApi> data) {
                    sortItems.clear();
                    if (data != null && data.size() > 0) {
                        sortItems.addAll(data);
                    }
                    if (sortItems.size() > 0) {
                        // The first tab starts selected, matching currentPage, which starts at 0.
                        tabAdapter.setItems(sortItems, 0);
                        initPager();
                    } else {
                        onFailed(getString(R.string.data_null));
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    private void initTabs() {
        tabList = findView(R.id.rv_data);
        tabList.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabAdapter = new SortAdapter(getContext(), Glide.with(this), false, false);
        tabAdapter.setOnItemClickListener((IndexedCallback<String>) this::onTabSelected);
        tabList.setAdapter(tabAdapter);
    }

    /**
     * Moves the pager only when it is not already on that tab. switchFragment needs the previous
     * page, so it is read before the pager moves.
     */
    private void onTabSelected(int index, String title) {
        int previousPage = currentPage;
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }

        if (pageAdapter != null) {
            pageAdapter.switchFragment(previousPage, index);
            pageAdapter.setFragmentValue(index, 0);
        }
        currentPage = index;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_material_library;
    }

    @Override
    public void initView(View view) {
        // The loading view and tabs are set up before loadSortData, because its callbacks use
        // loadingView and tabAdapter.
        ClearEditText searchEdit = view.findViewById(R.id.etSearch);
        searchController = new SearchBarHelper(this, searchEdit, dataUrl, new SelectionProvider() {
            @Override
            public void clearSelection() {
                findView(R.id.searchDataLayout).setVisibility(View.VISIBLE);
                findView(R.id.contentLayout).setVisibility(View.GONE);
            }

            @Override
            public int getSelectedIndex() {
                return R.id.searchDataLayout;
            }
        });
        // The search controller gets the listener as it is at this moment; a later
        // setLibraryListener changes only this fragment's field.
        searchController.setLibraryListener(libraryListener);
        loadingView = findView(R.id.loading);
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Returns false when no model exists, which happens only when a URL was missing.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onCancel() {

            }
        });
        viewPager = findView(R.id.viewpager);
        initTabs();
        loadSortData();
    }


    @Override
    public int onBackPressed2() {
        // While the search layout is visible, back closes the search, shows the content again and
        // returns 0; otherwise the base class decides.
        if (rootView != null && rootView.findViewById(R.id.searchDataLayout).getVisibility() == View.VISIBLE) {
            searchController.resetSearchFragment();
            findView(R.id.searchDataLayout).setVisibility(View.GONE);
            findView(R.id.contentLayout).setVisibility(View.VISIBLE);
            return 0;
        }
        return super.onBackPressed2();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            dataUrl = bundle.getString("data_url");
            typeUrl = bundle.getString("type_url");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sort model's resources, if loadSortData created one.
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    public void setLibraryListener(LibraryListener libraryListener) {
        this.libraryListener = libraryListener;
    }

    public interface LibraryListener {
        void onUrlSelected(String url);
    }
}
