/*
 * Shows sound-effect categories as a horizontal tab strip linked to a ViewPager2 with one
 * CloudSoundFragment page per category, all taken from the fragment arguments. onAttach reads the
 * arguments and takes the host context as the EditorView, and onCreateView then builds the views,
 * the strip and the pager in that order. Tab clicks and page swipes both go through selectPage,
 * which tracks currentPage and pauses the old page while resuming the new one. A sound picked on
 * any page is trimmed, placed at the editor's playhead and added to the editor. Confirming pauses
 * the current page and unlocks the editor.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.Music;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

import app.edit.callback.EditorView;
import app.edit.callback.MusicPickListener;

import app.media.TimeUtils;

public class SoundFragment extends BaseFragment {

    private EditorView editor;
    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;
    private SoundPagerAdapter pagerAdapter;
    private String data;
    /**
     * Index of the page treated as active, shared by selectPage, onBackPressed2 and
     * onHiddenChanged so that pause and resume always reach the same page.
     */
    private int currentPage;
    /**
     * Chooses the pad or phone layout and decides whether a newly added sound gets selected in the
     * editor.
     */
    private boolean isPad = false;
    /**
     * Filled in onAttach, which must run before onCreateView because the pager adapter builds one
     * page per entry at construction.
     */
    private final ArrayList<ISortApi> sortApis = new ArrayList<>();

    private void setupSortList() {
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortAdapter.setOnItemClickListener((position, data) -> onSortItemClick(position, data));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setItems(sortApis, 0);

        // The pager is set up after sortAdapter exists because its page callback calls
        // sortAdapter.
        setupViewPager();
    }

    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.rv_sort_sound);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                return false;
            }
        });
    }

    private void setupViewPager() {
        // An adapter that already holds pages is reused when the view is built again, and the page
        // fragments it holds are not rebuilt; otherwise a new set of pages is built from sortApis.
        if(pagerAdapter == null || pagerAdapter.getItemCount() == 0) {
            pagerAdapter = new SoundPagerAdapter(this);
        }
        viewPager.setAdapter(pagerAdapter);
        currentPage = 0;

        // The limit equals the number of categories, so every page stays created. The Math.max
        // keeps it at least 1 with no categories, because ViewPager2 rejects 0.
        viewPager.setOffscreenPageLimit(Math.max(1, sortApis.size()));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setCurrentPosition(position);
                sortRecycler.smoothScrollToPosition(position);
                selectPage(position);
            }
        });
    }

    private void onSortItemClick(int position, Object data) {
        selectPage(position);
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    public static SoundFragment newInstance(String id, String data, ArrayList<ISortApi> sortApis) {
        SoundFragment fragment = new SoundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", id);
        bundle.putString("data", data);
        bundle.putParcelableArrayList("type_data", sortApis);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A tab click moves the pager, and the pager's callback calls back here with the same
     * position, so both guards are needed to keep that second call from switching or scrolling
     * again. For example, moving from page 0 to 2 pauses page 0 and resumes page 2 only once.
     */
    private void selectPage(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }

        if (pagerAdapter != null && currentPage != position) {
            pagerAdapter.switchFragment(currentPage, position);
        }

        currentPage = position;
    }

    @Override
    public int onBackPressed2() {
        if(pagerAdapter != null) {
            pagerAdapter.pauseFragment(currentPage);
        }
        editor.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or this cast throws ClassCastException.
        editor = (EditorView) context;
        if (getArguments() != null) {
            data = getArguments().getString("data");
            // The arguments must carry the "type_data" list written by newInstance, because addAll
            // needs a non-null list.
            sortApis.addAll(getArguments().getParcelableArrayList("type_data"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Pad devices get their own layout. Inflation must come before findView, which the
        // following lines use.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = inflater
                .inflate(isPad ? R.layout.fragment_edit_pad_sound : R.layout.fragment_edit_sound, container,
                        false);
        findView(R.id.btnSure).setOnClickListener(view -> onSureClick(view));
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_sound_effects);

        initViews();
        setupSortList();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Pauses or restarts the active page when the fragment is hidden or shown through the
        // fragment manager rather than destroyed.
        if (hidden) {
            if (pagerAdapter != null) {
                pagerAdapter.pauseFragment(currentPage);
            }
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.resumeFragment(currentPage);
            }
        }
    }

    /**
     * Builds every page fragment up front in its constructor, so createFragment only hands back
     * those prebuilt instances by index. firstId keeps the id of the first category.
     */
    private class SoundPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        String firstId = null;

        public SoundPagerAdapter(Fragment fragment) {
            super(fragment);

            for (int i = 0; i < sortApis.size(); i++) {
                ISortApi sortApi = sortApis.get(i);

                if(firstId == null) {
                    firstId = sortApi.getId();
                }

                CloudSoundFragment sound = CloudSoundFragment.newInstance(true);

                sound.setSource(sortApi.getId(), data, "audio");
                sound.setListener(new MusicPickListener() {
                    @Override
                    public void onMusicSelected(AudioMusicInfo data) {
                        if (data != null) {
                            // Worked example: playhead 5000, timeline 20000, clip trimmed 1000 to
                            // 4000. The timeline end becomes min(4000+5000-1000, 20000) = 8000,
                            // and "duration" = 8000-5000+1000 = 4000 is the trim end within the
                            // source file, not a length.
                            int position = editor.getCurrentPosition();
                            String name = data.getName();
                            int maxDuration = editor.getDuration();
                            int start = position;
                            // the effect must not run past the end of the timeline
                            int end = Math.min(data.getEnd() + position - data.getStart(), maxDuration);
                            int duration = end - start + data.getStart();

                            SoundInfo soundInfo = new SoundInfo();

                            soundInfo.setId(TimeUtils.generateId());
                            soundInfo.setPath(data.getPath());
                            soundInfo.setName(name);

                            Music music = soundInfo.getMusic();
                            // With no Music the length is 0, which turns off the clamp below.
                            int musicDuration = TimeUtils
                                    .toMillis(music == null ? 0 : music.getDuration());

                            soundInfo.setTrimStart(data.getStart());
                            soundInfo.setTrimEnd(duration);

                            // keep the trim range inside the length of the music file
                            if(musicDuration > 0 && duration > musicDuration) {
                                // The trim start is past the file's end, so the start is moved
                                // back. Example: file length 800, trim 1000 to 3000 gives remain =
                                // 2000 and trim start max(0, 800-2000) = 0, then trim end 800. If
                                // the file length is 2500 instead, only the trim end drops to
                                // 2500.
                                if(musicDuration < data.getStart()) {
                                    int remainDuration = duration - data.getStart();
                                    remainDuration = Math.max(remainDuration, 1000);
                                    soundInfo.setTrimStart(Math.max(0, musicDuration - remainDuration));
                                }
                                soundInfo.setTrimEnd(musicDuration);
                            }

                            soundInfo.setStart(start);
                            // The timeline span always equals the final trim length, so clamping
                            // the trim also shortens the clip on the timeline.
                            soundInfo.setEnd(start + soundInfo.getTrimEnd() - soundInfo.getTrimStart());

                            editor.getParamHandler().addSoundInfo(soundInfo, true);

                            if (!isPad) {
                                editor.selectScene(soundInfo.getId());
                            }
                        }
                        // Runs even when data is null, so any pick unlocks the editor.
                        editor.setLocked(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The loading overlay is hidden when the first page of any category reports loaded
                // data.
                sound.setSelectionListener(id -> onDataLoaded(id));

                fragments.add(sound);
            }
        }

        private void onDataLoaded(String id) {
            loadingView.setVisibility(View.GONE);

            if(TextUtils.equals(id, firstId)) {
                loadingView.setVisibility(View.GONE);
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
         * Out-of-range positions are ignored. These calls invoke the page's lifecycle methods
         * directly instead of going through the fragment manager, and resume calls onStart rather
         * than onResume.
         */
        public void pauseFragment(int position) {
            if (position >= 0 && position < fragments.size()) {
                Fragment fragment = fragments.get(position);
                fragment.onPause();
            }
        }

        public void resumeFragment(int position) {
            if (position >= 0 && position < fragments.size()) {
                Fragment fragment = fragments.get(position);
                fragment.onStart();
            }
        }

        /**
         * Has no bounds check, so both indexes must be valid page positions. selectPage only
         * passes values that come from the pager or the tab strip.
         */
        public void switchFragment(int currentPage, int newPage) {
            Fragment currentFragment = fragments.get(currentPage);
            if (currentFragment != null) {
                currentFragment.onPause();
            }

            Fragment newFragment = fragments.get(newPage);
            if (newFragment != null) {
                newFragment.onResume();
            }
        }

    }
}
