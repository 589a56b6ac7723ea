/*
 * Pages through a remote music or sound-effect catalogue fetched by SortModel, shows it in a
 * SoundAdapter list, and reports the chosen clip to a MusicPickListener. setSource stores the
 * keyword, tag and category; once the views exist, initLoader starts a fresh loader at page 1.
 * Each page callback appends to musicItems and refreshes the adapter. The scroll listener asks for
 * the next page near the end of the list, and uses the shared loading flag to avoid a second
 * request while one is pending. A mask view is shown on failure or when there is no context, and
 * hidden once data arrives.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SoundAdapter;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.MusicPickListener;

public class CloudSoundFragment extends BaseV4Fragment {
    private SortModel musicLoader;
    private TextView titleView;
    private RecyclerView musicList;
    private String title;
    private String searchKeyword;
    private String sourceTag;
    /**
     * Holds the last page requested or received, starting at 1. pageCount is the total reported by
     * the loader, and pageIndex < pageCount means more pages remain.
     */
    private int pageIndex;
    private int pageCount;
    private String category = "audio";
    private boolean isAudioEffect = false;

    /**
     * 音乐素材列表
     */
    private ArrayList<WebMusicInfo> musicItems = new ArrayList<>();
    private SoundAdapter soundAdapter;
    private MusicPickListener musicSelectListener;

    /**
     * 第一次加载
     */
    private boolean firstLoad = true;
    /**
     * @des 是否第一页
     */
    private boolean firstPage = true;
    private SelectionListener selectionListener;


    /**
     * Handles list item events. Choosing a row may scroll the list. An updated item whose file
     * exists is turned into an AudioMusicInfo and passed to the pick listener.
     */
    private SoundAdapter.OnItemChosenListener<WebMusicInfo> itemListener = new SoundAdapter.OnItemChosenListener<WebMusicInfo>() {
        @Override
        public void onItemChosen(int position) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) musicList.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // Only the last visible row triggers the delayed scroll, and only when another row
            // follows it. Example: with 20 rows and row 7 last visible, choosing row 7 posts a
            // scroll to row 7. Choosing row 19 does nothing, because 20 is not less than the count
            // of 20.
            if (position == lastVisibleItem) {
                if (position + 1 < soundAdapter.getItemCount()) {
                    musicList.postDelayed(() -> scrollTo(position), 100);
                }
            }
        }

        @Override
        public void onItemUpdated(int position, WebMusicInfo webMusicInfo) {
            if (musicSelectListener != null && webMusicInfo != null && webMusicInfo.isExists()) {
                // A range end of -1 means no end was set, so the track duration is used as the
                // end. Otherwise the adapter's start and end are both passed. In both cases the
                // duration is cast to int.
                if (soundAdapter.getRangeEnd() == -1) {
                    musicSelectListener.onMusicSelected(new AudioMusicInfo(webMusicInfo.getLocalPath(), webMusicInfo.getMusicName(), soundAdapter.getRangeStart(), (int) webMusicInfo.getDuration(), (int) webMusicInfo.getDuration()));
                } else {
                    musicSelectListener.onMusicSelected(new AudioMusicInfo(webMusicInfo.getLocalPath(), webMusicInfo.getMusicName(), soundAdapter.getRangeStart(), soundAdapter.getRangeEnd(), (int) webMusicInfo.getDuration()));
                }
            }
        }

        private void scrollTo(int position) {
            musicList.smoothScrollToPosition(position);
        }
    };

    /**
     * @des 音乐素材获取监听
     */
    private void initLoader() {
        // Without a context the loader cannot be built, so the mask is shown and nothing is
        // requested.
        Context context = getContext();
        if (context == null) {
            findView(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }
        // Recycles the previous loader before replacing it and clears the loading flag, so paging
        // is not left blocked by a request made for the old source.
        if (musicLoader != null) {
            musicLoader.recycle();
            loading = false;
        }
        musicLoader = new SortModel(context, null, sourceTag, category, new SortModel.PagedResultCallback<WebMusicInfo>() {
            @Override
            public void onPageData(List<WebMusicInfo> data, String tag, int pageNum, int totalPage) {
                loading = false;
                // firstPage is set only when the field is initialised, so this notification fires
                // once per fragment instance, not once for each new source.
                if (firstPage) { // 标签列表选中第一项（默认的字段）
                    if (selectionListener != null)
                        selectionListener.onSelected(searchKeyword);
                    firstPage = false;
                }
                // The page number and total come from the callback, so they replace the value the
                // scroll listener set when it incremented pageIndex.
                pageIndex = pageNum;
                pageCount = totalPage;
                if (data != null)
                    musicItems.addAll(data);
                // On the first load of cloud_music with more than one page, page 2 is requested at
                // once and the list is refreshed only when page 2 arrives. Example: with totalPage
                // 3, page 1 is held, page 2 triggers the refresh, and page 3 waits for scrolling.
                // Other categories, or a single page, refresh right away.
                if (firstLoad) {
                    if (category.equals("cloud_music")) {
                        if (pageCount > pageIndex) {
                            pageIndex++;
                            musicLoader.getMusic(category, searchKeyword, pageIndex);
                        } else {
                            refreshList();
                        }
                    } else {
                        refreshList();
                    }
                    firstLoad = false;
                } else {
                    refreshList();
                }
                findView(R.id.mask).setVisibility(View.GONE);
            }

            private void refreshList() {
                // LOADING is set while pageIndex < pageCount and LOADING_NO otherwise. The adapter
                // then receives the whole accumulated musicItems list, not only the new page.
                if (pageCount > pageIndex) { // 说明可以翻页
                    soundAdapter.setLoadState(SoundAdapter.LoadState.LOADING);
                } else {
                    soundAdapter.setLoadState(SoundAdapter.LoadState.LOADING_NO);
                }
                if (soundAdapter != null)
                    soundAdapter.setMusicList(musicItems);
            }

            @Override
            public void onFailed(String tag) {
                // A failure rolls back pageIndex only while a scroll-triggered request is pending,
                // so the next scroll asks for the same page again. A failure of the first page-1
                // request leaves pageIndex unchanged.
                if (loading) {
                    loading = false;
                    pageIndex--;
                }
                findView(R.id.mask).setVisibility(View.VISIBLE);
            }
        });
        // Paging is reset to page 1 and the old items are dropped before the request, because
        // onPageData appends to musicItems instead of replacing it.
        pageIndex = 1;
        pageCount = 1;
        musicItems.clear();
        musicLoader.getMusic(category, searchKeyword, pageIndex);
    }

    private void initViews() {
        titleView = findView(R.id.tv_name);
        musicList = findView(R.id.rv_music);
        soundAdapter = new SoundAdapter(getContext(), Glide.with(this));
        musicList.setAdapter(soundAdapter);
        soundAdapter.setOnItemClickListener(itemListener);
    }


    /**
     * Playback is paused even when there is no listener. The item list is cleared only when there
     * is a listener to tell about the cancel.
     */
    private void onCancelClicked(View view) {
        soundAdapter.pausePlayback();
        if (musicSelectListener != null) {
            musicItems.clear();
            musicSelectListener.onCancel();
        }
    }


    public static CloudSoundFragment newInstance(boolean isAudioEffect) {
        CloudSoundFragment fragment = new CloudSoundFragment();
        Bundle args = new Bundle();
        args.putBoolean("audio_effect", isAudioEffect);
        fragment.setArguments(args);
        return fragment;
    }

    public interface SelectionListener {
        void onSelected(String search);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * 设置资源（相应的keyword和tag）
     */
    public void setSource(String searchKeyword, String tag, String category) {
        this.searchKeyword = searchKeyword;
        this.sourceTag = tag;
        this.pageIndex = 1;
        this.category = category;
        pageCount = 1;
        // Before the view exists, only the fields are stored, and the initLoader call in
        // onCreateView later uses them. Once the view exists, a new source reloads at once.
        if (soundAdapter != null) {
            initLoader();
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The flag is read in onAttach, so isAudioEffect is set before onCreateView chooses the
        // layout. Without arguments it stays false.
        Bundle args = getArguments();
        if (args != null) {
            isAudioEffect = args.getBoolean("audio_effect");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isAudioEffect) {
            rootView = inflater.inflate(R.layout.fragment_edit_cloud_effect,
                    container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_cloud_sound,
                    container, false);
        }
        initViews();
        // A title set before the view existed is applied here. initViews must run first so that
        // titleView is bound.
        titleView.setText(title);
        initLoader();
        findView(R.id.tvCancel).setOnClickListener(this::onCancelClicked);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (musicLoader != null) {
            musicLoader.recycle();
        }
        if (soundAdapter != null) {
            soundAdapter.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (soundAdapter != null) {
            soundAdapter.stopPlayback();
            soundAdapter.setCurrentPosition(-1);
        }
        super.onPause();
        // The scroll listener is removed on pause and added again in onResume, so more pages are
        // requested only while the fragment is resumed.
        if (musicList != null)
            musicList.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicList != null)
            musicList.addOnScrollListener(scrollListener);
    }

    /**
     * Set true by the scroll listener when it requests the next page. Cleared when a page arrives,
     * when a pending request fails, or when a new loader is created.
     */
    boolean loading = false;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // On any scroll state change, loads more when the last fully visible row is within the
            // last 10 of the adapter count and more pages remain. Example: with 30 items and row
            // 22 last fully visible, 22 > 20 and 22 ≤ 30, so with pageIndex 1 of 3, page 2 is
            // requested.
            if (!loading && lastVisiblePosition > soundAdapter.getItemCount() - 10
                    && lastVisiblePosition <= soundAdapter.getItemCount() && pageCount > pageIndex) {
                loading = true;
                //加载更多
                pageIndex++;
                soundAdapter.setLoadState(SoundAdapter.LoadState.LOADING_ING);
                musicLoader.getMusic(category, searchKeyword, pageIndex);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Records the last fully visible row for onScrollStateChanged to test.
            // LinearLayoutManager returns -1 when no row is fully visible.
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        }
    };

    public void setListener(MusicPickListener musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }
}
