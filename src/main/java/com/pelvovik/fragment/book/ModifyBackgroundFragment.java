/*
 * Hosts the background picker: it loads the list of categories, shows them as tabs in a horizontal
 * RecyclerView, and gives each category a ListBackgroundFragment page inside a ViewPager2. Swiping
 * is off, so pages change only through tab taps that go through setCheck. When a page reports a
 * template, every other page clears its highlight, the cached file path goes to the TextListener,
 * and the tab strip moves to that page. Complete saves the current tab and its selected template;
 * when the fragment is shown again, restoreSelection replays that state. The fragments list
 * belongs to this class but is filled by the pager adapter's constructor.
 */
package com.pelvovik.fragment.book;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.vecore.base.http.MD5;

import java.util.ArrayList;

import app.edit.callback.TextListener;

import app.media.PathUtils2;

public class ModifyBackgroundFragment extends com.pelvovik.base.BaseFragment implements View.OnClickListener {

    private TextView completeView;
    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private ImageView closeView;
    private SortAdapter sortAdapter;
    /**
     * Receives the local cache path of each template a page reports.
     */
    private TextListener listener;

    private BackgroundPagerAdapter pagerAdapter;
    /**
     * The page on screen; setCheck reads it as the page to pause before updating it.
     */
    private int currentIndex = 0;
    /**
     * Index i holds the page for category i, which is also tab i; createFragment hands out these
     * same instances.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Saved by the complete button and reapplied by restoreSelection when the fragment is shown
     * again.
     */
    private int selectedIndex = 0;
    private TemplateShowInfo selectedTemplate;

    private void initViews() {
        completeView = rootView.findViewById(R.id.tv_complete);
        sortRecycler = rootView.findViewById(R.id.rv_sort);
        viewPager = rootView.findViewById(R.id.viewpager);
        closeView = rootView.findViewById(R.id.img_close);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        sortRecycler.setLayoutManager(layoutManager);

        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setAdapter(sortAdapter);
        // Tab taps go to onSortSelected, which turns the tap into a page change.
        sortAdapter.setHasFirstItemIcon(false);
        sortAdapter.setOnItemClickListener(this::onSortSelected);
    }

    private void setCheck(int position) {
        // A smooth scroll starts only if the page actually differs.
        if (viewPager.getCurrentItem() != position) viewPager.setCurrentItem(position, true);
        // The old page gets onPause and the new one onResume, called directly on the fragment
        // objects.
        if (pagerAdapter != null) pagerAdapter.switchFragment(currentIndex, position);
        currentIndex = position;
    }

    private void loadSortData() {
        UIConfiguration uIConfig = SdkEntry.getSdkService().getUIConfig();
        String urlType = uIConfig.mResTypeUrl;
        String urlEffect = uIConfig.stickerUrl;
        SortModel loader = new SortModel(getActivity(), urlType, urlEffect, "bg_books", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> sortList) {
                // Copied so the tab adapter and the pager both work from the same list, apart from
                // the callback's own.
                ArrayList<ISortApi> temp = new ArrayList<>();
                temp.addAll(sortList);
                sortAdapter.setItems(temp, 0);
                sortAdapter.notifyDataSetChanged();
                // The pager is built from the same list as the tabs, so tab i and page i stay
                // aligned.
                setupPager(temp);
            }

            @Override
            public void onFailed(String error) {
            }
        });
        loader.getApiSort();
    }

    private void setupPager(ArrayList<ISortApi> sortList) {
        pagerAdapter = new BackgroundPagerAdapter(getActivity(), sortList);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every category page stays created and keeps its
        // selection. An empty list still gets a limit of 1, the lowest value ViewPager2
        // accepts.
        viewPager.setOffscreenPageLimit(Math.max(1, sortList.size()));
        // A newly set adapter starts on page 0, so the tracked index is reset to match.
        currentIndex = 0;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setCurrentPosition(position);
                sortRecycler.scrollToPosition(position);
            }
        });
    }

    /**
     * Only the position is used, since pages are looked up by index.
     */
    private void onSortSelected(int index, String id) {
        setCheck(index);
    }

    public static ModifyBackgroundFragment newInstance() {
        ModifyBackgroundFragment fragment = new ModifyBackgroundFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_book_fragment_modify_background;
    }

    @Override
    public void initView(View rootView) {
        initViews();
        initListeners();
        loadSortData();
    }

    @Override
    public void onClick(View v) {
        // Before the categories arrive there is no pager, so Complete does nothing.
        if (v.getId() == R.id.tv_complete && pagerAdapter != null) {
            // With tab 2 current, for example, selectedIndex becomes 2 and the template is
            // whatever page 2's adapter holds as selected.
            selectedIndex = sortAdapter.getCurrentPosition2();
            selectedTemplate = pagerAdapter.getTemplate(selectedIndex);
        }
    }

    public void clearListSelections() {
        for (int i = 0; i < fragments.size(); i++) {
            ListBackgroundFragment f = (ListBackgroundFragment) fragments.get(i);
            f.clearSelection();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (pagerAdapter != null) {
                // Posted so the pager has been laid out again before pages are switched and
                // highlighted.
                viewPager.post(() -> restoreSelection());
            }
        }
    }

    public void initListeners() {
        completeView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Swiping is turned off, so pages change only through setCheck.
        viewPager.setUserInputEnabled(false);
    }

    private class BackgroundPagerAdapter extends FragmentStateAdapter {
        public BackgroundPagerAdapter(FragmentActivity activity, ArrayList<ISortApi> sortList) {
            super(activity);
            // Each new adapter rebuilds all pages, so any earlier set is dropped first.
            fragments.clear();
            int index = 0;
            String effectUrl = SdkEntry.getSdkService().getUIConfig().mEffectUrl;
            for (ISortApi sort : sortList) {
                // index goes into the page's "item" argument and comes back as the position in
                // onTemplateSelected.
                ListBackgroundFragment fragment = ListBackgroundFragment.newInstance(effectUrl, sort, index);
                fragment.setListener(this::onTemplateSelected);
                fragments.add(fragment);
                index++;
            }
        }

        private TemplateShowInfo getTemplate(int position) {
            ListBackgroundFragment fragment = (ListBackgroundFragment) fragments.get(position);
            return fragment.getSelectedTemplate();
        }

        private void onTemplateSelected(int position, TemplateShowInfo info) {
            // With three pages and a pick on page 1, pages 0 and 2 clear their highlight and only
            // page 1 keeps one.
            for (int i = 0; i < fragments.size(); i++) {
                if (i != position) {
                    Fragment frag = fragments.get(i);
                    if (frag instanceof ListBackgroundFragment) {
                        ListBackgroundFragment listFrag = (ListBackgroundFragment) frag;
                        listFrag.clearSelection();
                    }
                }
            }
            // Same MD5-based path as the page's own existence check, so the listener gets the file
            // already found on disk.
            String path = PathUtils2.getCachePath(MD5.getMD5(info.getFile()));
            listener.onTextSubmitted(path);
            sortAdapter.setCurrentPosition(position);
        }

        private void switchFragment(int oldIndex, int newIndex) {
            // Both indexes must fall inside the list; with no pages, or a stale index, nothing is
            // called.
            if (oldIndex >= 0 && oldIndex < fragments.size() &&
                    newIndex >= 0 && newIndex < fragments.size()) {
                Fragment oldFrag = fragments.get(oldIndex);
                if (oldFrag != null) oldFrag.onPause();
                Fragment newFrag = fragments.get(newIndex);
                if (newFrag != null) newFrag.onResume();
            }
        }

        private void applySelection(int selectedIndex, TemplateShowInfo info) {
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                // Only the saved page receives the template; every other page gets null, leaving
                // at most one highlight across all tabs.
                if (selectedIndex == i) {
                    ListBackgroundFragment fragment = (ListBackgroundFragment) fragments.get(selectedIndex);
                    fragment.setSelected(info);
                } else {
                    ListBackgroundFragment fragment = (ListBackgroundFragment) fragments.get(i);
                    fragment.setSelected(null);
                }
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in the constructor instead of a new one, so the listener
            // set there stays attached.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    /**
     * Needs pagerAdapter to be set; onHiddenChanged only posts this call when it is.
     */
    private void restoreSelection() {
        setCheck(selectedIndex);
        if (selectedIndex >= 0) {
            pagerAdapter.applySelection(selectedIndex, selectedTemplate);
        } else {
            clearListSelections();
        }
    }

}
