/*
 * Shows the device's local audio tracks in a list with a search box, inside a host activity.
 * onViewCreated wires the adapter and the text filter, then calls loadData. loadData queries
 * MediaStore, appends MediaFiles' extra tracks, reverses the combined order and passes the result
 * to the adapter. The musicList field holds the full unfiltered list shared by the loader and the
 * search watcher; the adapter receives either that list or a filtered copy of it.
 */
package com.dalmeren.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import media.MediaFiles;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.component.EmptyView;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 本地音乐列表UI
 * 搜索
 */

public class MusicLocalFragment
    extends BaseFragment
{
    
    private ListView listView;
    
    private EditText searchEdit;
    
    private View emptyView;
    
    private MusicListAdapter adapter;
    
    // 音乐
    private List<Music> musicList = new ArrayList<>();
    
    // 查询本地音乐
    private List<Music> queryLocalMusic(Context context)
    {
        // Keeps only external audio flagged as music whose display name is non-empty and that
        // MediaFiles accepts as supported; a null cursor gives an empty list.
        List<Music> musics = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor =
            resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                if (!TextUtils.isEmpty(title))
                {
                    if (MediaFiles.isSupportedAudio(title))
                    {
                        title = Uri.decode(title);
                        Music music = new Music();
                        music.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                        music.setName(title);
                        music.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                        music.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                        music.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        // 较大的文件按"作者-名称"拆分
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                        // Files over 800000 bytes named like "Artist - Song.mp3" are split at
                        // dashes into author "Artist" and name "Song.mp3", overriding the ARTIST
                        // column. Any pieces after the second are dropped.
                        if (size >  800000 && title.contains("-"))
                        {
                            String[] strings = title.split("-");
                            music.setAuthor(strings[0].trim());
                            music.setName(strings[1].trim());
                        }
                        musics.add(music);
                    }
                }
            }
            cursor.close();
        }
        return musics;
    }
    
    public void loadData()
    {
        ObservableDecorator.decorate(Observable.create(e -> {
            // 获取本地音乐
            scanLocalMusic(e);
        }))
            .subscribe(object -> {
                onMusicScanned(object);
            });
    }
    
    private void scanLocalMusic(Subscriber e)
    {
        // A new list replaces the field, so onMusicScanned has to give it to the adapter, which
        // was built with the earlier, empty list.
        musicList = queryLocalMusic(activity);
        musicList.addAll(MediaFiles.getExtraMusic());
        e.onNext(true);
    }
    
    private void onMusicScanned(Object object)
    {
        // Reversing flips the query order and moves the MediaFiles extras, which were appended
        // last, to the top; nothing here sorts by date or name.
        Collections.reverse(musicList);
        adapter.setMusics(musicList);
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflating with a null parent means the layout root's LayoutParams are not applied here,
        // and the view is returned unattached for the fragment to place.
        return inflater.inflate(R.layout.fragment_music_local, null);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView)view.findViewById(R.id.listView);
        searchEdit = (EditText)view.findViewById(R.id.searchEdit);
        adapter = new MusicListAdapter(activity, musicList);
        adapter.setListType(1);
        adapter.setEnabled(false);
        listView.setAdapter(adapter);
        // EmptyView is built over this fragment's own view, and the ListView shows it whenever the
        // adapter is empty, including when a search has no matches.
        emptyView = new EmptyView(view).setIcon(R.drawable.music_empty).setMessage("没有音乐~").getView();
        listView.setEmptyView(emptyView);
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String text = s.toString().trim();
                // The null and empty checks skip filtering before the scan has delivered anything,
                // so typing early just shows the current list. Matching is a case-insensitive
                // substring test on name or author; for example, "dj" finds a track by "DJ Max".
                if (TextUtils.isEmpty(text) || musicList == null || musicList.isEmpty())
                {
                    adapter.setMusics(musicList);
                }
                else
                {
                    List<Music> tempList = new ArrayList<>();
                    for (Music music : musicList)
                    {
                        if ((!TextUtils.isEmpty(music.getName()) && music.getName().toLowerCase().contains(text.toLowerCase()))
                            || (!TextUtils.isEmpty(music.getAuthor())
                                && music.getAuthor().toLowerCase().contains(text.toLowerCase())))
                        {
                            tempList.add(music);
                        }
                    }
                    adapter.setMusics(tempList);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        // Loading starts as soon as the views exist. When it finishes, onMusicScanned sets the
        // full list on the adapter even if search text is already present.
        loadData();
    }
}
