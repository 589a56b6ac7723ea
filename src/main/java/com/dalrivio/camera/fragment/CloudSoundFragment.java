/*
 * A paged list of sounds for a given keyword, source type and media type, fetched through
 * SortLoader and shown by SoundAdapter. Each load callback appends its page to the shared sounds
 * list and sets the adapter footer state from currentPage and pageCount. A scroll listener asks
 * for the next page once the list comes to rest at its last item. Picking an available item
 * applies the adapter's trim range to its Music and hands it to the listener.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vecore.Music;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SoundAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.camera.model.MusicInfo2;
import com.dalrivio.camera.model.SortLoader;
import app.editor.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudSoundFragment extends BaseFragment {
    private String keyword;
    private RecyclerView soundList;
    private SoundAdapter adapter;
    private SortLoader soundLoader;
    private SoundSelectListener listener;
    private TextView nameText;
    /**
     * Passed to each new SortLoader.
     */
    private String sourceType;
    /**
     * The last requested page, starting from 1. It is rolled back by one when a later page fails
     * to load.
     */
    private int currentPage;
    /**
     * The page total as reported by the last successful load.
     */
    private int pageCount;
    private String type = "audio";
    /**
     * Holds every loaded page in order; it is cleared on a fresh load and on cancel.
     */
    private final ArrayList<MusicInfo2> sounds = new ArrayList<>();
    private boolean firstLoad = true;
    private String title;

    /**
     * Loads the first page of sounds.
     */
    private void loadSounds() {
        // Without a context no loader is started, and only the mask is shown.
        if (getContext() == null) {
            findViewById(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }

        // Cancels any previous loader so a stale callback doesn't append to the list that is
        // rebuilt below.
        if (soundLoader != null) {
            soundLoader.cancel();
        }
        soundLoader = new SortLoader(new SortLoader.SoundLoadCallback<MusicInfo2>() {
            @Override
            public void onSoundsLoaded(List<MusicInfo2> result, String extra, int currentPage, int countPage) {
                // The callback takes its page numbers from the loader's reply rather than from the
                // request.
                CloudSoundFragment.this.currentPage = currentPage;
                CloudSoundFragment.this.pageCount = countPage;
                if (result != null) {
                    sounds.addAll(result);
                }
                // More pages left keeps the LOADING footer; the last page switches it to
                // LOADING_NO.
                if (pageCount > CloudSoundFragment.this.currentPage) {
                    adapter.setLoadState(SoundAdapter.LoadState.LOADING);
                } else {
                    adapter.setLoadState(SoundAdapter.LoadState.LOADING_NO);
                }
                if (adapter != null) {
                    adapter.setSounds(sounds);
                }
                findViewById(R.id.mask).setVisibility(View.GONE);
            }

            @Override
            public void onSortLoaded(List result) {
            }

            @Override
            public void onFailed() {
                // Stepping back one page lets the next scroll to the end request the same page
                // again; a failure on page 1 leaves the counter alone.
                if (CloudSoundFragment.this.currentPage > 1) {
                    CloudSoundFragment.this.currentPage -= 1;
                    adapter.setLoadState(SoundAdapter.LoadState.LOADING);
                }
                findViewById(R.id.mask).setVisibility(View.VISIBLE);
            }
        }, null, sourceType, type);
        // The counters and the list are reset after the callback is built but before page 1 is
        // requested.
        currentPage = 1;
        pageCount = 1;
        sounds.clear();
        soundLoader.loadPage(type, keyword, currentPage);
    }

    /**
     * Build the main sound list RecyclerView and hook playback selection.
     */
    private void initList() {
        nameText = (TextView) findViewById(R.id.tv_name);
        soundList = (RecyclerView) findViewById(R.id.rv_music);
        adapter = new SoundAdapter(getContext(), com.bumptech.glide.Glide.with(this));
        soundList.setAdapter(adapter);
        adapter.setOnItemClickListener(new SoundAdapter.OnSoundSelectedListener<MusicInfo2>() {

            @Override
            public void onSoundSelected(int index) {
                //底部有数据显示数据
                int endPosition = ((LinearLayoutManager) soundList.getLayoutManager()).findLastVisibleItemPosition();
                // Applies only when the chosen item is the last one visible and more items follow
                // it; it then smooth-scrolls to that index after 100 ms.
                if (index == endPosition && (endPosition + 1) < adapter.getItemCount()) {
                    soundList.postDelayed(() -> scrollToItem(index), 100);
                }
            }

            @Override
            public void onValue(int position, MusicInfo2 info) {
                // Acts only when a listener exists and the item is present and available. The
                // player is released before the music is handed over.
                if (listener != null && info != null && info.isAvailable()) {
                    adapter.releasePlayer();
                    int endTime = adapter.getRangeEnd();
                    int startTime = adapter.getRangeStart();
                    Music music = info.getMusic();
                    // An end of -1 means no trim end was set, so the range runs to the music's own
                    // duration. Otherwise both adapter times, in milliseconds, are converted with
                    // msToSeconds.
                    if (endTime == -1) {
                        music.setTimeRange(MediaUtils.msToSeconds(startTime), music.getDuration());
                    } else {
                        music.setTimeRange(MediaUtils.msToSeconds(startTime), MediaUtils.msToSeconds(endTime));
                    }
                    listener.onSoundSelected(info);
                }
            }
        });


    }

    private void scrollToItem(int index) {
        soundList.smoothScrollToPosition(index);
    }

    private void onCancelClick(View view) {

        //close
        adapter.pausePlayback();
        if (listener != null) {
            sounds.clear();
            listener.onComplete();
        }
    }

    public void setSource(final String source, String sourceType, String type) {
        this.keyword = source;
        this.sourceType = sourceType;
        this.currentPage = 1;
        this.type = type;
        this.pageCount = 1;
        // Before onCreateView the adapter is null, so the values are only stored, and the
        // loadSounds call in onCreateView uses them.
        if (adapter == null) {
            return;
        }
        loadSounds();
    }

    public void setTitle(String title) {
        this.title = title;
        // Before the view exists the title is only stored, and onCreateView applies it.
        if (nameText != null) {
            nameText.setText(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.vecamera_fragment_edit_cloud_sound, container, false);

        // initList must come first, because the load callback and nameText rely on the adapter and
        // views it creates.
        initList();
        loadSounds();
        nameText.setText(title);
        findViewById(R.id.tvCancel).setOnClickListener(this::onCancelClick);
        return rootView;
    }

    @Override
    public void onDestroy() {

        //close
        if (soundLoader != null) {
            soundLoader.cancel();
        }

        //close
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.stopPlayback();
            // Playback is stopped and the selection is cleared with -1 whenever the fragment
            // leaves the foreground.
            adapter.setSelectedPosition(-1);
        }

        super.onPause();
        if (soundList != null) {
            // The listener is removed here and added again in onResume, so it is attached once and
            // paging only happens while the fragment is resumed.
            soundList.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (soundList != null) {
            soundList.addOnScrollListener(scrollListener);
        }
    }

    public void setListener(SoundSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Pagination listener appended to the RecyclerView for lazy loading.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        int lastVisiblePosition;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Tracked on every scroll and read when scrolling stops.
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }


        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int itemCount = adapter.getItemCount();
                // For example, with 20 items, the last visible at 19, a pageCount of 3 and a
                // currentPage of 1, page 2 is requested and the footer shows LOADING_ING.
                if (lastVisiblePosition + 1 == itemCount) {
                    if (pageCount > currentPage) {
                        currentPage += 1;
                        adapter.setLoadState(SoundAdapter.LoadState.LOADING_ING);
                        soundLoader.loadPage(type, keyword, currentPage);
                    }
                }

            }
        }
    };

    public interface SoundSelectListener {
        void onSoundSelected(MusicInfo2 musicInfo);

        void onComplete();
    }
}
