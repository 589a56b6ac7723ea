/*
 * Trims a music clip. It draws the clip's waveform with draggable trim handles, plays the clip
 * through a VirtualAudio player held inside the chosen range, and on confirm writes the range into
 * the SoundInfo. The sound comes from a MusicEditFragment.Host when the context implements one,
 * and otherwise from the TrimMusicListener, which must then be set before initView because
 * refreshView reads it. Close, back and confirm always use the listener. refreshView starts a
 * background waveform scan and prepares the player, whose prepared callback fills the time labels.
 * Confirm stops and drops the player, so a later refresh builds a new one.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.model.SoundInfo;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;

import app.media.TimeFormatter;
import app.media.TimeUtils;

import effect.random.WavePoint;


public class TrimMusicFragment extends BaseFragment {

    private WaveformTrimView waveform;           // waveform trim view
    private ImageView playButton;           // play button
    private TextView positionText;          // current position text
    private TextView trimTimeText;          // trim time text
    private TextView durationText;          // end time text
    private TextView selectTimeText;          // 当前选取时长文本
    private TextView rangeTimeText;          // 音频长度提示文本
    /**
     * Handles close, back and confirm, and supplies the sound info when no host exists.
     */
    private TrimMusicListener listener;     // trim listener

    private VirtualAudio audioPlayer;       // audio player
    private MusicEditFragment.Host host;   // host interface
    /**
     * In seconds, set when the player is prepared; the labels convert it with s2ms.
     */
    private float audioDuration = 0; // 音频时长
    /**
     * 播放按钮点击事件
     */
    private void onPlayClick(View v) {
        // A null player counts as not playing, and startPlayback then does nothing.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Prepare the audio player
     */
    private void prepareAudio(SoundInfo soundinfo) {
        if (soundinfo == null) {
            return;
        }

        // The player and its listener are created once and reused; later calls only swap the
        // queued music.
        if (audioPlayer == null) {
            audioPlayer = new VirtualAudio(getContext());
            audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onGetCurrentPosition(float currentPosition) {
                    // The player reports seconds, while the waveform works in milliseconds.
                    int positionMs = TimeUtils.s2ms(currentPosition);
                    waveform.setPosition(positionMs);

                    // keep playback inside the trim range
                    if (positionMs < waveform.getTrimMin()) {
                        audioPlayer.seekTo(TimeUtils.ms2s(waveform.getTrimMin()));
                    } else if (positionMs > waveform.getTrimMax()) {
                        // Past the range end, playback rewinds to the range start and pauses, so
                        // the next play begins at the trim start.
                        audioPlayer.seekTo(TimeUtils.ms2s(
                                waveform.getTrimMin()
                        ));
                        pausePlayback();
                    }
                }

                @Override
                public void onPlayerCompletion() {
                    pausePlayback();
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onPlayerPrepared() {
                    int[] trimTime = waveform.getTrimTime();
                    // Without a trim range the whole clip shows; for example, a 30 s clip shows as
                    // 0 to 30000 ms.
                    audioDuration = audioPlayer.getDuration();

                    if (trimTime == null) {
                        // no trim yet: show the full duration
                        updateTimeLabels(0, TimeUtils.s2ms(audioPlayer.getDuration()));
                    } else {
                        updateTimeLabels(trimTime[0], trimTime[1]);
                    }
                }
            });
        }


        try {
            // play a copy of the music over its whole range
            Music music = soundinfo.getMusic().copy();
            music.setTimelineRange(0, 0);
            music.setTimeRange(0,0);
            // Stopping and resetting first clears music queued by an earlier call before this clip
            // is added and built.
            audioPlayer.stop();
            audioPlayer.reset();
            audioPlayer.addMusic(music);
            audioPlayer.build();
        } catch (InvalidArgumentException e) {
            // A rejected argument is only printed; nothing reaches the user.
            e.printStackTrace();
        }
    }

    public static TrimMusicFragment newInstance() {
        return new TrimMusicFragment();
    }

    /**
     * Pause playback
     */
    private void pausePlayback() {
        // Both this and startPlayback swap the button between the play and pause icons, and only
        // when a player exists.
        if (audioPlayer != null) {
            audioPlayer.pause();
            playButton.setImageResource(R.drawable.ic_edit_music_play);
        }
    }

    /**
     * Start playback
     */
    private void startPlayback() {
        if (audioPlayer != null) {
            audioPlayer.start();
            playButton.setImageResource(R.drawable.ic_edit_music_pause);
        }
    }

    /**
     * Format a time in milliseconds
     */
    private String formatTime(int mills) {
        return TimeFormatter.format(mills);
    }

    /**
     * Load the waveform data
     */
    private void loadWaveform(final SoundInfo soundinfo) {
        if (soundinfo == null) {
            return;
        }

        // Reads amplitudes on a pool thread and hands the finished list to the waveform in onEnd.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled in onBackground and read in onEnd; it stays empty when the music or wave info
            // is missing.
            final ArrayList<WavePoint> waveList = new ArrayList<>();

            @Override
            public void onBackground() {
                Music music = soundinfo.getMusic();
                if (music == null) {
                    return;
                }

                // one wave point every 0.05 of the intrinsic duration
                int totalWavePoints = (int) (music.getIntrinsicDuration() / 0.05f);
                // Example: a 12 s clip gives (int)(12 / 0.05) = 240 points sampled from time 0.
                AudioWavePointInfo wavePointInfo = VirtualAudio.getWavePointInfo(
                        soundinfo.getPath(),
                        0,
                        0.05f,
                        totalWavePoints
                );

                if (wavePointInfo == null) {
                    return;
                }

                List<AudioWavePointInfo.AudioWavePoint> points = wavePointInfo.getWavePoints();
                float maxAmplitude = 0;

                for (int i = 0; i < points.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint wavePoint = points.get(i);
                    float leftAmplitude = wavePoint.getLeftCHMaximum() * 1.0f;
                    float rightAmplitude = wavePoint.getRightCHMaximum() * 1.0f;

                    waveList.add(new WavePoint(leftAmplitude, rightAmplitude));
                    // Tracks the peak over both channels so every point is scaled by the same
                    // value.
                    maxAmplitude = Math.max(Math.max(maxAmplitude, leftAmplitude), rightAmplitude);
                }

                // normalize against the peak amplitude
                for (WavePoint wavePoint : waveList) {
                    wavePoint.normalize(maxAmplitude);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                waveform.setWaveList(waveList);
            }
        });
    }

    /**
     * Initialize the views
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        selectTimeText = findView(R.id.tv_select_time);
        rangeTimeText = findView(R.id.tv_range_time);

        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);

        positionText = findView(R.id.tvPosition);
        trimTimeText = findView(R.id.tvTrimTime);
        durationText = findView(R.id.tvDuration);

        playButton = findView(R.id.btnPlayer);
        playButton.setOnClickListener(this::onPlayClick);

        waveform = findView(R.id.trimWave);
        waveform.useSmallHandles();
        // Without a MusicEditFragment.Host host, a minimum of 3000 is set on the waveform and the title
        // switches to the dubbing text.
        if (host == null) {
            // Here the waveform gets a minimum of 3000, which is 3 s in the milliseconds the
            // waveform uses.
            waveform.setMin(3000);
            TextView tv_title = findView(R.id.tv_title);
            tv_title.setText(getResources().getString(R.string.vemultitrack_crop_dubbing));
        }

        waveform.setListener(new WaveformTrimView.OnTrimChangeListener() {
            @Override
            public void onTrimChanged(int startMs, int endMs) {
                // Any handle move pauses playback. The start is clamped at 0 and the player seeks
                // there, so the next play begins at the new start.
                pausePlayback();
                if (startMs <= 0) {
                    startMs = 0;
                }
                updateTimeLabels(startMs, endMs);
                if (audioPlayer != null) {
                    audioPlayer.seekTo(TimeUtils.ms2s(startMs));
                }
            }

            @Override
            public void onPositionChanged(int timeMs) {
                // Moving the position pauses playback and seeks the player to that time.
                pausePlayback();
                if (audioPlayer != null) {
                    audioPlayer.seekTo(TimeUtils.ms2s(timeMs));
                }
            }
        });
    }

    /**
     * 关闭按钮点击事件
     */
    private void onCloseClick(View view) {
        pausePlayback();
        listener.onClose();
    }

    /**
     * Sure button click
     */
    private void onSureClick(View v) {
        pausePlayback();
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
        }

        // prepareAudio creates a fresh player on the next refresh because the field is cleared
        // here.
        audioPlayer = null;

        int[] trimTime = waveform.getTrimTime();

        // Takes the SoundInfo from the same source that refreshView used.
        SoundInfo soundInfo = host != null ?
                host.getSoundInfo() : listener.getSoundInfo();

        // apply the trim range
        if (soundInfo != null && trimTime != null) {
            soundInfo.setTrimStart(trimTime[0]);
            soundInfo.setTrimEnd(trimTime[1]);
        }

        // Called even when soundInfo is null or no trim range exists, in which case nothing was
        // written.
        listener.onConfirm(soundInfo);
    }

    /**
     * Refresh the view
     */
    public void refreshView() {
        // Returns early before initViews has run.
        if (waveform == null) {
            return;
        }

        SoundInfo soundInfo;

        if (host != null) {
            soundInfo = host.getSoundInfo();
            // The time-limit row shows only when the listener supplies the sound.
            findView(R.id.ll_time).setVisibility(View.GONE);
        } else {
            soundInfo = listener.getSoundInfo();
            findView(R.id.ll_time).setVisibility(View.VISIBLE);
        }

        if (soundInfo != null) {
            waveform.setSoundInfo(soundInfo);
            loadWaveform(soundInfo);
            prepareAudio(soundInfo);
        }
    }

    /**
     * update left time 、 right time and label time
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void updateTimeLabels(int startTime, int endTime) {
        // Takes milliseconds. The summary shows the total clip length and the selected span; for
        // example, 5000 to 20000 gives a 15000 ms span.
        positionText.setText(formatTime(startTime));
        trimTimeText.setText("总时长" + formatTime(TimeUtils.s2ms(audioDuration))
                + "/截取时长" + formatTime(endTime - startTime));
        durationText.setText(formatTime(endTime));
        int duration = endTime - startTime;
        // The span is shown in seconds through ms2s, and the hint prints audioDuration in raw
        // seconds.
        selectTimeText.setText("当前选取时长：" + TimeUtils.ms2s(duration) + "s");
        rangeTimeText.setText("音频最短为3s，最长不超过：" + audioDuration + "s");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_trim_music;
    }

    @Override
    public void initView(View v) {
        initViews();
        refreshView();
    }

    @Override
    public int onBackPressed() {
        // Back closes through the listener, just like the close button, and returns -1 to the base
        // class.
        listener.onClose();
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is taken only once, and only from a context implementing MusicEditFragment.Host.
        // Otherwise it stays null and the listener supplies the sound info.
        if (host == null && context instanceof MusicEditFragment.Host) {
            host = (MusicEditFragment.Host) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release the audio player
        if (audioPlayer != null) {
            // Stops and resets the player, but the field is not cleared here.
            audioPlayer.stop();
            audioPlayer.reset();
        }

    }

    public void setListener(TrimMusicListener listener) {
        this.listener = listener;
    }

    /**
     * Music trim listener
     */
    public interface TrimMusicListener {
        /**
         * Source of the sound when no MusicEditFragment.Host is attached.
         */
        SoundInfo getSoundInfo();

        /**
         * Receives the SoundInfo after the trim values are written; it may be null.
         */
        void onConfirm(SoundInfo soundInfo);

        void onClose();
    }
}
