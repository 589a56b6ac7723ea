/*
 * Builds every page fragment up front and hands those same instances to ViewPager2. Commands
 * addressed by page index are then forwarded to them: selection, scrolling, search, animation
 * parameters and the video player. Most forwarders check the index and ignore one that is out of
 * range; switchFragment clamps it instead. The three constructors differ only in how each fragment
 * is made; each attaches the shared listener and passes the page index i.
 */
package com.pelvovik.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;

import java.util.ArrayList;

/**
 * Display multiple categories in a ViewPager2, one DataSelectionFragment per category
 */
public class EditDataPageAdapter extends FragmentStateAdapter {

    /**
     * Page order matches the ISortApi list given to the constructor; createFragment and
     * getItemCount read this list directly.
     */
    private final ArrayList<DataSelectionFragment> fragments = new ArrayList<>();

    public EditDataPageAdapter(@NonNull Fragment fragment, ArrayList<ISortApi> mLists, CategoryConfig config, DataSelectionFragment.DataSelectionListener listener) {
        super(fragment);
        for (int i = 0; i < mLists.size(); i++) {
            // Each page gets its own copy of the config, so setting currentIndex and sortApi on
            // one does not change the others.
            CategoryConfig copyConfig = config.copy();
            copyConfig.currentIndex = i;
            copyConfig.sortApi = mLists.get(i);
            DataSelectionFragment fragment1 = DataSelectionFragment.newInstanceWithConfig(copyConfig);
            fragment1.setListener(listener);
            fragments.add(fragment1);
        }
    }

    /**
     * The animation settings go to the one page at index; an index outside the pages is ignored.
     */
    public void setFragmentParams(int index, String action, int opacity, boolean time, boolean isReverse, int sort) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(index);
            fragment.updateAnimState(action, opacity, time, isReverse, sort);
        }
    }

    public EditDataPageAdapter(@NonNull Fragment fragment, ArrayList<ISortApi> list, String path, String color, DataSelectionFragment.DataSelectionListener listener) {
        super(fragment);
        for (int i = 0; i < list.size(); i++) {
            DataSelectionFragment fragment1 = DataSelectionFragment.newInstance(color, path, list.get(i), i);
            fragment1.setListener(listener);
            fragments.add(fragment1);
        }

    }

    public void setFragmentOption(int index, int newSelection) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(index);
            fragment.updateSelectedPosition(newSelection);
        }
    }

    public EditDataPageAdapter(@NonNull Fragment fragment, ArrayList<ISortApi> list, String path, String color, boolean isProgress, int checkableMode, DataSelectionFragment.DataSelectionListener listener) {
        super(fragment);
        for (int i = 0; i < list.size(); i++) {
            DataSelectionFragment fragment1 = DataSelectionFragment.newInstanceWithOptions(color, path, list.get(i), i, isProgress, checkableMode);
            fragment1.setListener(listener);
            fragments.add(fragment1);
        }
    }


    /**
     * Only empties the list, so getItemCount becomes 0.
     */
    public void clearFragments() {
        fragments.clear();
    }

    /**
     * Hands a category id to the pages; stops at the first fragment that handles the id.
     */
    public void selectFragment(String id) {
        // Fragments are asked in page order; once one returns true, the later pages are not asked.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).clearSelection(id))
                break;
        }
    }

    public void setFragmentText(int index, String text) {
        DataSelectionFragment fragment = fragments.get(index);
        fragment.searchData(text);
    }

    public void setFragmentValue(int index, int position) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(index);
            fragment.scrollToPosition(position);
        }
    }

    /**
     * Scrolls the page back to position 0, with the same range check as setFragmentValue.
     */
    public void resetFragment(int index) {
        setFragmentValue(index, 0);
    }

    public void refreshFragment(int index) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(index);
            fragment.scrollToLast();
        }
    }

    public void switchFragment(int lastIndex, int currentIndex) {

        // Both indexes are clamped into the list: with 3 pages, lastIndex 5 becomes 2 and
        // currentIndex -1 becomes 0.
        if (lastIndex < 0) {
            lastIndex = 0;
        } else {
            if (lastIndex >= fragments.size()) {
                lastIndex = fragments.size() - 1;
            }
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        } else {
            if (currentIndex >= fragments.size()) {
                currentIndex = fragments.size() - 1;
            }
        }

        // The old page is paused before the new one is resumed.
        if (currentIndex >= 0 && currentIndex < fragments.size()) {
            Fragment fragment = fragments.get(lastIndex);
            if (fragment != null) {
                fragment.onPause();
            }
        }

        if (currentIndex >= 0 && currentIndex < fragments.size()) {
            Fragment fragment = fragments.get(currentIndex);
            if (fragment != null) {
                fragment.onResume();
            }
        }

        // The neighbours are prepared: the page before scrolls to its end and the page after
        // scrolls back to the start. Indexes past either end are ignored, so currentIndex 0 makes
        // refreshFragment(-1) do nothing.
        refreshFragment(currentIndex - 1);
        resetFragment(currentIndex + 1);
    }


    /**
     * Deselects every page except index by giving it the id "-1", and returns index unchanged.
     */
    public int clearSelection(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            //Current tag does not need to be set, just set other tags.
            if (index == i) continue;

            DataSelectionFragment fragment = fragments.get(i);
            fragment.selectById("-1");
        }

        return index;
    }

    /**
     * Every page is asked and the last one that returns true wins; 0 comes back when none do. For
     * example, true on pages 1 and 3 gives 3.
     */
    public int findSelected(String selectedId, int firstShowIndex) {
        int newSelectedIndex = 0;
        for (int i = 0; i < fragments.size(); i++) {
            DataSelectionFragment fragment = fragments.get(i);
            //Locate to the current selected lable
            if (fragment.selectSortItem(selectedId, firstShowIndex))
                newSelectedIndex = i;
        }

        return newSelectedIndex;
    }

    public void setFragmentSelection(int index, String currentSelectedId) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(index);
            fragment.selectById(currentSelectedId);
        }
    }

    /**
     * Gives every page the same player and video.
     */
    public void attachPlayer(VirtualVideoView player, VirtualVideo video) {
        for (int i = 0; i < fragments.size(); i++) {
            DataSelectionFragment fragment = fragments.get(i);
            fragment.setVideoView(player, video);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Returns null for an index outside the pages; otherwise it returns whatever the fragment's
     * getItem gives.
     */
    public Object getFragmentItem(int index, int position) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(index);
            return fragment.getItem(position);
        }
        return null;
    }

    /**
     * Returns -1 for an index outside the pages; otherwise it uses the fragment's own lookup.
     */
    public int indexOfItem(int index, String id) {

        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(index);
            return fragment.findPosition(id);
        }

        return -1;
    }

}
