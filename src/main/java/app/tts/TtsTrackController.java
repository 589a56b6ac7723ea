/*
 * Speaks a list of text segments by playing each segment's audio file in turn on one VirtualAudio,
 * alongside background music from a BackgroundMusicPlayer. The view model's sentences are
 * flattened into segments; trackIndex names the next segment and timelineOffset the time already
 * played, so positions reported to the outer listener run across all segments. Each completion
 * either starts the next segment or, after the last, waits the background lead time before marking
 * playback finished and notifying. buildMusicInfo and addAllMusic instead lay every segment on one
 * timeline at once, using the same start offset and per-segment delays.
 */
package app.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.model.TextNode;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MusicFilterType;

import app.subtitle.TextMusic;
import app.subtitle.TextSegment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.TimeUtils;

public class TtsTrackController {

    /**
     * Main-thread handler that posts the delayed finish callback; restart and stop clear it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
        }
    };
    private TtsSettings settings;
    private VirtualAudio audio;
    private PlayerControl.PlayerListener listener;
    private TextToSpeechActivityViewModel viewModel;
    private TextSegment currentClip;
    private int trackIndex;
    private float timelineOffset;
    private boolean hasNext = false;
    private BackgroundMusicPlayer bgPlayer;
    private boolean finished;

    public TtsTrackController(Context ctx, PlayerControl.PlayerListener listener, TextToSpeechActivityViewModel vm, TtsSettings config) {
        this.settings = config;
        this.audio = new VirtualAudio(ctx);
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float seconds) {
                // Adds the time of earlier segments so the reported position is absolute.
                listener.onGetCurrentPosition(timelineOffset + seconds);
            }

            @Override
            public void onPlayerCompletion() {
                // With segments left, playback continues; otherwise it finishes after a delay
                // equal to the background player's lead, converted by TimeUtils.toMillis.
                if (hasNext) {
                    // Reports the end of the current segment before the offset moves on.
                    float duration = timelineOffset + audio.getDuration();
                    listener.onGetCurrentPosition(duration);
                    float current = audio.getDuration();
                    // Only a positive duration advances the offset, e.g. offset 4 and duration 3
                    // give 7 for the next segment.
                    if (current > 0) {
                        timelineOffset += current;
                    }
                    playNext();
                } else {
                    // 结束音频播放
                    handler.postDelayed(() -> onTrackFinished(), TimeUtils.toMillis(bgPlayer.getElapsed()));
                }
            }


            @Override
            public void onPlayerPrepared() {
                // Forwarded only while trackIndex is 1, the value playClip leaves after starting
                // the first segment.
                if (trackIndex == 1) {
                    // 音频轨道就绪
                    TtsTrackController.this.listener.onPlayerPrepared();
                }
            }

            private void onTrackFinished() {
                finished = true;
                TtsTrackController.this.listener.onPlayerCompletion();
            }
        });
        this.listener = listener;
        this.viewModel = vm;
        bgPlayer = new BackgroundMusicPlayer(ctx, vm, config);
    }

    private void playClip(TextSegment clip) {
        if (audio.isPlaying()) {
            audio.pause();
        }
        audio.reset();
        Music music = createMusic(clip.getAudioPath());
        float startTime;
        // The first segment waits the start offset, later ones the previous segment's next delay.
        if (trackIndex == 0) {
            startTime = settings.getStartOffset();
        } else if (currentClip != null) {
            startTime = currentClip.getNextDelay();
        } else {
            startTime = 0;
        }
        // E.g. trim 0 to 4.6 at speed 2 gives 2.3 seconds of timeline.
        float duration = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
        music.setTimelineRange(startTime, startTime + duration);
        float start = timelineOffset + startTime;
        float end = start + duration;
        // The line range is absolute: offset 5 plus start 0.5 gives 5.5 to 7.8 for a 2.3-second
        // segment.
        clip.setLineRange(start, end);
        try {
            audio.addMusic(music, true);
            audio.build();
            audio.start();
            trackIndex++;
        } catch (InvalidArgumentException e) {
            // On failure trackIndex is not advanced; playback is marked finished and the listener
            // is told it completed.
            e.printStackTrace();
            finished = true;
            pause();
            listener.onPlayerCompletion();
        }
        // Set even on failure, so the next segment's delay comes from this one.
        currentClip = clip;
    }

    private void playNext() {
        List<TextMusic> list = viewModel.getSentences();
        List<TextSegment> items = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            TextMusic bean = list.get(index);
            items.addAll(bean.getChildBeans());
        }
        // E.g. with 3 segments and trackIndex 2, the third plays, trackIndex becomes 3 and hasNext
        // turns false.
        if (trackIndex <= items.size() - 1) {
            playClip(items.get(trackIndex));
        }
        hasNext = trackIndex <= items.size() - 1;
    }

    /**
     * 根据语速、音量等创建文本所对应的Music对象
     *
     * @param path 文本转换后保存的音频路径
     * @return 文本所对应的音频对象
     */
    private Music createMusic(String path) {
        Music music = BaseVirtual.createMusic(path);
        music.setMixFactor(settings.getMixFactor() * 10);
        music.setSpeed(settings.getSpeed(), true);
        music.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, settings.getFilterValue());
        // Drops the last 0.4 seconds of the file's length as reported by getMediaInfo.
        music.setTimeRange(0, VirtualAudio.getMediaInfo(path, null) - 0.4f);
        return music;
    }

    public MusicInfo buildMusicInfo(List<TextNode> nodeList) {
        List<TextMusic> list = viewModel.getSentences();
        List<TextSegment> items = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            TextMusic bean = list.get(index);
            items.addAll(bean.getChildBeans());
        }
        // Segments follow each other: start offset 1, lengths 2 and 3, and delays 0.5 give nodes 1
        // to 3 and 3.5 to 6.5, with background music sized for 7.
        float startTime = settings.getStartOffset();
        for (int index = 0, len = items.size(); index < len; index++) {
            TextSegment clip = items.get(index);
            // 创建当前文本对应的text track
            Music music = createMusic(clip.getAudioPath());
            float duration = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
            music.setTimelineRange(startTime, startTime + duration);
            float end = startTime + duration;
            // 创建当前文本
            TextNode node = new TextNode(startTime, end, clip.getText());
            node.setTTSMusic(music);
            // Nodes are appended to the caller's list, which is not cleared first.
            nodeList.add(node);
            startTime = end + clip.getNextDelay();
        }
        // Null when the view model has no SoundInfo.
        Music music = bgPlayer.createMusic(startTime);
        if (music != null) {
            String path = music.getMusicPath();
            File pathFile = new File(path);
            return new MusicInfo(music, pathFile.getName(), MusicInfo.SourceType.LOCAL);
        }
        return null;
    }

    public void addAllMusic(VirtualAudio audio) {
        List<TextMusic> list = viewModel.getSentences();
        List<TextSegment> items = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            TextMusic bean = list.get(index);
            items.addAll(bean.getChildBeans());
        }
        float startTime = settings.getStartOffset();
        for (int index = 0, len = items.size(); index < len; index++) {
            TextSegment clip = items.get(index);
            // 创建当前文本对应的text track
            Music music = createMusic(clip.getAudioPath());
            float duration = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
            music.setTimelineRange(startTime, startTime + duration);
            try {
                audio.addMusic(music, false);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            float end = startTime + duration;
            startTime = end + clip.getNextDelay();
        }
        try {
            bgPlayer.addMusicTo(audio, startTime);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        // Reflects only the segment player, not the background music.
        return audio != null && audio.isPlaying();
    }

    public void pause() {
        if (audio != null) {
            audio.pause();
        }
        if (bgPlayer != null) {
            bgPlayer.pause();
        }
    }

    public void restart() {
        // Drops any pending finish callback from the previous run.
        handler.removeCallbacksAndMessages(null);
        finished = false;
        timelineOffset = 0;
        trackIndex = 0;
        currentClip = null;
        playNext();
        // A failed first segment sets finished, so background music is not started.
        if (!finished) {
            bgPlayer.restart();
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (audio != null) {
            audio.pause();
            audio.reset();
        }
        if (bgPlayer != null) {
            bgPlayer.stop();
        }
    }

    public void togglePlayback() {
        // After the last segment has finished, playing again restarts from the first segment;
        // otherwise both players resume.
        if (finished) {
            finished = false;
            restart();
        } else {
            if (audio != null) {
                audio.start();
            }
            if (bgPlayer != null) {
                bgPlayer.resume();
            }
        }
    }
}
