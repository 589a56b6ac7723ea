/*
 * Hosts four pages (popular, local music, local video, import) in a ViewPager2 driven by a
 * radio-button tab bar. A tab click moves the pager through selectPage, and the pager's
 * page-change callback checks the matching radio button, so the two stay in step in both
 * directions. The host context is cast to SoundSelectListener in onAttach and handed to each page
 * twice: when the page list is built and again when a child fragment attaches. An
 * AudioImportHelper created in onCreateView is asked to load local music when the local page is
 * shown while its list is empty. Its callback then refreshes that page.
 */
package com.pelvovik.demo.music;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import audio.player.SoundSelectListener;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;

import java.util.ArrayList;

import importer.AudioImportHelper;

public class MusicSelectedFragment extends BaseFragment {

    private RadioGroup tabGroup;
    private ViewPager2 viewPager;

    private RadioButton popularRadio;
    private RadioButton localMusicRadio;
    private RadioButton localVideoRadio;
    private RadioButton importMusicRadio;

    private SoundSelectListener listener;
    /**
     * Created in onCreateView. Used by the page-change callback to start a load, and it reports
     * back through refreshLocalMusic.
     */
    private AudioImportHelper localMusicHelper;

    /**
     * Set only in onAttachFragment, not in addTabFragments, so it stays null until the pager has
     * actually attached the local music page.
     */
    private MusicLocalFragment localFragment;
    /**
     * Page order fixes the pager indices: 0 popular, 1 local music, 2 local video, 3 import. The
     * adapter keeps this same list by reference.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public static MusicSelectedFragment newInstance() {
        return new MusicSelectedFragment();
    }

    /**
     * Each tab handler maps to a fixed pager index that must match the order in addTabFragments
     * and the branches in onPageSelected.
     */
    private void onPopularClick(View view) {
        selectPage(0);
    }

    private void onLocalMusicClick(View view) {
        selectPage(1);
    }

    private void onLocalVideoClick(View view) {
        selectPage(2);
    }

    private void onImportMusicClick(View view) {
        selectPage(3);
    }

    private void onCloseClick(View view) {
        listener.onClose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_selected;
    }

    @Override
    public void initView(View view) {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);

        viewPager = (ViewPager2) rootView.findViewById(R.id.vpMusic);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rgMusicGroup);

        popularRadio = (RadioButton) rootView.findViewById(R.id.rbPopularMusic);
        localMusicRadio = (RadioButton) rootView.findViewById(R.id.rbLocalMusic);
        localVideoRadio = (RadioButton) rootView.findViewById(R.id.rbLocalVideo);
        importMusicRadio = (RadioButton) rootView.findViewById(R.id.rbImportMusic);

        popularRadio.setOnClickListener(this::onPopularClick);
        localMusicRadio.setOnClickListener(this::onLocalMusicClick);
        localVideoRadio.setOnClickListener(this::onLocalVideoClick);
        importMusicRadio.setOnClickListener(this::onImportMusicClick);

        // The list must be filled before setupViewPager, because the adapter reads its size and
        // its entries from it.
        addTabFragments();
        setupViewPager();
    }

    private void selectPage(int position) {
        // Skipping the current page avoids a redundant scroll. When the page does change,
        // onPageSelected checks the same radio button again.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
    }

    private void addTabFragments() {
        // Clearing first means a second initView rebuilds four pages instead of appending them to
        // the old ones and ending up with eight.
        fragments.clear();
        MusicBaseFragment popularMusicFragment = MusicPopularFragment.newInstance();
        popularMusicFragment.setListener(listener);
        fragments.add(popularMusicFragment);

        MusicLocalFragment localMusicFragment = MusicLocalFragment.newInstance();
        localMusicFragment.setListener(listener);
        fragments.add(localMusicFragment);

        MusicBaseFragment localVideoFragment = MusicVideoFragment.newInstance();
        localVideoFragment.setListener(listener);
        fragments.add(localVideoFragment);

        MusicBaseFragment importMusicFragment = MusicImportFragment.newInstance();
        importMusicFragment.setListener(listener);
        fragments.add(importMusicFragment);
    }


    private void setupViewPager() {
        MusicPagerAdapter adapter = new MusicPagerAdapter(this, fragments);

        viewPager.setAdapter(adapter);
        // With four pages, keeping two on each side of page 0 holds pages 1 and 2 alive, so those
        // page fragments exist before they are shown.
        viewPager.setOffscreenPageLimit(2);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The branches mirror the index order of the page list. Any position outside 0 to
                // 3 leaves the tab bar unchanged.
                if (position == 0) {
                    tabGroup.check(R.id.rbPopularMusic);
                } else if (position == 1) {
                    tabGroup.check(R.id.rbLocalMusic);
                    // Load local music on first visit while the list is still empty
                    if (localFragment != null && localFragment.getAdapterItemCount() == 0) {
                        localMusicHelper.requestLoad();
                    }
                } else if (position == 2) {
                    tabGroup.check(R.id.rbLocalVideo);
                } else if (position == 3) {
                    tabGroup.check(R.id.rbImportMusic);
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement SoundSelectListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        this.listener = (SoundSelectListener) context;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Giving the listener here reaches every child fragment that attaches to this host, not
        // only the instances built in addTabFragments.
        if (childFragment instanceof MusicBaseFragment) {
            ((MusicBaseFragment) childFragment).setListener(listener);
        }
        if (childFragment instanceof MusicLocalFragment) {
            localFragment = (MusicLocalFragment) childFragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The helper is built before the view, so it exists by the time the pager can select page
        // 1 and call requestLoad.
        localMusicHelper = new AudioImportHelper(requireActivity(), this, this::refreshLocalMusic);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs when the helper reports loaded music. The null check covers a call that arrives before
     * the local music page is attached.
     */
    private void refreshLocalMusic() {
        if (localFragment != null) {
            localFragment.loadLocalMusic();
        }
    }

    /**
     * Returns the prepared instances from the shared list rather than creating new ones, so the
     * listener set on them is kept.
     */
    private static class MusicPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> pages;

        public MusicPagerAdapter(Fragment fragment, ArrayList<Fragment> pages) {
            super(fragment);
            this.pages = pages;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return pages.get(position);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
