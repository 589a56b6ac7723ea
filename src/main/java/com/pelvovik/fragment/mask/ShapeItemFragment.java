/*
 * Shows one mask shape category as a four-column grid of shapes, loaded through SortModelEx by the
 * category id given in setSortApi, which must be set before the view is created. When enabled, a
 * fixed local entry is placed first, and clicking it asks the listener to reset. Clicking another
 * shape commits it if its file is already on disk, or starts its download otherwise. The
 * highlighted cell is chosen by asking the listener which item matches the current selection.
 */
package com.pelvovik.fragment.mask;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.sort2.SortCallback;

/**
 * @Description 蒙版形状
 */
public class ShapeItemFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    private ISortApi sortApi;
    private SortCallback listener;
    private CustomLoadingView loadingView;
    /**
     * When true, position 0 of the grid is the local entry and the fetched items start at 1.
     */
    private boolean hasLocalItem = false;
    private SortModel sortModel;

    /**
     * Highlights the first item the listener validates against this category, or clears the
     * highlight with -1 when none matches.
     */
    private void restoreSelection() {
        List<ICategoryApi> items = categoryAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            ICategoryApi item = items.get(i);
            if (listener.validate(sortApi, item)) {
                categoryAdapter.setCurrentPosition(i);
                return;
            }
        }
        categoryAdapter.setCurrentPosition(-1);
    }

    private void loadCategories() {
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setHideCancel(true);
        initRecycler();
        // The model must exist before getCategory is called; its results arrive in the callbacks
        // set up in createSortModel.
        createSortModel();
        sortModel.getCategory(sortApi.getId());
    }

    private void createSortModel() {
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(getContext(), ui.mResTypeUrl, ui.mEffectUrl, "mask_shape", new SortModel.ListResultCallback() {
            @Override
            public void onListData(List dataModels, String id) {
                // Items are set only for a non-empty answer; an empty one shows the no-data error.
                if (dataModels.size() > 0) {
                    List<ICategoryApi> localItems = new ArrayList<>();
                    if (hasLocalItem) {
                        // The local entry has id 100 and a bundled icon in place of a downloaded
                        // file.
                        localItems.add(new ICategoryApi("100", R.drawable.ic_mask_local));
                    }
                    localItems.addAll(dataModels);
                    // Set with no selection first, then restoreSelection picks the matching cell.
                    categoryAdapter.setItems(localItems, -1);
                    loadingView.setVisibility(View.GONE);
                    restoreSelection();
                } else {
                    onFailed(getString(R.string.data_null));
                }
            }

            @Override
            public void onFailed(String errorInfo) {
                loadingView.loadError(errorInfo);
            }
        });
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findView(R.id.rvShape);
        CategoryConfig config = new CategoryConfig();
        config.backgroundColor = Color.parseColor("#282828");
        categoryAdapter = new CategoryAdapter(getContext(), config, Glide.with(this));
        categoryAdapter.setEnabled(true);
        categoryAdapter.setOnItemClickListener((position, object) -> {
            onItemClick(position, object);
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(categoryAdapter);
    }

    private void onItemClick(int position, Object object) {
        ICategoryApi item = (ICategoryApi) object;
        if (null == item)
            return;
        // The reset entry is recognized only by its position, so it has to stay first.
        if (hasLocalItem && position == 0) {
            if (listener != null) {
                listener.reset();
            }
        } else if (FileUtils.isExist(item.getLocalPath())) {
            if (listener != null) {
                listener.commit(sortApi, item);
            }
        } else {
            // The shape is not on disk yet, so the adapter is asked to download it instead of
            // committing.
            categoryAdapter.download(position);
        }
    }

    public static ShapeItemFragment newInstance() {
        return new ShapeItemFragment();
    }

    public void setSortApi(ISortApi sortApi, boolean hasLocalItem) {
        this.sortApi = sortApi;
        this.hasLocalItem = hasLocalItem;
    }

    /**
     * Does nothing until the grid adapter has been created in onCreateView.
     */
    public void refreshSelection() {
        if (categoryAdapter != null) {
            restoreSelection();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_mask_shape_item, container, false);
        loadCategories();
        return rootView;
    }

    public void setListener(SortCallback listener) {
        this.listener = listener;
    }

}
