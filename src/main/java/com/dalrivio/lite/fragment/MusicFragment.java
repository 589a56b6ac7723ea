/*
 * Lists the device's music in a sound list and reports a picked track to the OnMusicListener as an
 * AudioMusicInfo cut to the adapter's current range. initViews builds the list and loads the
 * tracks at once. A row click goes straight to onAdd, and cancel goes through onBack. The adapter
 * owns the preview player: onBack and recycle stop it, and onDestroy releases it.
 */
package com.dalrivio.lite.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.camera.model.MusicInfo2;
import com.dalrivio.camera.utils.LocalMusicLoader;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SoundAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.LocalMusic;
import com.pelvovik.model.AudioMusicInfo;

import java.util.ArrayList;

/**
 * The music panel: the device's music in the sound list (a tap selects one and previews it, its
 * range bar chooses the part); the add button gives the chosen part, cancel closes the panel.
 */
public class MusicFragment extends BaseFragment {

    public interface OnMusicListener {
        void onMusicSelected(AudioMusicInfo info);

        void onCancel();
    }

    private OnMusicListener listener;
    private SoundAdapter adapter;

    public void setOnMusicListener(OnMusicListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.velite_fragment_music;
    }

    @Override
    public void initViews(View layout) {
        RecyclerView recyclerView = layout.findViewById(R.id.rvSound);
        recyclerView.setLayoutManager(new LinearLayoutManager(layout.getContext()));
        adapter = new SoundAdapter(layout.getContext(), Glide.with(this));
        // The clicked item is cast to LocalMusic, so the adapter must hold only the LocalMusic
        // list set below.
        adapter.setOnItemClickListener((position, item) -> onAdd((LocalMusic) item));
        recyclerView.setAdapter(adapter);
        layout.findViewById(R.id.tvMusicCancel).setOnClickListener(v -> onBack());
        ArrayList<LocalMusic> sounds = new ArrayList<>();
        // Tracks load on the calling thread while the views are built; each becomes a LocalMusic
        // with its title, path and duration.
        for (MusicInfo2 info : LocalMusicLoader.loadLocalMusic(layout.getContext())) {
            sounds.add(new LocalMusic(info.getTitle(), null, info.getPath(), info.getDuration()));
        }
        adapter.setSounds(sounds);
    }

    private void onAdd(LocalMusic music) {
        if (music == null || listener == null) {
            return;
        }
        int duration = (int) music.getDuration();
        // A range end of 0 or less falls back to the whole duration: with duration 30000 and end
        // 0, the info runs from the range start to 30000.
        int end = adapter.getRangeEnd() > 0 ? adapter.getRangeEnd() : duration;
        listener.onMusicSelected(new AudioMusicInfo(music.getLocalPath(), music.getMusicName(),
                adapter.getRangeStart(), end, duration));
    }

    /** Back: the panel closes without music. */
    public void onBack() {
        if (adapter != null) {
            adapter.stopPlayback();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Stops the preview. */
    public void recycle() {
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroy();
    }
}
