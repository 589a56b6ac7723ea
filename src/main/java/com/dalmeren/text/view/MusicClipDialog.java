package com.dalmeren.text.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.music.entity.Music;
import com.dalmeren.ui.R;
import com.dalmeren.util.TimeDateUtils;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

/**
 * Picks the part of a music track to use. The seek bar sets where the part starts (in seconds);
 * it runs to the end of the track, or, in clip mode, for at most the given number of seconds.
 * Confirming hands the chosen track to the click listener as the view's tag: the track itself
 * when all of it is kept, else a new Music for a cut copy, whose clip start (ms) tells where the
 * copy began in the track.
 */
public class MusicClipDialog extends BaseDialog {
    private final Music music;
    private View.OnClickListener onClickListener;
    /** Longest part in seconds; 0 keeps everything from the start to the end of the track. */
    private int clipSeconds;
    private int totalSeconds;
    private int startSeconds;
    private TextView rangeText;

    public MusicClipDialog(@NonNull Context context, Music music) {
        super(context);
        this.music = music;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setClipMode(int clipSeconds) {
        this.clipSeconds = clipSeconds;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_clip);
        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);

        MediaInfo info = new MediaInfo(music.getPath());
        totalSeconds = info.prepare() ? (int) info.aDuration : 0;

        ((TextView) findViewById(R.id.music_clip_name)).setText(music.getName());
        rangeText = findViewById(R.id.music_clip_range);
        SeekBar seekBar = findViewById(R.id.music_clip_seek_bar);
        seekBar.setMax(Math.max(0, totalSeconds - 1));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                startSeconds = progress;
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        showRange();

        findViewById(R.id.music_clip_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.music_clip_confirm).setOnClickListener(v -> {
            v.setTag(clip());
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
    }

    /** Seconds of the part that starts at startSeconds. */
    int clipLength() {
        int rest = Math.max(0, totalSeconds - startSeconds);
        return clipSeconds > 0 ? Math.min(clipSeconds, rest) : rest;
    }

    private void showRange() {
        rangeText.setText(TimeDateUtils.timeToMMSS(startSeconds) + " - "
                + TimeDateUtils.timeToMMSS(startSeconds + clipLength()));
    }

    private Music clip() {
        int length = clipLength();
        if (startSeconds == 0 && length >= totalSeconds) {
            return music;
        }
        String src = music.getPath();
        String dst = LanSongFileUtil.createFile(LanSongFileUtil.getFileSuffix(src));
        String out = new AudioEditor().executeCutAudio(src, dst, startSeconds, length);
        if (out == null) {
            return music;
        }
        Music clip = new Music();
        clip.setPath(out);
        clip.setName(music.getName());
        clip.setCover(music.getCover());
        clip.setStartPosition(startSeconds);
        clip.setEndPosition(startSeconds + length);
        clip.setDuration(length * 1000L);
        return clip;
    }
}
