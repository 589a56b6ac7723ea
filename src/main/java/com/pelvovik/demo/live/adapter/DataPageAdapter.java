/*
 * Supplies ViewPager2 with one MediaItemFragment per sort entry. The fragments are built in the
 * constructor and kept in a list indexed by page position. The hosting fragment drives the pages
 * through this adapter: it clears grid selections, scrolls a page's grid, and pauses or resumes
 * fragments when the category changes. Each page method first checks or clamps the page index
 * against the list size.
 */
package com.pelvovik.demo.live.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.demo.live.fragment.MediaItemFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class DataPageAdapter extends FragmentStateAdapter {
    /**
     * createFragment hands out these stored instances rather than building new ones, so a list
     * index is always the same as a pager position.
     */
    private final ArrayList<MediaItemFragment> fragments = new ArrayList<>();

    public DataPageAdapter(@NonNull FragmentActivity fragmentActivity,
                           ArrayList<ISortApi> sortList,
                           String dataUrl,
                           MediaItemFragment.ItemSelectionListener listener) {
        super(fragmentActivity);

        // All fragments share the data URL and listener and differ only in their sort entry, so
        // three sort entries give three pages.
        for (int i=0;i<sortList.size();i++){
            MediaItemFragment itemFragment = MediaItemFragment.newInstance(dataUrl, sortList.get(i));
            itemFragment.setListener(listener);
            fragments.add(itemFragment);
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


    public void resetFragments(){
        for (int i=0;i<fragments.size();i++){
            fragments.get(i).resetSelection();
        }
    }

    public void clearFragments(){
        fragments.clear();
    }

    public void scrollFragmentTo(int page,int pos){
        // Out-of-range pages, such as page - 1 on the first page or page + 1 on the last, are
        // ignored.
        if (page<0||page>=fragments.size())return;
        MediaItemFragment mediaItemFragment = fragments.get(page);
        mediaItemFragment.scrollToPosition(pos);
    }

    public void scrollFragmentToTop(int page){
        scrollFragmentTo(page,0);
    }

    public void scrollFragmentToEnd(final int page){
        if (page<0||page>=fragments.size())return;
        MediaItemFragment mediaItemFragment = fragments.get(page);
        mediaItemFragment.scrollToEnd();

    }

    public void switchFragment(int fromPage,int toPage){

        // Both indexes are clamped to 0..size-1, so switchFragment(-1, 7) on five pages pauses
        // page 0 and resumes page 4; on an empty list both become -1 and no call is made.
        if (fromPage<0){
            fromPage=0;
        } else if (fromPage>=fragments.size()) {
            fromPage = fragments.size()-1;
        }

        if (toPage<0){
            toPage=0;
        } else if (toPage>=fragments.size()) {
            toPage = fragments.size()-1;
        }
        if (toPage>=0&&toPage<fragments.size()){
            Fragment fragment = fragments.get(fromPage);
            if (fragment!=null){
                fragment.onPause();
            }
        }
        if (toPage>=0&&toPage<fragments.size()){
            Fragment fragment = fragments.get(toPage);
            if (fragment!=null){
                fragment.onResume();
            }
        }
    }
}
