/*
 * Builds a list screen of device audio. On view creation it scans the device through AudioScanner
 * with a date sort and shows the result in a MusicListAdapter with albums shown. A row click
 * starts EditMusicVideoActivity with the row's SoundInfo and closes the hosting activity.
 */
package com.pelvovik.demo.musicvideo.fragemnt;

import android.app.Activity;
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
import com.pelvovik.fragment.edit.BaseFragment;

import app.audio.AudioScanner;
import app.audio.AudioSortHelper;

/**
 * The recommended music: the device's songs, newest first. A click opens the music video editor
 * with the song, like the local list does.
 */
public class RecommendFragment extends BaseFragment {

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local, container, false);
        RecyclerView recyclerView = findView(R.id.rv_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
        // true makes each row name the album beside the artist.
        MusicListAdapter adapter = new MusicListAdapter(hostContext, true);
        AudioSortHelper sort = new AudioSortHelper();
        sort.setSortKey(AudioSortHelper.SortKey.date);
        // The scan runs during view creation and returns its list directly, so it is repeated each
        // time the view is created.
        adapter.setAudioList(AudioScanner.scan(hostContext, sort));
        // The recommended type keeps the file size out of the rows.
        adapter.setType(MusicListAdapter.TYPE_RECOMMEND);
        adapter.setOnItemClickListener((position, item) -> {
            EditMusicVideoActivity.launch(hostContext, item);
            ((Activity) hostContext).finish();
        });
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
