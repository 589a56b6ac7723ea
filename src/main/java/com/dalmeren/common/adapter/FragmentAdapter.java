/*
 * Feeds a ViewPager from a list of fragments held as given, not copied, so later changes to it
 * need notifyDataSetChanged. A page's title comes from BaseFragment.getTitle, and is null for any
 * other fragment. BEHAVIOR_SET_USER_VISIBLE_HINT makes the pager call setUserVisibleHint on page
 * changes, which is what lets LazyFragment start its one-time load.
 */
package com.dalmeren.common.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalmeren.common.BaseFragment;

import java.util.List;

/** Pages of a ViewPager, one fragment each, titled by the fragment's own title. */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager asks for no item or title.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = fragments.get(position);
        return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getTitle() : null;
    }
}
