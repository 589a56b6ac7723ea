/*
 * Shows the music panel and forwards every choice to the MusicListener, which owns the music
 * itself: the panel only reads getMusicInfo and isPlaying, and reports changes through
 * onMusicChanged and onSourceSelected. A source button only tells the host which picker to open;
 * the host then hands the picked sound back through setMusic, which builds a MusicInfo and
 * refreshes the shown name. The default is captured from the listener on the first view creation,
 * so setMusicListener has to come before that.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.SoundInfo;

import java.io.File;

/**
 * The text animation's music panel: the current music, where to take another from (online,
 * local, a video's sound) or going back to the music the panel opened with (default), and
 * whether the preview plays. A picked sound becomes the host's music.
 */
public class MusicFragment extends BaseFragment {

    public interface MusicListener {
        MusicInfo getMusicInfo();

        boolean isPlaying();

        void onSourceSelected(MusicInfo.SourceType type);

        void onMusicChanged(MusicInfo musicInfo);

        void onClickSure();
    }

    private MusicListener listener;
    private MusicInfo defaultMusic;
    /**
     * Set once the default has been taken, so a later recreation of the view does not replace the
     * default with music picked in the meantime.
     */
    private boolean defaultRead;
    private TextView nameText;
    private TextView playStateText;

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    public void setMusicListener(MusicListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_text_music, container, false);
        nameText = findView(R.id.tv_music_name);
        playStateText = findView(R.id.tv_music_play_state);
        if (listener != null && !defaultRead) {
            defaultMusic = listener.getMusicInfo();
            defaultRead = true;
        }
        findView(R.id.tv_music_default).setOnClickListener(v -> {
            if (listener != null) {
                // This may pass null when the panel opened without music.
                listener.onMusicChanged(defaultMusic);
            }
            // The name is read back from the listener, so it shows whatever the host kept.
            showMusic();
        });
        findView(R.id.tv_music_network).setOnClickListener(v -> selectSource(MusicInfo.SourceType.NETWORK));
        findView(R.id.tv_music_local).setOnClickListener(v -> selectSource(MusicInfo.SourceType.LOCAL));
        findView(R.id.tv_music_video).setOnClickListener(v -> selectSource(MusicInfo.SourceType.VIDEO));
        findView(R.id.ivSure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickSure();
            }
        });
        showMusic();
        // The fragment does not observe playback; the host calls refreshPlayState again whenever
        // playing starts or stops.
        refreshPlayState();
        return rootView;
    }

    private void selectSource(MusicInfo.SourceType type) {
        if (listener != null) {
            listener.onSourceSelected(type);
        }
    }

    /**
     * The picked sound becomes the music, named after the sound or else its file.
     */
    public void setMusic(SoundInfo soundInfo, MusicInfo.SourceType type) {
        // A null sound, or no listener, leaves the music unchanged.
        if (soundInfo == null || listener == null) {
            return;
        }
        listener.onMusicChanged(new MusicInfo(soundInfo.getMusic(), musicName(soundInfo), type));
        showMusic();
    }

    /**
     * With an empty name the file name is used: a path "/music/song.mp3" gives "song.mp3", and no
     * path gives "".
     */
    static String musicName(SoundInfo soundInfo) {
        if (!TextUtils.isEmpty(soundInfo.getName())) {
            return soundInfo.getName();
        }
        String path = soundInfo.getPath();
        return path == null ? "" : new File(path).getName();
    }

    public void refreshPlayState() {
        // Before the view exists the TextView is null and nothing happens.
        if (playStateText != null && listener != null) {
            playStateText.setText(listener.isPlaying() ? R.string.vemultitrack_music_playing : R.string.vemultitrack_music_paused);
        }
    }

    private void showMusic() {
        if (nameText == null || listener == null) {
            return;
        }
        MusicInfo info = listener.getMusicInfo();
        // With no music the "no music" string is shown instead of a name.
        nameText.setText(info == null ? getString(R.string.vemultitrack_beat_no_music) : info.getName());
    }
}
