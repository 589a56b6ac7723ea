/*
 * Lists the device's music tracks in a MusicDataAdapter and returns the one the adapter reports as
 * selected. Launched with the cloud flag set, the screen sets RESULT_CANCELED and finishes in
 * onCreate before building any views. Otherwise the track list is built on a pool thread through
 * ThreadPoolUtils and handed to the adapter in onEnd. The adapter's player is released in
 * onDestroy.
 */
package com.dalrivio.publik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.adapter.MusicAdapter;
import com.dalrivio.publik.adapter.MusicDataAdapter;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.LocalMusic;
import com.dalrivio.publik.model.LocalMusicList;
import com.dalrivio.publik.model.LocalMusicModel;
import com.dalrivio.publik.model.MusicTrack;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.CloudAuthorizationInfo;

import java.util.ArrayList;

/**
 * Picks a piece of music for the music panel: the device's music, each row played and trimmed in
 * place; the one added goes back as the result (request code 1000, extra {@link #EXTRA_MUSIC_INFO}).
 * The private cloud's music needs its sign-in, which this build does not have: asked for it, the
 * screen closes without a result.
 */
public class MoreMusicActivity extends BaseActivity {
    public static final String EXTRA_MUSIC_INFO = "musicinfo.....";
    private static final String EXTRA_CLOUD = "cloud_music";
    private static final int REQUEST_MUSIC = 1000;

    private MusicDataAdapter adapter;

    public static void startLocalMusic(Activity activity, boolean local, int requestCode) {
        // The flag is the inverse of local, so local false also takes the cloud path and closes at
        // once.
        activity.startActivityForResult(new Intent(activity, MoreMusicActivity.class)
                .putExtra(EXTRA_CLOUD, !local), requestCode);
    }

    public static void startCloudMusic(Activity activity, boolean cloudEnabled, String userId, String token,
                                       CloudAuthorizationInfo authInfo) {
        // Always sets the cloud flag and uses REQUEST_MUSIC as the request code.
        activity.startActivityForResult(new Intent(activity, MoreMusicActivity.class)
                .putExtra(EXTRA_CLOUD, true), REQUEST_MUSIC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_CLOUD, false)) {
            // Returning here skips setContentView and the adapter, so adapter stays null, which
            // onDestroy checks for.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.vepub_fragment_cloud_sound);
        findView(R.id.tvCancel).setOnClickListener(v -> finish());
        RecyclerView list = findView(R.id.rvSound);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicDataAdapter(this, Glide.with(this));
        adapter.setSoundListener(new SoundSelectionFragment.OnSoundSelectListener() {
            @Override
            public void onSoundSelected(AudioMusicInfo info) {
                // The caller reads the chosen info under EXTRA_MUSIC_INFO in its onActivityResult.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_MUSIC_INFO, info));
                finish();
            }

            @Override
            public void onCancel() {
                // No result is set here, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
        list.setAdapter(adapter);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled in onBackground and read only in onEnd.
            private final ArrayList<MusicAdapter.MusicAdapterItem> items = new ArrayList<>();

            @Override
            public void onBackground() {
                LocalMusicList musicList = new LocalMusicList(MoreMusicActivity.this);
                musicList.loadMusicItems(1, null);
                for (int i = 0; i < musicList.size(); i++) {
                    MusicTrack track = musicList.get(i);
                    MusicAdapter.MusicAdapterItem item = new MusicAdapter.MusicAdapterItem();
                    item.musicModel = new LocalMusicModel(new LocalMusic(track.getName(), null,
                            track.getPath(), track.getDuration()));
                    // index is the track's position in the loaded list.
                    item.index = i;
                    items.add(item);
                }
            }

            @Override
            public void onEnd() {
                // isRunning turns false in onDestroy, so a load that ends after the screen has
                // closed does not touch the released adapter.
                if (isRunning) {
                    adapter.setItems(items, "");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroy();
    }
}
