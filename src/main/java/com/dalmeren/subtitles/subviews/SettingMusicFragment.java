/*
 * Lets the user set the original-sound volume and the background music volume, pick another track,
 * and trim the track to a start/end range, then reports the combined settings to the listener held
 * by BaseView. Two entry points load a track. setVideoMusic seeds the panel from existing project
 * values, and setMusic applies a track chosen in MusicSelectActivity. Both probe the file with
 * MediaInfo, fill in a default end position and wire the range view, whose callback writes new
 * positions back into the shared music object. Every user change goes through notifyChangeDelayed,
 * which merges a burst of changes into one Bundle sent 150 ms after the last change.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.text.view.rangeview.RangeView;
import com.dalmeren.ui.R;
import com.dalmeren.util.TimeDateUtils;
import com.lansosdk.videoeditor.MediaInfo;

import app.util.Logger;

/**
 * 音乐设置页：原声音量、配乐音量及配乐裁剪区间
 */
public class SettingMusicFragment extends BaseView {

    private TextView musicNameView;
    private SeekBar volumeSeekBar;
    private SeekBar musicVolumeSeekBar;
    private TextView changeMusicView;
    private TextView clipTimeText;
    private ClipMusicView clipMusicView;

    /**
     * Original-sound level from 0 to 1. The first seek bar writes it as progress/100, and it is
     * sent under the "volume" key.
     */
    private float volume = 1.0f;
    /**
     * Music level from 0 to 1. It is copied into the music object only when notifyRunnable runs,
     * so the object's own volume lags behind the slider until then.
     */
    private float musicVolume = 0.6f;
    private Music music;
    /**
     * Upper bound for a default end position, where 0 means no bound. Only setVideoMusic sets it,
     * and setMusic reuses the stored value.
     */
    private int maxEndPosition;
    /**
     * Bound to the looper of the thread that builds the view, so the delayed notification runs on
     * that thread too.
     */
    private Handler handler = new Handler();

    public SettingMusicFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_music, this);
        musicNameView = (TextView) findViewById(R.id.musicText);
        volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekbar);
        musicVolumeSeekBar = (SeekBar) findViewById(R.id.musicVolumeSeekbar);
        changeMusicView = (TextView) findViewById(R.id.changeMusicText);
        clipTimeText = (TextView) findViewById(R.id.clip_music_time_tv);
        clipMusicView = (ClipMusicView) findViewById(R.id.clip_music_view);

        // Reads the flag set by hideOrgVolumeLayout. That method also hides the row itself, so the
        // row ends up hidden whichever of the two runs first.
        if (orgVolumeHidden) {
            findViewById(R.id.org_volume_change_layout).setVisibility(GONE);
        }

        changeMusicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the hosting context to be a BaseActivity. The chosen track
                // arrives in the callback and goes through setMusic.
                MusicSelectActivity.start((BaseActivity) context, true, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        setMusic(music);
                    }
                });
            }
        });
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is read only when the finger lifts, so dragging sends nothing.
                // Progress 60 gives 0.6.
                volume = 1.0f * seekBar.getProgress() / 100;
                notifyChangeDelayed();
            }
        });
        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only logs. The level is taken in onStopTrackingTouch below.
                Logger.d("weiyk", "音乐音量：" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicVolume = 1.0f * seekBar.getProgress() / 100;
                notifyChangeDelayed();
            }
        });
    }

    /**
     * 设置视频配乐
     */
    public void setVideoMusic(Music music, float volume, int maxEndPosition) {
        this.volume = volume;
        // The bars use progress 0 to 100, so 0.8 shows as 80. The cast truncates, so 0.567 shows
        // as 56.
        volumeSeekBar.setProgress((int) (volume * 100));
        // Shows the current music level first. It is overwritten below when a track is given.
        musicVolumeSeekBar.setProgress((int) (musicVolume * 100));
        this.maxEndPosition = maxEndPosition;
        if (music != null) {
            Logger.d("weiyk", "视频配乐：" + music.toString());
            musicNameView.setText(music.getName());
            musicVolumeSeekBar.setProgress((int) (music.getVolume() * 100));
            musicVolume = music.getVolume();

            MediaInfo info = new MediaInfo(music.getPath());
            // If the file cannot be probed or has no audio, the music is still stored but the
            // clip views are hidden.
            if (info.prepare() && info.isHaveAudio()) {
                final int duration = (int) info.aDuration;
                // An end position of 0 means unset. It becomes the smaller of the audio duration
                // and maxEndPosition, where a maxEndPosition of 0 means no limit.
                if (music.getEndPosition() == 0) {
                    // Example: duration 180 with maxEndPosition 60 gives 60, and with
                    // maxEndPosition 0 or 240 it gives 180.
                    music.setEndPosition(maxEndPosition == 0 || duration < maxEndPosition ? duration : maxEndPosition);
                }
                String startTimeStr = TimeDateUtils.timeToMMSS(music.getStartPosition());
                String endTimeStr = TimeDateUtils.timeToMMSS(music.getEndPosition());
                clipTimeText.setText(String.format("当前从%s开始,至%s结束", startTimeStr, endTimeStr));
                // Stored before the range view is wired, since its callback writes through this
                // field rather than through the local parameter.
                this.music = music;
                clipTimeText.setVisibility(View.VISIBLE);
                clipMusicView.setVisibility(View.VISIBLE);
                // The listener maps the bar's percentages onto the probed duration. It writes both
                // positions into whatever music the field holds when it fires.
                clipMusicView.setRange(duration, music.getStartPosition(), music.getEndPosition(), new RangeView.RangeChangeListener() {
                    @Override
                    public void onRangeChanged(float left, float right, float startPercent, float endPercent) {
                        String startTimeStr = TimeDateUtils.timeToMMSS((int) (duration * startPercent));
                        String endTimeStr = TimeDateUtils.timeToMMSS((int) (duration * endPercent));
                        clipTimeText.setText(String.format("当前从%s开始,至%s结束", startTimeStr, endTimeStr));
                        // Example: duration 200 with startPercent 0.25 and endPercent 0.75 stores
                        // 50 and 150. The casts truncate any fraction.
                        SettingMusicFragment.this.music.setStartPosition((int) (duration * startPercent));
                        SettingMusicFragment.this.music.setEndPosition((int) (duration * endPercent));

                        // Debounced, so a drag that fires many range changes yields one
                        // notification.
                        notifyChangeDelayed();
                    }
                });
            } else {
                this.music = music;
                clipTimeText.setVisibility(View.GONE);
                clipMusicView.setVisibility(View.GONE);
            }
        } else {
            Logger.d("weiyk", "视频配乐：无");
            clipTimeText.setVisibility(View.GONE);
            clipMusicView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the flag read by init and hides the row at once if the layout is already inflated.
     * Before that, findViewById returns null and only the flag takes effect.
     */
    public void hideOrgVolumeLayout() {
        orgVolumeHidden = true;
        View veiw = findViewById(R.id.org_volume_change_layout);
        if (veiw != null) {
            veiw.setVisibility(GONE);
        }
    }

    private boolean orgVolumeHidden = false;

    /**
     * 设置音乐信息
     */
    private void setMusic(Music music) {
        // A null pick is ignored: nothing changes and no notification is sent.
        if (music != null) {
            Logger.d("weiyk", "设置音乐：" + music.toString());
            musicNameView.setText(music.getName());
            musicVolumeSeekBar.setProgress((int) (music.getVolume() * 100));
            musicVolume = music.getVolume();

            MediaInfo info = new MediaInfo(music.getPath());
            if (info.prepare() && info.isHaveAudio()) {
                final int duration = (int) info.aDuration;
                // As in setVideoMusic, a maxEndPosition of 0 means no limit.
                if (music.getEndPosition() == 0) {
                    //如果没有设置过，播放一遍。否则使用设置的长度 。
                    music.setEndPosition(maxEndPosition == 0 ? duration : Math.min(duration, maxEndPosition));
                }
                // Only this path records the probed duration on the music object; setVideoMusic
                // does not.
                music.setDuration(duration);
                String startTimeStr = TimeDateUtils.timeToMMSS(music.getStartPosition());
                String endTimeStr = TimeDateUtils.timeToMMSS(music.getEndPosition());
                clipTimeText.setText(String.format("当前从%s开始,至%s结束", startTimeStr, endTimeStr));

                this.music = music;
                clipTimeText.setVisibility(View.VISIBLE);
                clipMusicView.setVisibility(View.VISIBLE);
                clipMusicView.setRange(duration, music.getStartPosition(), music.getEndPosition(), new RangeView.RangeChangeListener() {
                    @Override
                    public void onRangeChanged(float left, float right, float startPercent, float endPercent) {
                        String startTimeStr = TimeDateUtils.timeToMMSS((int) (duration * startPercent));
                        String endTimeStr = TimeDateUtils.timeToMMSS((int) (duration * endPercent));
                        clipTimeText.setText(String.format("当前从%s开始,至%s结束", startTimeStr, endTimeStr));
                        SettingMusicFragment.this.music.setStartPosition((int) (duration * startPercent));
                        SettingMusicFragment.this.music.setEndPosition((int) (duration * endPercent));

                        notifyChangeDelayed();
                    }
                });
            } else {
                // Without readable audio the track is still stored and reported, but no range
                // wiring is done.
                this.music = music;
            }

            // Unlike setVideoMusic, a new pick is announced even when no range change follows.
            notifyChangeDelayed();
        }
    }

    // 合并短时间内的多次改动，延迟通知
    private void notifyChangeDelayed() {
        // Cancelling the pending post before posting again means three changes within 150 ms
        // produce one callback carrying the latest values.
        handler.removeCallbacks(notifyRunnable);
        handler.postDelayed(notifyRunnable, 150);
    }

    /**
     * Builds the Bundle when it runs, so it reflects the field values 150 ms after the last
     * change, not at the moment of each change.
     */
    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSettingChangedListener != null) {
                Bundle bundle = new Bundle();
                bundle.putFloat("volume", volume);
                if (music != null) {
                    // Pushes the slider level into the music object just before it is serialized
                    // under "music". With no track, only "volume" is sent.
                    music.setVolume(musicVolume);
                    bundle.putSerializable("music", music);
                }
                // Sent under code 35 through the listener inherited from BaseView.
                mSettingChangedListener.onSettingChanged(35, bundle);
            }
        }
    };
}
