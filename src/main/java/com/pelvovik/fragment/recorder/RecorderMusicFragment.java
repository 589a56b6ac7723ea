/*
 * Lets the user pick background music from categories and hands back a Music clip. Categories come
 * from a SortModel request when both URLs are set, or from a single local entry otherwise. Each
 * category fills the sort bar and gets one prebuilt page in MusicPagerAdapter. selectPage keeps
 * the sort bar and the pager in step: it tracks currentPage, pauses the page being left and
 * resumes the page entered. A pick from either kind of page goes through addMusic to the
 * MusicListener and then confirms through the host's EditCallback.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.fragment.LocalFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

import java.util.ArrayList;

import app.edit.callback.MusicPickListener;

import app.media.TimeUtils;

import callback.EditCallback;

/**
 * Music selection fragment for recorder.
 * Displays a category sort list and a ViewPager2 with music content per category.
 * Entries with id "-1" show a Local fragment;
 * all other entries show cloud music lists.
 *
 * <p>For local voice files, launches {@link TrimMediaActivity}.</p>
 */
public class RecorderMusicFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SortAdapter sortAdapter;
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private EditCallback sureListener;
    private ViewPager2 viewPager;
    private MusicPagerAdapter pagerAdapter;
    private CustomLoadingView loadingView;
    private ActivityResultLauncher<Intent> trimLauncher;

    private String typeUrl;
    private String dataUrl;
    /**
     * Page treated as shown; selectPage compares against it before switching, and hiding the
     * fragment pauses this page.
     */
    private int currentPage;
    private MusicListener musicListener;
    private SortModel musicModel;

    /**
     * Init the ViewPager with one page per sort entry.
     */
    private void setupPager() {
        // An existing adapter with pages is kept, so its pages still reflect the categories it was
        // built with, even after sortItems is refilled.
        if (pagerAdapter == null || pagerAdapter.getItemCount() == 0) {
            pagerAdapter = new MusicPagerAdapter(getActivity());
        }
        viewPager.setAdapter(pagerAdapter);
        // Keeps all category pages alive.
        viewPager.setOffscreenPageLimit(sortItems.size());
        currentPage = 0;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setCurrentPosition(position);
                recyclerView.scrollToPosition(position);
                selectPage(position);
            }
        });
        // Starts on the first category; currentPage is already 0, so no page switch happens here.
        selectPage(0);
        recyclerView.scrollToPosition(0);
    }

    private void onSortSelected(int i, Object o) {
        selectPage(i);
    }

    private void onSureClick(View view) {
        onConfirm();
    }

    /**
     * Switch to the specified page.
     */
    private void selectPage(int index) {
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
        // Both a sort tap and onPageSelected call this method; whichever runs second finds
        // currentPage already equal to index and skips a second pause and resume.
        if (pagerAdapter != null && currentPage != index) {
            pagerAdapter.switchPage(currentPage, index);
        }
        currentPage = index;
    }

    /**
     * Build a Music from the selected audio info and deliver it via the listener.
     */
    private void addMusic(AudioMusicInfo audioMusicInfo) {
        // A missing item or an unset listener drops the pick silently, and confirm is not called.
        if (audioMusicInfo == null || musicListener == null) return;

        Music music = BaseVirtual.createMusic(audioMusicInfo.getPath());
        // The start and end of the chosen range are converted with TimeUtils before being set on
        // the clip.
        music.setTimeRange(TimeUtils.convertTime(audioMusicInfo.getStart()), TimeUtils.convertTime(audioMusicInfo.getEnd()));
        musicListener.onMusicSelected(music, audioMusicInfo.getName());
        onConfirm();
    }

    /**
     * Initialize the sort/classification bar.
     * If typeUrl or dataUrl is empty, skips the API call and adds a local entry directly.
     */
    private void initSortList() {
        // Nothing is built while detached, and sortAdapter then stays null.
        if (getActivity() == null) {
            return;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortAdapter.setOnItemClickListener((i, o) -> onSortSelected(i, o));
        recyclerView.setAdapter(sortAdapter);
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            // Requests categories of type cloud_music; the same type is passed to each cloud page.
            musicModel = new SortModel(getContext(), typeUrl, dataUrl, "cloud_music", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> list) {
                    sortItems.clear();
                    if (list != null && list.size() > 0) {
                        sortItems.addAll(list);
                    }
                    sortAdapter.setItems(sortItems, 1);

                    // A null or empty result is treated as a failure with the empty-data message.
                    if (sortItems.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        setupPager();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // For the network error message, the sort bar and divider are hidden and an
                    // empty result is fed back. That result reaches onFailed again with the
                    // data_null message, so the loader shows that error instead.
                    if (getString(R.string.please_check_network).equals(msg)) {
                        loadingView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        findView(R.id.edit_line).setVisibility(View.GONE);
                        onSortData(null);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.loadError(msg);
                    }
                }
            });

            musicModel.getApiSort();
        } else {
            // Without URLs only the local entry "-1" exists, so the sort bar is hidden and the
            // pager has a single LocalFragment page.
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            findView(R.id.edit_line).setVisibility(View.GONE);
            sortItems.clear();
            sortItems.add(new ISortApi("-1", getString(R.string.local)));
            sortAdapter.setItems(sortItems, 0);
            setupPager();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recorder_music;
    }

    @Override
    public void initView(View view) {
        findView(R.id.iv_sure).setOnClickListener(v -> onSureClick(v));
        recyclerView = (RecyclerView) findView(R.id.rv_sort_sound);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onConfirm();
            }

            @Override
            public boolean reloadLoading() {
                // Reload retries the category request only when one has been created.
                if (musicModel != null) {
                    musicModel.getApiSort();
                    return true;
                }
                return false;
            }
        });

        initSortList();
    }

    @Override
    public int onConfirm() {
        if (sureListener != null) {
            sureListener.onSure();
        }
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host does not implement EditCallback, so every host must
        // implement it.
        sureListener = (EditCallback) context;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Argument keys are type and data.
            typeUrl = bundle.getString("type");
            dataUrl = bundle.getString("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The trim launcher is registered here, before the fragment starts, as the Activity Result
        // API requires; its result is only logged.
        trimLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTrimResult);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void onTrimResult(ActivityResult result) {
        Log.e(instanceTag, "onCreateView: " + result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicModel != null) {
            // Releases the category request created in initSortList.
            musicModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses the shown page; showing the fragment again does not resume it here.
        if (hidden) {
            if (pagerAdapter != null) {
                pagerAdapter.pausePage(currentPage);
            }
        }
    }

    /**
     * Dedicated FragmentStateAdapter.
     * Entries with id "-1" get a LocalFragment; all other entries get CloudSoundFragment.
     */
    private class MusicPagerAdapter extends FragmentStateAdapter {

        /**
         * Pages are built once, in sortItems order, when the adapter is created, and
         * createFragment returns these instances rather than new ones.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private int loadedCount = 0;

        public MusicPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);

            for (int i = 0; i < sortItems.size(); i++) {
                if ("-1".equals(sortItems.get(i).getId())) {
                    // Local file selection
                    LocalFragment localFragment = LocalFragment.newInstance();
                    localFragment.setListener(new LocalFragment.LocalSelectListener() {
                        @Override
                        public void onMusicSelected(AudioMusicInfo audioMusicInfo) {
                            addMusic(audioMusicInfo);
                        }

                        @Override
                        public void onVoiceSelected(String path) {
                            // Picking a voice file opens the trim screen instead of adding the
                            // file; a path that MediaObject rejects is only logged.
                            try {
                                MediaObject mediaObject = new MediaObject(getContext(), path);
                                trimLauncher.launch(TrimMediaActivity.createIntent(requireContext(), mediaObject));
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    fragments.add(localFragment);
                } else {
                    // Cloud music list
                    CloudSoundFragment cloudSoundFragment = new CloudSoundFragment();
                    cloudSoundFragment.setSource(sortItems.get(i).getId(), dataUrl, "cloud_music");
                    cloudSoundFragment.setListener(new MusicPickListener() {
                        @Override
                        public void onMusicSelected(AudioMusicInfo audioMusicInfo) {
                            addMusic(audioMusicInfo);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // Each cloud page reports its load through this callback, which drives the
                    // spinner count.
                    cloudSoundFragment.setSelectionListener(imgPath -> onFragmentLoaded(imgPath));
                    fragments.add(cloudSoundFragment);
                }
            }
        }

        /**
         * Progress callback: hide the loading spinner once enough data is loaded.
         */
        private void onFragmentLoaded(String imgPath) {
            // Hides the spinner once loads exceed two thirds of the categories or reach their
            // count: with 6 categories this happens on the 5th load, with 3 on the 3rd.
            // loadedCount is never reset.
            loadedCount++;
            if (loadedCount > sortItems.size() * 2.0F / 3.0F || loadedCount > sortItems.size() - 1) {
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
         * Pause the fragment on the given page.
         */
        public void pausePage(int index) {
            // Out-of-range indexes are ignored, and the fragment's onPause is called directly
            // rather than through the lifecycle.
            if (index >= 0 && index < fragments.size()) {
                fragments.get(index).onPause();
            }
        }

        /**
         * Pause old page and resume new page.
         */
        public void switchPage(int oldIndex, int newIndex) {
            // Both indexes must be in range, or nothing is paused or resumed.
            if (oldIndex < 0 || oldIndex >= fragments.size()
                    || newIndex < 0 || newIndex >= fragments.size()) {
                return;
            }
            Fragment oldFrag = fragments.get(oldIndex);
            if (oldFrag != null) oldFrag.onPause();

            Fragment newFrag = fragments.get(newIndex);
            if (newFrag != null) newFrag.onResume();
        }
    }

    /**
     * Without a listener, addMusic ignores every pick.
     */
    public void setMusicListener(MusicListener listener) {
        this.musicListener = listener;
    }

    /**
     * Listener for music selection callbacks.
     */
    public interface MusicListener {
        /**
         * Called when a music item has been selected and is ready to add.
         *
         * @param music the created Music object with time range set
         * @param name  display name of the music
         */
        void onMusicSelected(Music music, String name);
    }
}
