/*
 * Builds one DataSelectionFragment per sorter up front for a ViewPager and forwards paging and
 * filter calls to the fragment at a given index. Each fragment gets the creative id, the API
 * prefix, its sorter and its own index, and all of them share one selection listener. switchPage
 * pauses the outgoing page, resumes the incoming one, reloads the page before it and resets the
 * page after it. The range checks in the helpers make a neighbour outside the list a no-op.
 */
package com.dalrivio.publik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrivio.publik.fragment.DataSelectionFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class DataPageAdapter extends FragmentPagerAdapter {
    /**
     * Filled only in the constructor; getCount and getItem read it, so the set of pages stays
     * fixed.
     */
    private ArrayList<DataSelectionFragment> fragments = new ArrayList<>();

    public DataPageAdapter(FragmentManager fm, ArrayList<ISortApi> sorters,
                           String apiPrefix, String creativeId, DataSelectionFragment.SelectionListener listener) {
        super(fm);

        int i;
        for (i = 0; i < sorters.size(); i++) {
            DataSelectionFragment fragment = DataSelectionFragment.newInstance();
            fragment.setup(creativeId, apiPrefix, sorters.get(i), i);
            fragment.setListener(listener);

            fragments.add(fragment);
        }

    }

    /**
     * Returns -1 for an invalid page, otherwise the fragment's own indexOf result for the material
     * id.
     */
    public int findPosition(int pageIndex, String materialId) {
        if (pageIndex < 0 || pageIndex >= fragments.size()) {
            return -1;
        }

        return fragments.get(pageIndex).indexOf(materialId);
    }

    public void setFragmentValue(int pageIndex, int index) {
        if (pageIndex < 0 || pageIndex >= fragments.size()) {
            return;
        }

        fragments.get(pageIndex).setValue(index);
    }

    public void setFragmentLimit(int index, int limit) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }

        fragments.get(index).setLimit(limit);
    }

    public void resetFragment(int index) {
        // A reset is setLimit(0) on that page.
        setFragmentLimit(index, 0);
    }

    public void reloadFragment(int index) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }

        fragments.get(index).reload();
    }

    public void switchPage(int pageOut, int pageIn) {
        // Only negative indexes are rejected here; both must also be below getCount(), or
        // fragments.get throws IndexOutOfBoundsException. The neighbours are passed on unchecked:
        // pageIn 0 makes reloadFragment(-1) a no-op.
        if (pageOut < 0 || pageIn < 0) {
            return;
        }

        Fragment fragment = fragments.get(pageOut);
        if (fragment != null) {
            fragment.onPause();
        }

        fragment = fragments.get(pageIn);
        if (fragment != null) {
            fragment.onResume();
        }

        //加载上一页的数据
        reloadFragment(pageIn - 1);
        //下一页数据没有记录，从头开始
        resetFragment(pageIn + 1);
    }

    /**
     * 设置过滤参数重新加载数据(重置数据)
     * @param index 页索引
     * @param keyword 过滤的关键字
     * */
    public void setFragmentKeyword(int index, String keyword) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }

        fragments.get(index).setKeyword(keyword);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in the constructor; no new fragment is created.
        return fragments.get(position);
    }

    public void applyFilter(String keyword, int discipline) {
        // Every page gets the same keyword and discipline.
        for (Fragment fragment : fragments) {
            ((DataSelectionFragment)fragment).applyFilter(keyword,discipline);
        }
    }
}
