/*
 * Builds a tab row from the categories that a SortModelEx load returns. Each tab shows a
 * TTSDataSelectionFragment for its category in the child container, with this fragment as its
 * callback. The child asks back for the text and voice, which come from the host. It reports
 * picks, which reach the subclass's onItemClick, and loaded items, which lower the pending count.
 * The host is set in onAttach only when the activity implements TtsSubtitleCallback; with no host,
 * the text is empty, the voice is null and Sure does nothing.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.subtitle2.TtsSubtitleCallback;

/**
 * A text-to-speech panel of server categories: the categories as tabs, the chosen one's items in
 * a TTSDataSelectionFragment. The host screen (a TtsSubtitleCallback) gives the text and the voice
 * in use and takes what is picked; Sure closes the panel through it.
 */
abstract class CategoryListFragment extends BaseFragment implements TTSDataSelectionFragment.SelectionCallback {

    protected TtsSubtitleCallback host;
    private LinearLayout tabLayout;
    private final ArrayList<TextView> tabs = new ArrayList<>();
    /**
     * Indexes of categories whose items have not arrived yet. It is a Set, so picking the same tab
     * twice before it answers counts once.
     */
    private final Set<Integer> loadingCategories = new HashSet<>();
    private boolean loadingSorts;

    /** The data type the server lists, e.g. "edge_tts_language". */
    protected abstract String getDataType();

    static Bundle args(String typeUrl, String dataUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        return bundle;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TtsSubtitleCallback) {
            host = (TtsSubtitleCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_tts_category, container, false);
        tabLayout = findView(R.id.ll_categories);
        findView(R.id.ivSure).setOnClickListener(v -> {
            if (host != null) {
                host.onSure();
            }
        });
        loadSorts();
        return rootView;
    }

    private void loadSorts() {
        Bundle args = getArguments();
        String typeUrl = args == null ? null : args.getString("type_url");
        String dataUrl = args == null ? null : args.getString("data_url");
        // Set before the request and cleared on success or failure, so the pending count drops
        // either way.
        loadingSorts = true;
        new SortModelEx(getContext(), typeUrl, dataUrl, getDataType(), new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> items) {
                loadingSorts = false;
                // The answer can come after the fragment is detached, and then the tabs are not
                // built.
                if (isAdded()) {
                    showTabs(items, dataUrl);
                }
            }

            @Override
            public void onFailed(String msg) {
                loadingSorts = false;
            }
        }).getApiSort();
    }

    private void showTabs(ArrayList<ISortApi> sorts, String dataUrl) {
        tabLayout.removeAllViews();
        tabs.clear();
        if (sorts == null) {
            return;
        }
        for (int i = 0; i < sorts.size(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.vemultitrack_item_tts_category_tab, tabLayout, false);
            tab.setText(sorts.get(i).getName());
            final int index = i;
            tab.setOnClickListener(v -> selectCategory(sorts.get(index), index, dataUrl));
            tabLayout.addView(tab);
            tabs.add(tab);
        }
        // The first category is opened at once; an empty list leaves no tabs and no child list.
        if (!sorts.isEmpty()) {
            selectCategory(sorts.get(0), 0, dataUrl);
        }
    }

    private void selectCategory(ISortApi sort, int index, String dataUrl) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
        TTSDataSelectionFragment list = TTSDataSelectionFragment.createInstance(getDataType(), dataUrl, sort, index);
        list.setListener(this);
        loadingCategories.add(index);
        // replace drops the previous category's list. The state-loss commit lets this run even
        // after the state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_category_list, list).commitAllowingStateLoss();
    }

    /**
     * Loads that have not answered yet: the category list, and each category shown.
     */
    public int getPendingTaskCount() {
        // For example, two categories still loading after the category list has answered gives 2.
        return loadingCategories.size() + (loadingSorts ? 1 : 0);
    }

    /**
     * The panel takes no back press of its own; 0 leaves it to the host.
     */
    public int onBackPressed() {
        return 0;
    }

    @Override
    public String getText() {
        return host == null ? "" : host.getText();
    }

    @Override
    public ItemVoice getSelectedVoice() {
        return host == null ? null : host.getVoice();
    }

    @Override
    public void onItemsChanged(int index, ArrayList items) {
        // Removing by index clears the count for that category only.
        loadingCategories.remove(index);
    }

    @Override
    public void onSpecialClick(int position, Object item, ISortApi currentCartoon) {
        // Special clicks are handled by the subclass the same way as ordinary ones.
        onItemClick(position, item, currentCartoon);
    }
}
