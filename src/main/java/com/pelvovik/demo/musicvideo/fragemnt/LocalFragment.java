/*
 * Scans the device's audio, sorted by name, when the view is created and shows it in a vertical
 * list. Picking an entry opens the music-video editor with that item and finishes the host
 * activity. onCreateView assigns rootView and then calls initViews, which finds the RecyclerView
 * before loadAudios runs, because setupList writes to it.
 */
package com.pelvovik.demo.musicvideo.fragemnt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.musicvideo.activity.EditMusicVideoActivity;
import com.pelvovik.demo.musicvideo.adapter.MusicListAdapter;
import com.pelvovik.demo.musicvideo.mode.Audio;
import com.pelvovik.fragment.edit.BaseFragment;

import app.audio.AudioScanner;
import app.audio.AudioSortHelper;

import java.util.ArrayList;

public class LocalFragment extends BaseFragment {

    private MusicListAdapter adapter;

    private RecyclerView recyclerView;
    /**
     * Starts as an empty list so the clear() in loadAudios has something to act on during the
     * first call. After that it is replaced by the scanner's result.
     */
    private ArrayList<Audio> audioList = new ArrayList<>();
    private AudioSortHelper query;

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    /**
     * Each call builds a new sort helper with the given key. The old list is cleared, then swapped
     * for the list the scanner returns, and that list is handed to setupList.
     */
    private void loadAudios(AudioSortHelper.SortKey sortKey) {
        audioList.clear();
        query = new AudioSortHelper();
        query.setSortKey(sortKey);
        audioList = AudioScanner.scan(hostContext, query);
        setupList();
    }

    private void setupList() {
        // When the scan returns no audio, no layout manager or adapter is set, so the list stays
        // blank and clicks have no handler.
        if (audioList.size() != 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new MusicListAdapter(hostContext, false);
            adapter.setAudioList(audioList);
            adapter.setType(2);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this::onItemSelected);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_data);
        loadAudios(AudioSortHelper.SortKey.name);
    }

    /**
     * The position i is ignored and the clicked object is passed on unchanged. The cast requires
     * hostContext to be an Activity, which is finished once the editor is launched.
     */
    private void onItemSelected(int i, Object o) {
        EditMusicVideoActivity.launch(hostContext, o);
        ((Activity) (hostContext)).finish();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
