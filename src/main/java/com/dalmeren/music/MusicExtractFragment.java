/*
 * Extracts the audio track of a video the user picks into an mp3 in the extract folder, and lists
 * every file in that folder. The button opens the media selector, and handleSelectedVideo checks
 * that the chosen path is a video. extractAudio then runs VideoUtils behind a progress dialog. On
 * success, loadExtractedMusic rebuilds the list shared with the adapter. Playback on the shared
 * MusicPlayer stops when the view is destroyed or the fragment pauses.
 */
package com.dalmeren.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.EmptyView;
import com.dalmeren.component.LoadingDialog2;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import videoedit.VideoUtils;

import callback.AudioExtractCallback;

public class MusicExtractFragment extends BaseFragment {

    private MusicListAdapter adapter;
    private ListView listView;
    private View emptyView;
    /**
     * Passed to the adapter in onViewCreated, so it is only ever cleared and refilled in place.
     */
    private List<Music> musicList = new ArrayList<>();

    private LoadingDialog2 progressDialog;

    private void extractAudio(String videoPath) {
        //提取音乐
        String fileName = FileUtils2.getFileName(videoPath);
        // The output name is the source's file name with .mp3 appended, in the extract folder.
        String audioPath = FileManager.get().getMusicExtractPath() + File.separator +fileName+".mp3";
        File musicFile = new File(audioPath);
        // An existing file with that name is replaced by an empty one before extraction writes to
        // it, so extracting the same video again overwrites the earlier result.
        if(musicFile.exists()){
            try {
                musicFile.delete();
                musicFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        progressDialog.setMessage("正在提取音乐");
        progressDialog.show();
        // Both callbacks close the dialog; only success reloads the list, and failure shows a
        // toast.
        VideoUtils.extractAudio(videoPath, audioPath, new AudioExtractCallback() {
            @Override
            public void onSuccess(String s) {
                progressDialog.dismiss();
                //加载数据
                loadExtractedMusic();
            }

            @Override
            public void onError(String s) {
                progressDialog.dismiss();
                showToast("视频音乐提取失败");
            }
        });
    }

    /**
     * Paths that are not videos get the select_video_error message and nothing else happens.
     */
    private void handleSelectedVideo(String videoPath) {
        if(FileUtils2.isVideoFile(videoPath)) {
            extractAudio(videoPath);
        } else {
            showToast(getString(R.string.select_video_error));
        }
    }

    //点击选择视频
    private void onSelectVideoClick(View v) {
        MediaSelector mediaSelector = new MediaSelector(activity);
        mediaSelector.selectVideo(path -> handleSelectedVideo(path));
    }

    private void loadExtractedMusic() {
        String musicPath = FileManager.get().getMusicExtractPath();
        musicList.clear();
        try{
            File[] listFiles = new File(musicPath).listFiles();
            if (listFiles != null && listFiles.length > 0) {
                Music music;
                for (File file : listFiles) {
                    music = new Music();
                    // Ids are fresh random UUIDs on every load, so the same file gets a new id
                    // each time. The list also keeps the directory's listing order, with no sort.
                    music.setId(UUID.randomUUID().toString());
                    music.setName(file.getName());
                    music.setPath(file.getAbsolutePath());
                    MediaInfo mi = new MediaInfo(file.getAbsolutePath());
                    if (mi.prepare()) {
                        music.setDuration((int) (mi.aDuration * 1000));
                    }
                    musicList.add(music);
                }
            }
        } catch (Exception e){
        }
        // The adapter holds musicList itself, so notifying it is enough to show the rebuilt
        // contents.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_extract, null);
    }


    @Override
    public void onDestroyView() {
        MusicPlayer.get().stop();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if(adapter != null) {
            adapter.clearSelection();
        }
        MusicPlayer.get().stop();
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MusicListAdapter(activity, musicList);
        adapter.setListType(1);
        adapter.setEnabled(false);
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        emptyView = new EmptyView(view).setIcon(R.drawable.music_empty).setMessage("暂无音乐~").getView();
        listView.setEmptyView(emptyView);
        View _view = view.findViewById(R.id.extractBtn);
        _view.setOnClickListener(v -> onSelectVideoClick(v));
        progressDialog = new LoadingDialog2(activity);
        /**
         * 加载提取的音乐
         */
        loadExtractedMusic();
    }

    /**
     * Only clears the adapter's selection when hidden; unlike the download page, it reads nothing
     * when shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser) {
            if(adapter != null) adapter.clearSelection();
        }
    }
}
