/*
 * Loads subtitle style categories into a horizontal strip and a ViewPager2 of item pages. It
 * reports picked styles, and load success or failure, to OnSubtitleActionListener. onCreateView
 * inflates the layout, initViews styles the loading view, and requestSubtitles builds the strip
 * adapter and asks SortModelEx for categories using minVersion. The result goes into subtitleList,
 * and showPages then builds the pager from it. currentPosition links the strip click handler, the
 * page-change callback and the page adapter callbacks; showPages resets it to 0 on every load.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

public class SubtitleFragment extends BaseFragment {

    private String typeUrl = null;
    private String subUrl = null;
    private int minVersion;

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;

    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    /**
     * Refilled in place from each result. The page-change callback indexes it by page position, so
     * it must match the list given to the pager adapter.
     */
    private final ArrayList<ISortApi> subtitleList = new ArrayList<>();
    private int currentPosition;
    private OnSubtitleActionListener listener;

    public interface OnSubtitleActionListener {
        void onStyleSelected(StyleInfo style);

        void onSuccess();

        void onFailed();
    }

    public void setListener(OnSubtitleActionListener listener) {
        this.listener = listener;
    }

    /**
     * When true, one click at index 0 whose sort id equals the first category's id is swallowed
     * and the flag is cleared. It starts out false.
     */
    private boolean skipFirstSelection = false;

    public static SubtitleFragment newInstance(String typeUrl, String subUrl, int minVersion) {
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_typeUrl", typeUrl);
        bundle.putString("param_subUrl", subUrl);
        bundle.putInt("param_min_ver", minVersion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            typeUrl = arguments.getString("param_typeUrl");
            subUrl = arguments.getString("param_subUrl");
            minVersion = arguments.getInt("param_min_ver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_room_subtitle, container, false);
        initViews();
        requestSubtitles();
        return rootView;
    }

    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.vp_data);
        loadingView = (CustomLoadingView) findView(R.id.loading);

        Context context = getContext();
        // Styling is applied only when a context is present; otherwise the loading view keeps its
        // default background and cancel control.
        if (context != null) {
            loadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.fragment_bg));
            loadingView.setHideCancel(true);
        }
    }

    private void requestSubtitles() {
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, id) -> onSortSelected(position, id));

        SortModelEx sortModel = new SortModelEx(getContext(), typeUrl, subUrl, "sub_title",
                new SortModel.SortResultCallback() {
                    @Override
                    public void onSortData(ArrayList<ISortApi> list) {
                        // A null list is treated as a failure: it shows the error view and calls
                        // listener.onFailed. An empty list still goes through showPages, which
                        // produces an empty pager with the strip hidden.
                        if (list != null) {
                            subtitleList.clear();
                            if (list.size() > 0) {
                                subtitleList.addAll(list);
                            }
                            sortAdapter.setItems(subtitleList, 0);
                            showPages(subtitleList);
                        } else {
                            loadingView.loadError();
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        loadingView.loadError(msg);
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
        // The version passed to newInstance is forwarded with the request.
        sortModel.getApiSort(minVersion);
    }

    private void showPages(ArrayList<ISortApi> list) {
        // currentPosition is reset before the checks, so a fresh load always starts from the first
        // page. The method returns early when the fragment is not added or the list is null.
        currentPosition = 0;
        if (!isAdded() || list == null) return;

        sortRecycler.setVisibility(list.size() <= 1 ? View.GONE : View.VISIBLE);

        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }

        if (getActivity() == null) return;

        pageAdapter = new EditDataPageAdapter(this, list, subUrl, "sub_title", false, 4,
                new DataSelectionFragment.DataSelectionListener() {
                    @Override
                    public void onDataChanged(int index, ArrayList all) {
                        // Only the page on screen completes the load: its selection is reset to
                        // the id "0", the listener is told of success and the loading view is
                        // hidden. Reports from other pages are ignored.
                        if (index == currentPosition) {
                            pageAdapter.setFragmentSelection(currentPosition, "0");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onItemClick(int index, Object item, ISortApi sort) {
                        if (skipFirstSelection && index == 0 && sortAdapter.getItem(0).getId().equals(sort.getId())) {
                            skipFirstSelection = false;
                            return;
                        }
                        // Marks the clicked id in the adapter, reads the StyleInfo at that index
                        // on the current page, reports it, and then resets the page selection to
                        // "0".
                        pageAdapter.findSelected(sort.getId(), index);
                        StyleInfo styleInfo = (StyleInfo) pageAdapter.getFragmentItem(currentPosition, index);
                        if (listener != null) {
                            listener.onStyleSelected(styleInfo);
                        }
                        pageAdapter.setFragmentSelection(currentPosition, "0");
                    }
                });

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        // ViewPager2 rejects an offscreen limit of 0, so the call is skipped for an empty list.
        // Otherwise every page is kept alive; 5 categories give a limit of 5.
        if (list.size() > 0) {
            viewPager.setOffscreenPageLimit(list.size());
        }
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
                currentPosition = position;
                // Keeps the strip in step with swipes by selecting the category whose id matches
                // the new page and scrolling it into view.
                sortAdapter.setSelectedById(subtitleList.get(position).getId());
                sortRecycler.scrollToPosition(position);
            }
        });
    }

    @Override
    public int onBackPressed2() {
        return -1;
    }

    private void onSortSelected(int position, String id) {
        // The previous index is captured before setCurrentItem can fire onPageSelected and
        // overwrite currentPosition. The adapter then switches from the old page to the new one
        // and sets the new page's value to 0.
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
}
