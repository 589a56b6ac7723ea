/*
 * Synthesizes one text segment on a pool thread. synthesize starts the engine call with the
 * segment's voice. The run method of WaitableTask then blocks until the SynthesisCallback created
 * here signals this task.
 */
package com.pelvovik.demo.textToSpeech.vm;

import app.media.PathUtils2;
import app.subtitle.TextSegment;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;

import subtitle.TextSplitUtil;

import tts.TtsUtil;

class SynthesisTask extends WaitableTask {
    final TextSegment segment;
    final int index;
    final ItemVoice voice;
    final TextToSpeechActivityViewModel viewModel;

    SynthesisTask(TextToSpeechActivityViewModel viewModel, TextSegment segment, ItemVoice voice, int index) {
        this.viewModel = viewModel;
        this.segment = segment;
        this.voice = voice;
        this.index = index;
    }

    @Override
    void synthesize() {
        if (viewModel.autoPlay) {
            // Posts the progress reached so far each time a task starts.
            viewModel.progressLiveData.postValue(viewModel.progressPerItem * viewModel.completedCount);
        }
        // The temporary file name comes from the text's hash code, so identical segment texts map
        // to the same path.
        String path = PathUtils2.getTempFilePath("tts" + segment.getText().hashCode(), "mp3");
        String speakerId = voice.getSpeakerId();
        String style = voice.getStyle();
        System.currentTimeMillis();
        // Newlines are stripped from the text sent to the engine, while the segment keeps its
        // original text.
        TtsUtil.synthesizeWithBoundary(TextSplitUtil.removeNewlines(segment.getText()), speakerId, style, path, true, new SynthesisCallback(this));
    }
}
