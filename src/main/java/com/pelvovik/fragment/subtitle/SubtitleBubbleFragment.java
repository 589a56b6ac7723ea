/*
 * Loads the caption-style categories for the "sub_title" type and shows them as a horizontal strip
 * above a ViewPager2 holding one page per category. onCreate reads the URLs and minimum version
 * from the arguments, and onCreateView asks SortModelEx for the categories. When they arrive,
 * onSortsLoaded builds the page adapter, which reports style clicks back through
 * DataSelectionListener. The selected category and resource id are stored in fields and pushed to
 * the pages whenever they exist or reload. The strip, the pager and currentPage are kept in step
 * in both directions: tapping the strip moves the pager, and paging highlights the strip.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bubble (caption style) picker of the subtitle panel: a category strip over one page of styles
 * ("sub_title" data) per category. A picked style, once downloaded, goes to the listener; the
 * listener also hears whether the categories loaded.
 */
public class SubtitleBubbleFragment extends BaseFragment {

    /**
     * The same type key goes both to SortModelEx for the categories and to EditDataPageAdapter for
     * each page's styles.
     */
    private static final String TYPE = "sub_title";
    private String typeUrl, dataUrl;
    private int minVersion;
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private SortModelEx sortModel;
    private BubbleListener listener;
    /**
     * Selection state: an empty string means nothing is picked. It outlives the pages, so it can
     * be applied again after they load or their data changes.
     */
    private String selectedCategory = "";
    private String selectedId = "";
    /**
     * Index of the page shown. onSortSelected reads it as the page being switched away from.
     */
    private int currentPage = 0;

    /**
     * The bundle keys must match the ones onCreate reads; a missing URL later shows the url_null
     * error instead of loading.
     */
    public static SubtitleBubbleFragment newInstance(String typeUrl, String dataUrl, int minVersion) {
        SubtitleBubbleFragment fragment = new SubtitleBubbleFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putInt("param_min_ver", minVersion);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the style with this resource id in this category; empty values clear the
     * highlight. Kept until the pages exist.
     */
    public void setSelection(String category, String resourceId) {
        // The previous category is kept so its page can be cleared before the new one is marked.
        // For example, moving from index 0 to index 2 sends "" to page 0 and the id to page 2.
        String lastCategory = selectedCategory;
        selectedCategory = category == null ? "" : category;
        selectedId = resourceId == null ? "" : resourceId;
        // With no pages yet, the values are only stored; onSortsLoaded opens on that category and
        // onDataChanged applies the id.
        if (pageAdapter == null) {
            return;
        }
        int lastIndex = indexOf(lastCategory);
        if (lastIndex >= 0) {
            pageAdapter.setFragmentSelection(lastIndex, "");
        }
        int index = indexOf(selectedCategory);
        if (index >= 0) {
            pageAdapter.setFragmentSelection(index, selectedId);
        }
    }

    /**
     * Linear search by category id; returns -1 when no loaded category has that id.
     */
    private int indexOf(String category) {
        for (int i = 0; i < sortItems.size(); i++) {
            if (TextUtils.equals(sortItems.get(i).getId(), category)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
            minVersion = getArguments().getInt("param_min_ver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_subtitle_bubble, container, false);
        sortRecycler = findView(R.id.rv_sort);
        viewPager = findView(R.id.viewpager);
        loadingView = findView(R.id.loading);
        // Without a cancel button the only way out of an error is retry, which requests the
        // categories again with the same minimum version.
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                sortModel.getApiSort(minVersion);
                return true;
            }

            @Override
            public void onCancel() {
            }
        });
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), true, false);
        sortRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, id) -> onSortSelected(position));
        // Returns before any model is built, so nothing is requested when either URL is empty.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.loadError(getString(R.string.url_null), false);
            return rootView;
        }
        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, TYPE, new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> items) {
                onSortsLoaded(items);
            }

            @Override
            public void onFailed(String msg) {
                loadingView.loadError(msg);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
        sortModel.getApiSort(minVersion);
        return rootView;
    }

    private void onSortsLoaded(List<ISortApi> items) {
        // The list is replaced, not appended to; a null result counts as empty.
        sortItems.clear();
        if (items != null) {
            sortItems.addAll(items);
        }
        // No categories means no pages: an error is shown and the listener gets onFailed, not
        // onSuccess.
        if (sortItems.isEmpty()) {
            loadingView.loadError(getString(R.string.data_null));
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Opens on the selected category's page; indexOf returns -1 when it is absent, and
        // Math.max turns that into the first page.
        currentPage = Math.max(0, indexOf(selectedCategory));
        // Pages use a 5-column grid on a pad layout, otherwise 4.
        int spans = SdkEntry.getSdkService().getUIConfig().isPad() ? 5 : 4;
        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, TYPE, false, spans, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int playType, ArrayList list) {
                // A page's data has just changed, so the stored selection is applied again to the
                // selected category's page.
                int index = indexOf(selectedCategory);
                if (index >= 0) {
                    pageAdapter.setFragmentSelection(index, selectedId);
                }
            }

            @Override
            public void onItemClick(int position, Object result, ISortApi sortApi) {
                // Only StyleInfo results count as a pick; any other result is ignored.
                if (pageAdapter == null || !(result instanceof StyleInfo)) {
                    return;
                }
                StyleInfo style = (StyleInfo) result;
                // Moves the highlight off the previous category's page onto this one before the
                // listener hears of it.
                setSelection(sortApi.getId(), style.resourceId);
                if (listener != null) {
                    listener.onStyleSelected(style);
                }
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // The limit equals the category count, so every page stays created and
        // setFragmentSelection can reach any index.
        viewPager.setOffscreenPageLimit(sortItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Paging by swipe highlights the matching category and scrolls the strip to it.
                currentPage = position;
                sortAdapter.setSelectedById(sortItems.get(position).getId());
                sortRecycler.smoothScrollToPosition(position);
            }
        });
        // The strip gets its own copy of the list, with the opening page's category marked.
        sortAdapter.setItems(new ArrayList<>(sortItems), currentPage);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void onSortSelected(int position) {
        sortRecycler.smoothScrollToPosition(position);
        // The old page is read before currentPage changes, so switchFragment gets both the from
        // and the to index.
        int oldPage = currentPage;
        // The pager only moves when it is not already there; its page callback then updates
        // currentPage and the strip too.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchFragment(oldPage, position);
        }
        currentPage = position;
    }

    @Override
    public int onBackPressed2() {
        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pageAdapter != null) {
            // Page fragments are released, and the adapter is nulled so setSelection only stores
            // values until the categories load again.
            pageAdapter.clearFragments();
            pageAdapter = null;
        }
    }

    public interface BubbleListener {

        void onStyleSelected(StyleInfo styleInfo);

        /** The categories could not be loaded. */
        void onFailed();

        /** The categories loaded and their pages are shown. */
        void onSuccess();
    }
}
