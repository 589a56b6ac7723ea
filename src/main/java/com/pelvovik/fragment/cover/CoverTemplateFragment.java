/*
 * Shows cover templates grouped by category, with a horizontal category strip above a ViewPager2
 * that has one page per category. When both argument URLs are present, the view model loads the
 * categories, and onTemplatesLoaded fills sortItems, builds the page adapter and preselects the
 * category of the cover the TemplateHost currently holds. Strip clicks and page swipes keep strip
 * and pager in step through currentPage. Clicking a template parses it on a background thread
 * before handing it to the host, and the none button clears the host's cover. bind must run before
 * templates load, since loading and back navigation use the host and editor.
 */
package com.pelvovik.fragment.cover;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.vm.CoverTemplateViewModel;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;

import app.cover.CoverTemplateHelper;

import app.media.TimeUtils;

public class CoverTemplateFragment extends BaseFragment {

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    /**
     * Both are read from the arguments in onAttach. typeUrl becomes the view model's template id,
     * and dataUrl is passed to the page adapter.
     */
    private String dataUrl, typeUrl;
    /**
     * The index of the page on screen. It is written by onPageSelected, onSortSelected and
     * setupPageAdapter.
     */
    private int currentPage = 0;
    /**
     * The same list object is handed to the page adapter. onTemplatesLoaded clears and refills it
     * in place, while the strip gets a separate list.
     */
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private CustomLoadingView loadingView;
    private CoverTemplateViewModel viewModel;
    /**
     * The category id of the template last picked or found on the host. It tells the page adapter
     * which page's selection to clear.
     */
    private String selectedCategory;
    private TemplateHost coverCallback;
    private EditorView host;
    /**
     * Enabled only while a template is applied: on a loaded list containing the host's category,
     * or after applyTemplate finishes. onNoneClicked disables it again.
     */
    private ImageView noneView;

    /**
     * Depends on initViews and the view model already existing, which onCreateView guarantees by
     * its call order. Without both URLs nothing is requested and an error is shown instead.
     */
    private void initSortAdapter() {
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), true, false);
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortSelected);
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            viewModel.loadSortList();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * Builds a fresh page adapter over sortItems and opens it at index. The old adapter's
     * fragments are cleared first so they do not linger. The adapter receives 5 when the UI config
     * reports a pad, otherwise 3.
     */
    private void setupPageAdapter(int index) {
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        currentPage = index;
        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, "templatecover", false, SdkEntry.getSdkService().getUIConfig().isPad() ? 5 : 3, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int playType, ArrayList list) {
                CoverTemplateInfo templateInfo = coverCallback.getCover();
                if (templateInfo != null) {
                    int index = TimeUtils.getSortIndex(sortItems, templateInfo.getCategory());
                    pageAdapter.setFragmentSelection(index, templateInfo.getId());
                }
            }

            @Override
            public void onItemClick(int position, Object result, ISortApi itemData) {
                if (pageAdapter != null) {
                    pageAdapter.findSelected(itemData.getId(), position);
                    selectedCategory = itemData.getId();
                    applyTemplate((CoverTemplateInfo) result);
                }
            }
        });

        // Requires bind to have supplied the editor host.
        pageAdapter.attachPlayer(host.getEditor(), host.getEditorVideo());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Keeps every category page alive. This method runs only for a non-empty list, so the
        // limit is at least 1, as ViewPager2 requires.
        viewPager.setOffscreenPageLimit(sortItems.size());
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
                // Swipes keep the strip in step: the page's category is selected and scrolled into
                // view.
                currentPage = position;
                sortAdapter.setSelectedById(sortItems.get(position).getId());
                sortRecycler.smoothScrollToPosition(position);
            }
        });
    }

    private void initViews() {
        sortRecycler = findView(R.id.rv_sort);
        viewPager = findView(R.id.viewpager);
        loadingView = findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                viewModel.loadSortList();
                return true;
            }
        });
    }

    /**
     * Strip click. The page being left is read from currentPage before setCurrentItem, because
     * onPageSelected overwrites currentPage.
     */
    private void onSortSelected(int position, String id) {
        sortRecycler.smoothScrollToPosition(position);
        int lastPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            // Uses lastPage, read before setCurrentItem, together with the new position.
            pageAdapter.switchFragment(lastPage, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        // Set again after the adapter calls, whether or not onPageSelected fired. It fires only
        // when the page actually changed.
        currentPage = position;
    }

    private void onConfirmClicked(View v) {
        onBackPressed2();
    }

    /**
     * Clears the selection on the recorded category's page, removes the host's cover, and disables
     * the button until another template is applied.
     */
    private void onNoneClicked(View v) {
        pageAdapter.findSelected(selectedCategory, -1);
        coverCallback.setCover(null);
        noneView.setEnabled(false);
    }

    /**
     * The keys written here are the ones onAttach reads back.
     */
    public static CoverTemplateFragment newInstance(String typeUrl, String dataUrl) {

        Bundle args = new Bundle();

        CoverTemplateFragment fragment = new CoverTemplateFragment();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * The host only receives the template after CoverTemplateHelper.parse has finished in the
     * background. Re-enabling the none button happens in the same end step.
     */
    private void applyTemplate(CoverTemplateInfo info) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                CoverTemplateHelper.parse(info);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                noneView.setEnabled(true);
                coverCallback.setCover(info);
            }
        });
    }

    /**
     * Example: categories [A, B, C] with the host's cover in B gives currentIndex 1, so page 1
     * opens, the strip selects 1 and none is enabled. With no cover, currentIndex stays -1,
     * Math.max opens page 0, the strip gets -1 and none stays disabled. A null or empty list shows
     * the data error and gives the strip an empty list.
     */
    private void onTemplatesLoaded(List<ISortApi> categories) {
        ArrayList<ISortApi> list = new ArrayList<>();
        sortItems.clear();
        int currentIndex = -1;
        CoverTemplateInfo templateInfo = coverCallback.getCover();
        if (templateInfo != null) {
            currentIndex = TimeUtils.getSortIndex(categories, templateInfo.getCategory());
            selectedCategory = templateInfo.getCategory();
        }
        noneView.setEnabled(false);
        if (currentIndex >= 0) {
            noneView.setEnabled(true);
        }
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                ISortApi sort = categories.get(i);
                sortItems.add(sort);
                list.add(sort);
            }
            setupPageAdapter(Math.max(0, currentIndex));
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.data_null));
        }

        sortAdapter.setItems(list, currentIndex);
    }

    //-----------------------publics-----------------------//
    public void bind(TemplateHost callback, EditorView host) {
        coverCallback = callback;
        this.host = host;
    }

    /**
     * The null checks cover calls made before the view exists or after onDestroyView nulled the
     * adapters. A position of -1 clears the marking.
     */
    public void clearSelection() {
        if (sortAdapter != null) {
            sortAdapter.setCurrentPosition(-1);
        }
        if (pageAdapter != null) {
            pageAdapter.findSelected(selectedCategory, -1);
        }
    }

    @Override
    public int onBackPressed2() {
        // Locks the editor host before the base class handles going back. The confirm button and
        // the loading view's cancel both come through here.
        host.setLocked(true);
        return super.onBackPressed2();
    }

    //-----------------------LifeCycles-----------------------//
    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView, so typeUrl is already set when it is passed to the view model
        // there.
        super.onAttach(context);
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.vemultitrack_fragment_cover_template_layout, container, false);

        viewModel = new ViewModelProvider(this).get(CoverTemplateViewModel.class);
        // Observing with the view lifecycle owner stops updates after onDestroyView. This means
        // onTemplatesLoaded never runs against a destroyed view.
        viewModel.getSortList().observe(getViewLifecycleOwner(), this::onTemplatesLoaded);
        viewModel.setTemplateId(typeUrl);
        findView(R.id.btnSure).setOnClickListener(this::onConfirmClicked);
        noneView = findView(R.id.sort_none);
        noneView.setOnClickListener(this::onNoneClicked);
        initViews();
        initSortAdapter();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sortAdapter = null;
        pageAdapter = null;
    }

    //------------------------------------------------------------------------//
    public interface TemplateHost {

        void setCover(CoverTemplateInfo info);

        CoverTemplateInfo getCover();
    }


}
