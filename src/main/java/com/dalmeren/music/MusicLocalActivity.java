/*
 * Lets the user pick a local audio track and returns it to the calling activity as the "music"
 * extra with RESULT_OK. initViews builds the list, a search box that filters it, and a
 * storage-permission check. Once permission is granted, loadData queries MediaStore, appends
 * MediaFiles' extra tracks, sorts newest file first and hands the result to the adapter. A chosen
 * track arrives either through an EventBus MessageEvent or through the clip dialog's click
 * listener, and both paths end in finishWithMusic. Playback through MusicPlayer is stopped on
 * pause and released on destroy.
 */
package com.dalmeren.music;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Keep;

import media.MediaFiles;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.EmptyView;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.text.view.MusicClipDialog;
import com.dalmeren.ui.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 本地音乐列表
 * 按修改时间排序,搜索
 */

public class MusicLocalActivity
    extends BaseActivity
{
    
    ListView listView;
    
    EditText searchEdit;
    
    private View emptyView;
    
    private MusicListAdapter adapter;
    
    // 音乐
    private List<Music> musicList = new ArrayList<>();
    
    private RxPermissions rxPermissions;
    
    @Keep
    public static void start(Activity activity, boolean editable)
    {
        // Callers read the outcome in onActivityResult under request code 4091; the "editable"
        // flag is read back in initViews to set the adapter's enabled state.
        Intent intent = new Intent(activity, MusicLocalActivity.class);
        intent.putExtra("editable", editable);
        activity.startActivityForResult(intent, 4091);
    }
    
    // 查询本地音乐
    private List<Music> queryLocalMusic(Context context)
    {
        // Rows come from external audio flagged as music; a null cursor yields an empty list, and
        // a row is kept only when its display name is non-empty and MediaFiles accepts it as
        // supported audio.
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
                        // The display name still carries its file extension; it is percent-decoded
                        // before becoming the track name.
                        title = Uri.decode(title);
                        Music music = new Music();
                        music.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                        music.setName(title);
                        music.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                        music.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                        music.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        // 较大的文件按"作者-名称"拆分
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                        // Only files over 800000 bytes whose name holds a dash are split, and the
                        // split replaces the ARTIST column value: "Artist - Song.mp3" gives author
                        // "Artist" and name "Song.mp3". With more dashes, as in "A-B-C.mp3", only
                        // the first two pieces are used, giving "A" and "B".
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
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_local);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MusicPlayer.get().release();
        // Unregistering removes this activity from the default EventBus, so onNotifyEvent stops
        // firing once the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event)
    {
        // MUSIC_LOCAL_SELECTED returns the event's "music" at once. MUSIC_LOCAL_CUT first stops
        // playback, then opens MusicClipDialog; the result comes from the Music tagged on the view
        // the dialog reports as clicked. Any other code is ignored.
        if (event.getCode() == MessageEvent.MUSIC_LOCAL_SELECTED)
        {
            Music music = (Music)event.getData().getSerializable("music");
            finishWithMusic(music);
        }
        else if (event.getCode() == MessageEvent.MUSIC_LOCAL_CUT)
        {
            MusicPlayer.get().stop();
            Music music = (Music)event.getData().getSerializable("music");
            if (music != null)
            {
                MusicClipDialog dialog = new MusicClipDialog(this, music);
                dialog.setOnClickListener(view -> onMusicItemClick(view));
                dialog.show();
            }
        }
    }
    
    private void finishWithMusic(Music music)
    {
        // With a null track no result is set, so the caller sees whatever result was already in
        // place (cancelled by default), yet the activity still closes.
        if (music != null)
        {
            Intent intent = new Intent();
            intent.putExtra("music", music);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        if (adapter != null)
        {
            // Clearing the selection alongside stopping the player leaves no row selected once the
            // screen is left and playback has ended.
            adapter.clearSelection();
        }
        MusicPlayer.get().stop();
    }
    
    public void loadData()
    {
        // Observable.create runs scanLocalMusic on subscription. The single emitted true is only a
        // completion signal and onMusicScanned ignores it; the tracks themselves travel through
        // the musicList field.
        ObservableDecorator.decorate(Observable.create(e -> {
            // 获取本地音乐
            scanLocalMusic(e);
        }))
            .subscribe(object -> {
                onMusicScanned(object);
            });
    }
    
    private void requestStoragePermission()
    {
        // RxPermissions emits true only when every requested permission is granted. Errors are
        // routed to ignoreError, so a failed request leaves the list unloaded instead of reaching
        // RxJava's unhandled-error path.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(res -> {
                    onStoragePermissionResult(res);
                }, throwable -> ignoreError(throwable));
    }
    
    // 忽略权限请求出错
    private static void ignoreError(Throwable t)
        throws Exception
    {
    }
    
    private void onStoragePermissionResult(Boolean res)
        throws Exception
    {
        if (res)
        {
            loadData();
        }
        else
        {
            // A denial opens the app's system settings page instead of loading the list.
            startAppSettingIntentActivity(activity);
        }
    }
    
    private void scanLocalMusic(Subscriber e)
    {
        // This replaces the field with a fresh list rather than filling the one the adapter was
        // built with. That is why onMusicScanned must hand the new list to the adapter; the search
        // watcher reads the field, so it sees the new list too.
        musicList = queryLocalMusic(activity);
        musicList.addAll(MediaFiles.getExtraMusic());
        e.onNext(true);
    }
    
    private void onMusicScanned(Object object)
    {
        // 排序
        Collections.sort(musicList, new Comparator<Music>()
        {
            @Override
            public int compare(Music lhs, Music rhs)
            {
                // Sorting puts the newest file first. File.lastModified returns 0 for a missing or
                // unreadable path, so such tracks sink to the end. Ties keep their query order
                // because Collections.sort is stable.
                File file1 = new File(lhs.getPath());
                File file2 = new File(rhs.getPath());
                if (file1.lastModified() > file2.lastModified())
                {
                    return -1;
                }
                else if (file1.lastModified() < file2.lastModified())
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
        });
        adapter.setMusics(musicList);
    }
    
    private void onMusicItemClick(View view)
    {
        // The clip dialog's clicked view carries the chosen Music as its tag; a missing tag gives
        // null, and finishWithMusic then closes without setting a result.
        Music music = (Music)view.getTag();
        finishWithMusic(music);
    }
    
    private void checkStoragePermission()
    {
        // When both permissions are already held, the request still runs; RxPermissions answers
        // true immediately, which leads straight to loadData.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            requestStoragePermission();
        }
        else
        {
            // 说明权限并获取权限
            String message = "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请";
            // Without the permissions, an explanatory dialog is shown first. Confirming starts the
            // system request; cancelling only dismisses the dialog and leaves the list empty.
            showPermissionDialog("存储权限使用说明", message, new PromptDialog.OnCloseListener()
            {
                @Override
                public void onClick(Dialog dialog, boolean confirm)
                {
                    dialog.dismiss();
                    if (confirm)
                    {
                        // 请求权限
                        requestStoragePermission();
                    }
                }
            });
        }
    }
    
    @Override
    protected void initViews()
    {
        setTitleBar("本地音乐", true);
        rxPermissions = new RxPermissions(this);
        listView = (ListView)findViewById(R.id.listView);
        searchEdit = (EditText)findViewById(R.id.searchEdit);
        adapter = new MusicListAdapter(this, musicList);
        adapter.setListType(1);
        boolean editable = getIntent().getBooleanExtra("editable", false);
        // The "editable" extra defaults to false when the caller started this screen without it.
        adapter.setEnabled(editable);
        listView.setAdapter(adapter);
        // The empty view is found through the window's decor view, and the ListView shows it
        // whenever the adapter has no rows, including when a search matches nothing.
        emptyView = new EmptyView(getWindow().getDecorView()).setIcon(R.drawable.music_empty).setMessage("没有音乐~").getView();
        listView.setEmptyView(emptyView);
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The filter is a case-insensitive substring match on name or author, rebuilt from
                // the full musicList on each keystroke. A blank or whitespace-only query restores
                // the full list. For example, " son " matches a track named "Song.mp3" and one by
                // "Sonny".
                String text = s.toString().trim();
                if (TextUtils.isEmpty(text))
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
        
        // 权限检测
        checkStoragePermission();
    }
}
