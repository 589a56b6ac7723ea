/*
 * Turns the view model's selected sound into a background Music track and plays it on its own
 * VirtualAudio. buildMusic derives the track from the settings' trim start and a requested
 * timeline end, and records that trim start for getElapsed. addMusicTo and restart feed the track
 * into a player, while pause, stop and resume drive the private one.
 */
package app.tts;

import android.content.Context;
import android.util.Log;

import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.model.SoundInfo;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.exception.InvalidArgumentException;

class BackgroundMusicPlayer {

    private VirtualAudio audioPlayer;
    private TtsSettings provider;
    private TextToSpeechActivityViewModel viewModel;
    private float musicDuration = 0f;

    public BackgroundMusicPlayer(Context ctx, TextToSpeechActivityViewModel vm, TtsSettings config) {
        this.provider = config;
        this.audioPlayer = new VirtualAudio(ctx);
        // The playback listener only logs; no playback state changes on completion.
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float seconds) {
            }

            @Override
            public void onPlayerCompletion() {
                Log.e("ExtBGPlayer", "onPlayerCompletion: " + audioPlayer.getDuration());
            }

            @Override
            public void onPlayerPrepared() {
                Log.e("ExtBGPlayer", "onPlayerPrepared: " + this);
            }
        });
        this.viewModel = vm;
    }

    public Music createMusic(float endTime) {
        return buildMusic(endTime);
    }

    public float getElapsed() {
        return musicDuration;
    }

    public Music buildMusic(float timelineEnd) {
        // The settings' trim start becomes a lead added to the timeline length, and getElapsed
        // returns it afterwards.
        musicDuration = provider.getTrimStart();
        SoundInfo info = viewModel.getSoundInfo();
        if (info != null) {
            Music music = info.getMusic().copy();
            float srcTrimStart = info.getTrimStart();
            // E.g. source trim 2, lead 1 and timeline end 10 give a source range 2 to 13, capped
            // at the intrinsic duration, and a timeline range 0 to 11.
            float trimEnd = srcTrimStart + musicDuration + timelineEnd;
            music.setTimeRange(srcTrimStart, Math.min(music.getIntrinsicDuration(), trimEnd));
            // A ratio of 0.55 gives 5.5, truncated to mix factor 5.
            int mixFactor = (int) (provider.getMixRatio() * 10);
            music.setMixFactor(mixFactor);
            music.setTimelineRange(0, musicDuration + timelineEnd);
            return music;
        }
        return null;
    }

    public void addMusicTo(VirtualAudio audio, float timelineEnd) throws InvalidArgumentException {
        Music music = buildMusic(timelineEnd);
        // With no SoundInfo, buildMusic returns null and nothing is added.
        if (music != null) {
            audio.addMusic(music, false);
        }
    }

    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    public void restart() {
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        audioPlayer.reset();
        float timelineEnd = provider.getTrimStart();
        if (viewModel.getSoundInfo() != null) {
            try {
                // Asks for thirty minutes plus the trim start, so the track's length is mostly
                // bounded by the source's intrinsic duration.
                addMusicTo(audioPlayer, 30 * 60 + timelineEnd);
                audioPlayer.build();
                audioPlayer.start();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        }

    }

    public void stop() {
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.reset();
        }
    }

    public void resume() {
        if (audioPlayer != null) {
            audioPlayer.start();
        }
    }
}
