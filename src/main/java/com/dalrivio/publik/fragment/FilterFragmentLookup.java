package com.dalrivio.publik.fragment;

import android.os.Bundle;

import com.dalrivio.camera.model.FilterItem;

import filter.FilterConfigConverter;

/**
 * The filter lookup panel of the editing screens: the sorts and filters of the server at the given
 * url; a chosen filter goes to the {@link FilterListener} as the engine's filter config.
 */
public class FilterFragmentLookup extends AbstractFilterFragmentLookup {

    public static FilterFragmentLookup newInstance(String url, boolean showTitle) {
        FilterFragmentLookup fragment = new FilterFragmentLookup();
        Bundle args = new Bundle();
        args.putString("param_url", url);
        args.putBoolean("param_show_title", showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterAdapter.setShowTitle(getArguments().getBoolean("param_show_title"));
    }

    @Override
    protected void applyFilter(int index) {
        FilterItem item = index >= 0 ? filterAdapter.getItemAt(index) : null;
        selectedFilter = FilterConfigConverter.convert(item);
        lastIndex = index;
        if (filterListener != null) {
            filterListener.onFilterChanged(selectedFilter, index, sortId);
        }
    }
}
