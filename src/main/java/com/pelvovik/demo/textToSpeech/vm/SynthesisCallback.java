package com.pelvovik.demo.textToSpeech.vm;

import android.util.Log;

import com.vecore.tts.Callback;
import com.vecore.tts.TextNode;

import java.util.List;

/**
 * Receives the engine's result for one segment and passes it on to that segment, its task and the
 * shared view model. Every outcome releases the waiting pool thread. Subtitles and the audio path
 * are stored on the segment, and success updates the view model's progress and completion state.
 */
class SynthesisCallback implements Callback {
    private final SynthesisTask task;

    SynthesisCallback(SynthesisTask task) {
        this.task = task;
    }

    @Override
    public void onFailed(com.vecore.tts.constant.Error error, String s) {
        // Signalled first, so the blocked pool thread is freed whether or not the listener is
        // called.
        task.signal();
        Log.e("TextToSpeechActivityVie", "onFailed====>: " + error + " " + s);
        // A failure of the first segment, or of any segment when not auto-playing, reaches the
        // listener. Other failures are only logged.
        if (task.index == 0 || !task.viewModel.autoPlay) {
            task.viewModel.listener.onFailed(error, s);
        }
    }

    @Override
    public void onText(List<TextNode> subtitles, String index) {
        // These timing nodes are what countPlayedText later walks to find how far playback has
        // reached.
        task.segment.setTextNodes(subtitles);
    }

    @Override
    public void onSuccess(String path, String index) {
        task.signal();
        task.viewModel.completedCount++;
        task.segment.setAudioPath(path);
        if(task.viewModel.autoPlay) {
            // Progress is cumulative. With 3 segments and a ratio of 0.3 each item is worth 0.1,
            // so the second success posts 0.2.
            task.viewModel.progressLiveData.postValue(task.viewModel.progressPerItem * task.viewModel.completedCount);
            // Each success cancels the pending check and schedules a new one a second later, so a
            // burst of quick successes leads to a single check.
            task.viewModel.handler.removeMessages(TextToSpeechActivityViewModel.MSG_SUCCESS);
            task.viewModel.handler.sendEmptyMessageDelayed(TextToSpeechActivityViewModel.MSG_SUCCESS, 1000);
        }else{
            // Without auto-play, the listener is called once the success count reaches the total.
            // A failed segment never adds to that count.
            if (task.viewModel.completedCount == task.viewModel.totalCount) {
                task.viewModel.listener.result();
            }
        }
    }
}
