/*
 * Lists the sounds of one cloud music category, loaded from the server one page at a time through
 * a SortLoader and shown in a vertical list by MusicDataAdapter. setData must be called before the
 * view is created, because onCreateView builds the loader from dataUrl and type and asks for page
 * 1 at once. Each result sets page and lastPage from the server's counts; page 1 replaces the
 * list, and later pages append to it as the user scrolls to the last row. The loading flag is set
 * by loadPage and cleared on a result or a failure, so scrolling starts no new request while one
 * is pending. When the view is destroyed, the loader is cancelled and the adapter's player is
 * released.
 */
package com.dalrivio.publik.fragment.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.camera.model.MusicInfo2;
import com.dalrivio.camera.model.SortLoader;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicAdapter;
import com.dalrivio.publik.adapter.MusicDataAdapter;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.LocalMusic;
import com.dalrivio.publik.model.LocalMusicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The sounds of one cloud music category: loaded from the server page by page (the next page when
 * the list reaches its end); a row downloads, previews and adds its sound through {@link MusicDataAdapter}.
 */
public class CloudSoundFragmentNew extends SoundSelectionFragment {
    private String category;
    private String dataUrl;
    private String type;
    private SortLoader loader;
    private MusicDataAdapter adapter;
    private final ArrayList<MusicAdapter.MusicAdapterItem> items = new ArrayList<>();
    /**
     * page is the last page loaded and lastPage is the page count the server reported. Both start
     * at 1, so scrolling asks for no further page until the first result arrives.
     */
    private int page = 1;
    private int lastPage = 1;
    private boolean loading;

    /** The category's id, the url of its sound list and the type of sounds. */
    public void setData(String category, String dataUrl, String type) {
        this.category = category;
        this.dataUrl = dataUrl;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_cloud_sound, container, false);
        findView(R.id.tvCancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        RecyclerView recyclerView = findView(R.id.rvSound);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicDataAdapter(getContext(), Glide.with(this));
        // The adapter gets the listener held at this moment, so setListener must come before the
        // view is created.
        adapter.setSoundListener(listener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // With 20 rows and lastPage 3 after page 1, showing row 19 asks for page 2.
                // Nothing more is asked for once page equals lastPage.
                if (!loading && page < lastPage && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    loadPage(page + 1);
                }
            }
        });
        loader = new SortLoader(new SortLoader.SoundLoadCallback<MusicInfo2>() {
            @Override
            public void onSoundsLoaded(List<MusicInfo2> result, String sortId, int currentPage, int countPage) {
                loading = false;
                page = currentPage;
                lastPage = countPage;
                // A first page replaces the whole list, and any later page is appended after the
                // rows already there.
                if (currentPage == 1) {
                    items.clear();
                }
                for (MusicInfo2 info : result) {
                    MusicAdapter.MusicAdapterItem item = new MusicAdapter.MusicAdapterItem();
                    item.musicModel = new LocalMusicModel(new LocalMusic(info.getName(), info.getUrl(),
                            info.getLocalPath(), info.getDuration()));
                    // index counts across all pages loaded, so the first row of page 2 follows on
                    // from the last row of page 1.
                    item.index = items.size();
                    items.add(item);
                }
                adapter.setItems(items, "");
            }

            @Override
            public void onSortLoaded(List result) {
            }

            @Override
            public void onFailed() {
                // Only the flag is reset and page stays the same, so the next scroll to the end
                // asks for the same next page again.
                loading = false;
                showToast(R.string.please_check_network);
            }
        }, null, dataUrl, type);
        loadPage(1);
        return rootView;
    }

    private void loadPage(int page) {
        loading = true;
        loader.loadPage(type, category, page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending page loads together with the view.
        if (loader != null) {
            loader.cancel();
        }
        if (adapter != null) {
            adapter.releasePlayer();
        }
    }
}
