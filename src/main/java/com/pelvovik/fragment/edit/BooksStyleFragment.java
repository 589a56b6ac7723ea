/*
 * Shows a horizontal row of cover-style categories above a ViewPager2 of item pages, both loaded
 * from two URLs given as arguments, and hands a chosen item or an album image to the host editor.
 * onCreateView wires the views, then loadSorts asks SortModelEx for categories, and only a
 * non-empty result leads to initPager building the page adapter. The row and the pager are kept in
 * step through currentPage and selectedId: a tap in the row moves the pager, and a swipe moves the
 * row selection. The host activity must implement EditorView, since onAttach casts to it and
 * several paths unlock it.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;

import java.util.ArrayList;

import app.edit.callback.EditorView;

/**
 * 封面样式
 */
public class BooksStyleFragment extends BaseFragment {

    private CustomLoadingView loadingView;
    private RecyclerView sortRecycler;
    /**
     * The same list instance is given to SortAdapter and EditDataPageAdapter, and each load clears
     * and refills it in place.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private EditorView editHost;

    /**
     * Read from the arguments in onAttach; if either is empty, loadSorts shows an error and sends
     * no request.
     */
    private String typeUrl,dataUrl;

    /**
     * selectedId names the category whose item or page is current and is used to mark the row and
     * tell the page adapter.
     */
    private String selectedId,lastId;

    private SortModelEx sortModel;

    private EditDataPageAdapter pageAdapter;
    /**
     * Read from the "param_min_ver" argument and sent with every category request; Bundle.getInt
     * gives 0 when the key is absent.
     */
    private int minVersion;
    //当前viewpager分类索引
    private int currentPage = 0;
    /**
     * Index within the current page of the last tapped item, read together with currentPage by
     * applyCurrentImage.
     */
    private int selectedIndex;

    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);

        loadingView = (CustomLoadingView) findView(R.id.loading);
        // Cancel closes the panel like the back action; retry repeats the category request and
        // returns true only once sortModel exists.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });
        // The "none" view opens the album picker instead of using a listed item.
        findView(R.id.ivNone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickLocalMedia(v);
            }
        });
    }

    //点击分类
    private void onSortSelected(int position, String key) {
        // Row positions run one ahead of pager pages, so tapping row position 3 shows page 2.
        int page = position - 1;
        selectedId = key;
        // Kept before currentPage is overwritten so switchFragment receives the page being left
        // and the page being entered.
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != page) {
            viewPager.setCurrentItem(page, true);
        }
        if (pageAdapter != null) {
            // The page shown before the change is passed as the one being left.
            pageAdapter.switchFragment(oldPage, page);
            pageAdapter.setFragmentValue(page,0);
        }

        currentPage = page;
    }

    private void onPickLocalMedia(View v) {
        if (pageAdapter != null) {
            // The current category id is passed with index -1 before the album opens; the picked
            // image returns through onActivityResult.
            pageAdapter.findSelected(selectedId, -1);
        }

        // Request code 200 is the one onActivityResult checks for.
        SelectMediaActivity.startAlbumForResult(getContext(),true,2,1,200);
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    public static BooksStyleFragment newInstance(String typeUrl, String dataUrl) {

        BooksStyleFragment fragment = new BooksStyleFragment();
        Bundle args = new Bundle();

        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Marks the row from selectedId, then fetches the tapped item by currentPage and
     * selectedIndex; the cast requires that page items here are ImageBean. If the item's local
     * file exists, its path becomes the host title and the host is unlocked; otherwise
     * setFragmentOption is called for that item.
     */
    private void applyCurrentImage() {
        sortAdapter.setSelectedById(selectedId);
        ImageBean model = (ImageBean) pageAdapter.getFragmentItem(currentPage, selectedIndex);
        if (FileUtils.isExist(model.getLocalPath())) {
            editHost.setTitle(model.getLocalPath());
            editHost.setLocked(false);
        } else {
            pageAdapter.setFragmentOption(currentPage, selectedIndex);
        }
    }

    /**
     * Returns row and pager to the first category when the panel is shown again; the null check
     * skips this before loadSorts has created the adapter.
     */
    private void resetToFirstPage() {
        if (sortAdapter == null) return;
        sortAdapter.setSelectedPosition(1);
        sortRecycler.scrollToPosition(0);

        int oldPage = currentPage;
        viewPager.setCurrentItem(0, true);
        pageAdapter.switchFragment(oldPage, 0);

        // Read after setSelectedPosition(1), so it names the category at row position 1, which
        // pairs with page 0.
        selectedId = sortAdapter.getSelectedId();
        pageAdapter.findSelected(selectedId,-1);
        pageAdapter.setFragmentValue(0,0);
        currentPage = 0;
    }

    private void loadSorts() {
        // The row is bound to the still-empty list first, so it exists even when the URLs are
        // missing or loading fails.
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, key) -> onSortSelected(position, key));

        sortAdapter.setItems(sortItems,1);

        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null),false);
            return;
        }
        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "books_style",new SortModel.SortResultCallback() {
            @Override
            public void onSortData(final ArrayList<ISortApi> list) {
                        // Each result replaces the old list; a null or empty result leaves it
                        // empty and goes to onFailed with a no-data message, so initPager only
                        // runs with at least one category.
                        sortItems.clear();
                        if (list != null && list.size() > 0) {
                            sortItems.addAll(list);
                        }
                        sortAdapter.setItems(sortItems,1);

                        if (sortItems.size() <= 0) {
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
        sortModel.getApiSort(minVersion);
    }

    /**
     * Builds a new page adapter for the current list, clearing the previous adapter's fragments
     * first when one exists, and restarts at page 0.
     */
    private void initPager() {
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }

        currentPage = 0;

        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, "books_style", false, 5, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int page, ArrayList list) {
                // Only data for the visible page hides the loading view, so data for an offscreen
                // page arriving first leaves it shown.
                if(page == currentPage){
                    loadingView.setVisibility(View.GONE);
                    selectedId = sortItems.get(page).getId();
                }
            }

            @Override
            public void onItemClick(int index, Object data, ISortApi sortModel) {
                pageAdapter.findSelected(sortModel.getId(), index);

                selectedId = sortModel.getId();
                lastId = selectedId;
                selectedIndex = index;

                applyCurrentImage();
            }
        });
        // Needs editHost, which onAttach sets.
        pageAdapter.attachPlayer(editHost.getEditor(),editHost.getEditorVideo());
        viewPager.setAdapter(pageAdapter);

        viewPager.setCurrentItem(currentPage, false);
        // Keeps every category page alive; the list is non-empty whenever this runs, and
        // ViewPager2 rejects a limit of 0.
        viewPager.setOffscreenPageLimit(sortItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the row: pages 0 and 1 scroll the row to their own position,
                // later pages to position + 1, so page 3 scrolls row position 4.
                currentPage = position;
                selectedId = sortItems.get(position).getId();
                sortAdapter.setSelectedById(selectedId);
                if(position <= 1){
                    sortRecycler.scrollToPosition(position);
                }else{
                    sortRecycler.scrollToPosition(position + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public int onBackPressed2() {
        // Confirm and back both end here, unlocking the host and returning -1.
        editHost.setLocked(false);
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 200 is handled; the first path in "album_result"
        // becomes the host title, and a missing or empty list changes nothing.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                ArrayList<String> list = data.getStringArrayListExtra("album_result");
                if (null != list && list.size() > 0) {
                    editHost.setTitle(list.get(0));
                    editHost.setLocked(false);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement EditorView.
        editHost = (EditorView) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");

            minVersion = getArguments().getInt("param_min_ver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_books_style, container, false);

        findView(R.id.btnSure).setOnClickListener(view -> onSureClick(view));
        ((TextView) findView(R.id.tvTitle)).setText(R.string.vemultitrack_books);

        initViews();

        loadSorts();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sortModel != null){
            // sortModel stays null when the URL check stopped loading, so there is then nothing to
            // recycle.
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Posting runs the reset from the view's message queue after this call returns, and only
        // once the pager adapter exists.
        if (!hidden && pageAdapter != null) {
            viewPager.post(() -> resetToFirstPage());
        }
    }
}
