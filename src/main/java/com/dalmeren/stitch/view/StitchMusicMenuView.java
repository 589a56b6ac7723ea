package com.dalmeren.stitch.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;

/**
 * The background music (chosen in MusicSelectActivity) and the volume of each video and of the
 * music (0 to 100 percent). The music is reported as it changes; the videos' volumes when confirmed.
 */
public class StitchMusicMenuView extends StitchMenuView {

    public interface OnMusicListener {
        void onMusicChanged(Music music);

        void onVolumesConfirmed(float[] volumes);
    }

    public StitchMusicMenuView(Context context, int videoCount, float[] volumes, Music music, OnMusicListener listener) {
        super(context, "音量", "确定", null);
        float[] values = volumes.clone();
        ((LinearLayout) getChildAt(0)).getChildAt(1).setOnClickListener(v -> listener.onVolumesConfirmed(values));
        for (int i = 0; i < videoCount && i < values.length; i++) {
            final int index = i;
            addVolumeRow("视频" + (i + 1), values[i], value -> values[index] = value);
        }
        Music[] chosen = {music};
        TextView musicView = text(music == null ? "选择音乐" : "音乐：" + music.getName());
        musicView.setOnClickListener(v -> MusicSelectActivity.start((Activity) context, true, m -> {
            chosen[0] = m;
            musicView.setText("音乐：" + m.getName());
            listener.onMusicChanged(m);
        }));
        addView(musicView);
        addVolumeRow("音乐", music == null ? 1f : music.getVolume(), value -> {
            if (chosen[0] != null) {
                chosen[0].setVolume(value);
                listener.onMusicChanged(chosen[0]);
            }
        });
    }

    private interface VolumeSink {
        void set(float value);
    }

    private void addVolumeRow(String label, float volume, VolumeSink sink) {
        LinearLayout row = new LinearLayout(getContext());
        row.addView(text(label));
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(100);
        bar.setProgress(Math.round(volume * 100));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sink.set(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
    }
}
